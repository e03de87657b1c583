/*
 * Callbacks for a registration screen; both are abstract, so every implementer must supply both.
 */
package cn.com.norvarex.video.huoxbao.user

import cn.com.norvarex.video.huoxbao.common.base.Ui

interface IRegisterView : Ui {

    /**
     *@discription 验证码成功
     */
    fun sendCodeResponse(time:Int)

    /**
     *@discription 注册成功
     */
    fun registerSucceed(token: String?)
}
