/*
 * Callbacks for a password reset screen; every method has an empty default body, so implementers
 * override only the results they handle.
 */
package cn.com.norvarex.video.huoxbao.user

import cn.com.norvarex.video.huoxbao.common.base.Ui

interface IFindPasswordView : Ui {

    /**
     * @discription 设置密码
     */
    fun resetPasswordSucceed(token: String?) {

    }

    fun resetPasswordFailed(msg: String?) {

    }

    /**
     * @discription 验证码返回
     */
    fun sendCodeResponse(time:Int){

    }

}
