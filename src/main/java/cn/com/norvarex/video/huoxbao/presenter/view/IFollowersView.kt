/*
 * Ui contract for the followers screen: new data replaces, a follower list appends, and share data
 * has an empty default.
 */
package cn.com.norvarex.video.huoxbao.presenter.view

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.MyPupilData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask

interface IFollowersView : Ui {

    fun setNewData(data: MyPupilData.Data?)

    fun addData(list: List<MyPupilData.Data.Followers>?)

    fun setShareData(data: ShareTask?, dataToMoment: ShareInvite?) {}

}
