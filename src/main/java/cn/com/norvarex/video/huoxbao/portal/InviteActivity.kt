/*
 * Shows the invite screen, whose three buttons share an invite to WeChat chat or Moments through
 * one share dialog. In init the presenter is asked for copywriting. The dialog is built only when
 * that data comes back through setCopyWritingInfo.
 */
package cn.com.norvarex.video.huoxbao.portal

import android.os.Bundle
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleActivity
import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT_MOMENTS
import cn.com.norvarex.video.huoxbao.share.view.ShareDialog
import cn.com.norvarex.video.huoxbao.user.IPersonalInfoView
import cn.com.norvarex.video.huoxbao.user.presenter.PersonalInfoPresenter
import cn.com.norvarex.video.huoxbao.util.onClick
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : BaseLifecycleActivity<PersonalInfoPresenter>(), IPersonalInfoView {

    // Stays null until setCopyWritingInfo builds it, so share taps before the copywriting arrives
    // do nothing.
    private var mShareDialog: ShareDialog? = null

    companion object {
        private const val TAG_SHARE_WX = "share_wx"
    }

    override fun createPresenter(): PersonalInfoPresenter = PersonalInfoPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarAlpha(0f)
                .statusBarDarkFont(false)
                .statusBarColor(android.R.color.transparent)
                .fullScreen(true)
                .init()
    }

    override fun init() {
        iv_invite_back.onClick {
            finish()
        }
        // The friends and chat buttons both go through startShare and share to WeChat chat. Only
        // the Moments button below picks another platform.
        btn_share_friends.onClick {
            startShare()
        }
        btn_share_chat.onClick {
            startShare()
        }
        btn_share_circles.onClick {
            // The same dialog instance is reused, with its platform switched before each show.
            mShareDialog?.run {
                mSharePlatform = SHARE_WECHAT_MOMENTS
                show(supportFragmentManager, TAG_SHARE_WX)
            }
        }

        mPresenter.requestCopywriting()
    }

    private fun startShare() {
        mShareDialog?.run {
            mSharePlatform = SHARE_WECHAT
            show(supportFragmentManager, TAG_SHARE_WX)
        }
    }

    override fun recycleActivity() {
        super.recycleActivity()
    }

    override fun setCopyWritingInfo(info: CopyData?) {
        if (info == null) {
            return
        }

        // A null info or a missing shareInvite leaves any dialog built earlier unchanged, so
        // earlier share data stays in use.
        info.shareInvite?.apply {
            // Title, text and image come from shareInvite, but the link comes from the separate
            // shoutudetail entry. The link is null when that entry is absent.
            mShareDialog = ShareDialog.instance(ShareData(0, this.title, this.desc, this.image, info.shoutudetail?.url, null), null, false)
        }


    }

}
