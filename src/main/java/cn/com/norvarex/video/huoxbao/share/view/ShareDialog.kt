/*
 * Shows a share dialog, either as a bottom sheet with friend, moments and cancel buttons or, when
 * the sheet is off, as a small centered loading box that starts sharing at once. The instance
 * function packs all options into the fragment's arguments Bundle, and the delegated properties
 * read them back. A share goes through getShareInfo, which fetches url and invite code from
 * ShareModel only when logged in. It then calls startShare, which picks a preview image: a video's
 * first frame, a VideoPlayActivity screenshot, or the data's own preview. The result goes to
 * shareWebPage, whose success callback dismisses the dialog.
 */
package cn.com.norvarex.video.huoxbao.share.view

import android.arch.lifecycle.Observer
import cn.com.norvarex.video.huoxbao.data.InviteData
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.data.ShareData
import cn.com.norvarex.video.huoxbao.home.VideoPlayActivity
import cn.com.norvarex.video.huoxbao.model.ShareModel
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT_MIN
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT_MOMENTS
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.share.convertImage2Byte
import cn.com.norvarex.video.huoxbao.share.cropBitmap4WX
import cn.com.norvarex.video.huoxbao.share.getDefaultMinBitmap
import cn.com.norvarex.video.huoxbao.share.shareWebPage
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.setFirstFrame
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import kotlinx.android.synthetic.main.layout_share.view.*

/**
 * 分享浮层，邀请好友
 */
class ShareDialog : DialogFragment(), View.OnClickListener {

    companion object {

        const val ARG_KEY_SHOW_SHEET = "show_sheet"
        const val ARG_KEY_VIDEO_URL = "video_url"
        const val ARG_KEY_SHARE_DATA_TO_FRIEND = "share_data_to_friend"
        const val ARG_KEY_SHARE_DATA_TO_MOMENT = "share_data_to_moment"
        const val ARG_KEY_FETCH_VIDEO_BITMAP = "fetch_video_bitmap"

        /**
         * Null shareData, momentData or videoUrl are still put into the Bundle under their keys.
         * The two booleans default so that a bare call shows the sheet and takes no screenshot.
         */
        fun instance(shareData: ShareData?,  momentData: ShareData? = null, needShowSheet:Boolean = true, videoUrl: String? = null, fetchVideoBitmap: Boolean = false): ShareDialog {
            return ShareDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_KEY_SHOW_SHEET, needShowSheet)
                    putParcelable(ARG_KEY_SHARE_DATA_TO_FRIEND, shareData)
                    putParcelable(ARG_KEY_SHARE_DATA_TO_MOMENT, momentData)
                    putString(ARG_KEY_VIDEO_URL,videoUrl)
                    putBoolean(ARG_KEY_FETCH_VIDEO_BITMAP, fetchVideoBitmap)
                }
            }
        }
    }

    // Keeps the inflated view so a repeated onCreateView returns it; onDestroyView clears it so
    // the next view creation inflates again.
    private var mRootView: View? = null
    private var mShareModel: ShareModel? = null
    // The target used by the automatic share when no sheet is shown; it is public so a caller can
    // change it before showing the dialog.
    var mSharePlatform = SHARE_WECHAT_MIN

    private val mNeedShowSheet by extraDelegate(ARG_KEY_SHOW_SHEET, false)
    private val mShareData by extraDelegate<ShareData>(ARG_KEY_SHARE_DATA_TO_FRIEND)
    private val mShareDataToMoment by extraDelegate<ShareData?>(ARG_KEY_SHARE_DATA_TO_MOMENT)
    private val mVideoUrl by extraDelegate<String?>(ARG_KEY_VIDEO_URL)
    private val mNeedFetchVideoBitmap by extraDelegate(ARG_KEY_FETCH_VIDEO_BITMAP, false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Logger.log("onCreatedView")
        // layout_share holds the buttons wired in onViewCreated; the loading layout has none,
        // which is why that wiring only runs when the sheet is shown.
        if(mRootView == null){
            mRootView =
                    if(mNeedShowSheet) inflater.inflate(R.layout.layout_share, container)
                    else inflater.inflate(R.layout.layout_progress_loading, container)
        }

        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.log("onActivityCreated")
        // dialog is null when the fragment is not shown as a dialog, and then no window setup
        // happens.
        dialog?.run {
            window.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if(mNeedShowSheet){
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setGravity(Gravity.BOTTOM)
                    attributes.windowAnimations = R.style.anim_dialog_popup
                }else{
                    // getDimension returns pixels as a float, truncated here to set a square
                    // window.
                    val size = resources.getDimension(R.dimen.item_video_progress_size).toInt()
                    setLayout(size, size)
                    setGravity(Gravity.CENTER)
                }
            }
            // Without the sheet, back and outside touches cannot close the loading box, so it
            // stays until shareSucceed dismisses it.
            setCancelable(mNeedShowSheet)
            setCanceledOnTouchOutside(mNeedShowSheet)
        }
    }

    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.log("onViewCreated")

        // This check runs before any wiring or fetching, so a failed check only shows the toast
        // and closes the dialog.
        if(!checkPlatformValid()){
            toast{
                setRes(R.string.tips_share_no_wechat_installed_invite)
            }
            dismiss()
            return
        }

        if(!mNeedShowSheet){//自动分享
            getShareInfo(mSharePlatform)
            return
        }

        this.view!!.wechatBtn.onClick(this)
        this.view!!.friendsBtn.onClick(this)
        this.view!!.cancelShare.onClick(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.wechatBtn -> {
                // These fixed values are written into the shared ShareData. Because the preview is
                // now non-empty, startShare skips both the first-frame and screenshot branches and
                // goes straight to shareWebPage.
                mShareData?.sharePath = "pages/home?inviteId=%s"
                mShareData?.preview = "img_share_min_home.png"

                getShareInfo(SHARE_WECHAT_MIN)

                // Disabling the button stops further taps from registering another observer and
                // starting a second share.
                view!!.wechatBtn.isEnabled = false
            }
            R.id.friendsBtn-> {
                // The moments title, description and preview replace the friend data only when
                // both objects are non-null. An empty moments preview lets startShare fall through
                // to the first-frame or screenshot branch.
                mShareData?.let { d->
                    mShareDataToMoment?.let { m ->
                        d.title = m.title
                        d.description = m.description
                        d.preview = m.preview
                    }
                }
                getShareInfo(SHARE_WECHAT_MOMENTS)
                view!!.friendsBtn.isEnabled = false
            }
            R.id.cancelShare -> dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mRootView = null
    }

    private fun getShareInfo(platforms: String) {
        // A logged-out user shares right away with whatever url and invite code the data already
        // holds.
        if(!LoginUtil.isLogin()){
            startShare(platforms)
        }else{
            // The ViewModel is scoped to this fragment. Each tap's observer starts one share on the
            // first emission, even a null one that leaves url and inviteCode untouched, and leaves.
            mShareModel = ViewModelProviders.of(this).get(ShareModel::class.java)
            mShareModel?.let { share ->
                share.mLiveData.observe(this, object : Observer<InviteData.Data?> {
                    override fun onChanged(it: InviteData.Data?) {
                        share.mLiveData.removeObserver(this)
                        it?.let { data ->
                            mShareData?.run {
                                url = data.url
                                inviteCode = data.code
                            }
                        }
                        startShare(platforms)
                    }
                })
                // A request is made only when no value is cached yet; otherwise the observer added
                // above receives the cached value once the fragment is started.
                if(share.mLiveData.value == null)
                    share.getInviteCode()
            }
        }
    }

    private fun startShare(platforms: String) {
        //有视频URL，需要获取第一帧图片
        if(mVideoUrl?.isNotEmpty() == true && mShareData?.preview.isNullOrEmpty()){
            nullToEmpty(mVideoUrl).setFirstFrame{
                shareWithByteArray(it, platforms)
            }
            return
        }
        //需要返回当前页面截图
        if(mNeedFetchVideoBitmap) {
            if(mShareData?.preview.isNullOrEmpty()){
                activity.also {
                    if(null != it && !it.isFinishing && it is VideoPlayActivity){
                        shareWithByteArray(it.videoBitmap?.cropBitmap4WX(true), platforms)
                    }
                }
                return
            }
        }
        // This is reached when the data already has a preview, or when neither the video nor the
        // screenshot option applies.
        shareWebPage(platforms, mShareData, {
            shareSucceed()
        })
    }

    private fun shareWithByteArray(bitmap: Bitmap?, platforms: String) {
        shareWebPage(platforms, mShareData, {
            // A null bitmap, for example from a missing frame or screenshot, falls back to the
            // bytes of getDefaultMinBitmap.
            shareSucceed()
        }, (bitmap?.let { convertImage2Byte(it) } ?: convertImage2Byte(getDefaultMinBitmap())))
    }

    // Dismissing here is the only exit after a successful share; both share entry points pass this
    // as their callback.
    private fun shareSucceed() {
        dismiss()
    }
}
