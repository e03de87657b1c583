/*
 * Joins the copywriting view and the account binding view for the personal info screen. It gives
 * setCopyWritingInfo an empty default body, so implementers need not provide it.
 */
package cn.com.norvarex.video.huoxbao.user

import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.presenter.view.ICopyWritingView

/**
 *@title 个人中信息界面接口
 */
interface IPersonalInfoView : ICopyWritingView, IBindAccountView {
    /**
     *@discription 设置用户个人信息
     */
    fun setPersonalInfo(info: PersonalInfo?) {

    }

    override fun setCopyWritingInfo(info: CopyData?) {

    }
}
