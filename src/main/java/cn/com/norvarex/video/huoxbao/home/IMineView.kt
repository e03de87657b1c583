/*
 * Personal-page view contract: setPersonalInfo has an empty default, but every implementer has to
 * provide setShareData, whose three arguments may all be null.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask

interface IMineView : Ui {
    fun setPersonalInfo(info: PersonalInfo?) {}

    fun setShareData(data: ShareTask?, dataToMoment: ShareInvite?, inviteUrl: String?)
}
