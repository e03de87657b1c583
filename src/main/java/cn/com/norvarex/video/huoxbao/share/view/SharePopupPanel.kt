/*
 * A full-screen overlay that, once added to a parent by show, slides its share sheet up from below
 * and sends button clicks to WeChat sharing, copying a link to the clipboard, or dismissal. The
 * options object configures the behaviour: whether a share click closes the panel, whether the
 * copy row is hidden, the toast text, the share payload and the listener told about show and
 * dismiss. dismiss slides the sheet down and, when that animation ends, notifies the listener and
 * then detaches the panel, so show must run again to reuse it.
 */
package cn.com.norvarex.video.huoxbao.share.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.UiThread
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.share.SHARE_TYPE_WEB
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT
import cn.com.norvarex.video.huoxbao.share.SHARE_WECHAT_MOMENTS
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.share.shareWebPage
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.visible

import com.jalnedor.core.extension.kotlin.android.removeFromParent

class SharePopupPanel @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), View.OnClickListener{

    /**
     * Read during show, on clicks and on dismiss, so it should be filled in before show is called.
     */
    internal val options = SharePanelOptions()
    companion object {
        const val TAG = "SharePopupPanel"
        private const val POPUP_DURATION = 300L
    }

    init {
        View.inflate(context, R.layout.layout_share, this)
        background = ColorDrawable(Color.TRANSPARENT)
        // Focus is needed so that, after show requests it, back-key events reach dispatchKeyEvent.
        isFocusable = true
        isFocusableInTouchMode = true
        // Taps on the transparent area around the sheet close the panel.
        onClick { dismiss() }

        findViewById<ConstraintLayout>(R.id.layout_share).apply {
            // Kept hidden until the show animation starts, so the sheet is not drawn before it has
            // been moved below view.
            visible(false)
            // consume clicks on the panel so they don't reach the dismissing background
            onClick { }
        }
        findViewById<ImageView>(R.id.wechatBtn).onClick(this)
        findViewById<ImageView>(R.id.friendsBtn).onClick(this)
        findViewById<ImageView>(R.id.linkShareBtn).onClick(this)
        findViewById<TextView>(R.id.cancelShare).onClick(this)
    }

    /**
     * Children get the event first; a back-key release then dismisses and reports the event as
     * handled, whatever the children returned, and only ACTION_UP triggers this, so one press
     * dismisses once.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val dispatched = super.dispatchKeyEvent(event)
        if (event != null &&
                event.keyCode == KeyEvent.KEYCODE_BACK &&
                event.action == KeyEvent.ACTION_UP) {
            dismiss()
            return true
        }
        return dispatched
    }

    /**
     * Share buttons act and then close only when closeOnSharing is set; cancel returns early
     * because it has already dismissed.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wechatBtn -> shareToWeChat(SHARE_WECHAT)
            R.id.friendsBtn -> shareToWeChat(SHARE_WECHAT_MOMENTS)
            R.id.linkShareBtn -> shareManually()
            R.id.cancelShare -> {
                dismiss()
                return
            }
        }
        if (options.closeOnSharing) {
            dismiss()
        }
    }

    @UiThread
    fun show(parent: ViewGroup) {
        parent.addView(this)
        requestFocus()
        val contentContainer = findViewById<ConstraintLayout>(R.id.layout_share)
        contentContainer?.apply {
            if (options.denyCopyToMem) {
                val groupShareCopyManually = findViewById<Group>(R.id.group_share_copy_manually)
                groupShareCopyManually.gone()
            }
            // Measuring without constraints gives a measuredHeight before the first layout, e.g. a
            // 400 px sheet starts 600 px below its resting place.
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            translationY = measuredHeight * 1.5f
            animate().translationY(0f).apply {
                duration = POPUP_DURATION
                interpolator = AccelerateDecelerateInterpolator()
            }.setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    visible()
                }
            }).start()
        }

        // Fired as the slide-up is started, not when it finishes.
        options.popupListener?.onShowPopup(this)
    }

    @UiThread
    fun dismiss() {
        // Uses the laid-out height rather than measuredHeight and moves the sheet 1.5 times that
        // far down on an accelerating curve.
        findViewById<ConstraintLayout>(R.id.layout_share).animate().translationY(findViewById<ConstraintLayout>(R.id.layout_share).height * 1.5f).apply {
            duration = POPUP_DURATION
            interpolator = AccelerateInterpolator()
        }.setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The listener runs before the panel is removed from its parent.
                options.popupListener?.onDismiss(this@SharePopupPanel)
                this@SharePopupPanel.removeFromParent()
            }
        }).start()
    }

    private fun shareToWeChat(platform: String) {
        if (!checkPlatformValid()) {
            // A custom tip stored under the SHARE_WECHAT key is toasted if present, otherwise the
            // default string resource; no share is attempted.
            options.tips[SHARE_WECHAT]?.also { tips ->
                toast { setText(tips) }
            } ?: toast { setRes(R.string.withdraw_we_chat_app_tip) }
            return
        }
        // Only the web type is handled; any other type does nothing.
        when(options.params.type) {
            SHARE_TYPE_WEB -> shareWebPage(platform, options.params.data)
        }
    }

    private fun shareManually() {
        val shareManager = NorvarexApp.mApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Without share data nothing is copied and no toast appears.
        options.params.data?.also { web ->
            val clipData = ClipData.newPlainText("xhb_share", web.url)
            shareManager.primaryClip = clipData
            toast { setRes(R.string.copy_succeed) }
        }
    }

    /**
     * onShowPopup fires as the slide-up begins; onDismiss fires after the slide-down ends, before
     * the panel is removed.
     */
    interface PopupListener {
        fun onShowPopup(popup: SharePopupPanel)
        fun onDismiss(popup: SharePopupPanel)
    }
}
