/*
 * Callbacks for a login screen; both methods have empty default bodies, so a screen overrides only
 * what it needs.
 */
package cn.com.norvarex.video.huoxbao.user

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.PersonalInfo

interface ILoginView : Ui {
    /**
     *@discription 判断用户是否存在
     */
    fun userIsExist(isExist: Boolean?) {

    }

    /**
     *@discription 登录成功
     */
    fun loginSucceed(token: String?, profile: PersonalInfo?){

    }
}
