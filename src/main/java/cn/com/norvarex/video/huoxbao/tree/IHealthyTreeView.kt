/*
 * Healthy-tree screen callbacks: the sign-in reward and loaded tree details default to doing
 * nothing, so implementers need only supply setShareData with friend, moment and invite-link data.
 */
package cn.com.norvarex.video.huoxbao.tree

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.HealthyTreeData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.data.ShareTask

interface IHealthyTreeView : Ui {

    /**
     * 连续登录奖励
     */
    fun onObtainedSignInReward(sunlight :Int){}

    fun onLoadedData(data: HealthyTreeData.HealthyTreeDetailData?) {}

    fun setShareData(dataToFriend: ShareTask?, dataToMoment: ShareInvite?, inviteUrl: String?)
}
