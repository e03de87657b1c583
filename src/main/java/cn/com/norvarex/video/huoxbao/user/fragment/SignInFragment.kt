/*
 * Runs the sign-in screen, where WeChat is the login route. Tapping the WeChat button starts
 * WeChat authorization. The result comes back as a WXAuthEvent, and onWXAuthEvent passes its token
 * and openid to LoginPresenter. The presenter then calls loginSucceed, which stores and tracks the
 * user id and hands the profile to PersonalActivity. An agreement checkbox controls whether the
 * WeChat button is enabled.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.WXAuthEvent
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.debug.clickDebug
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import cn.com.norvarex.video.huoxbao.share.loginToWx
import cn.com.norvarex.video.huoxbao.user.ILoginView
import cn.com.norvarex.video.huoxbao.user.AgreementActivity
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.LoginPresenter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.requireView

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SignInFragment: BaseLifecycleFragment<LoginPresenter>(), ILoginView {

    /**
     * Stored through Preference under the shown file and key, with a default of 0. This fragment
     * only writes it, setting it to 1 from the debug gesture in onViewCreated.
     */
    private var ignoreWechat by Preference("video_leopard_eggs", "debug_login_force_passport", 0)

    /**
     * With POSTING, the handler runs on whatever thread posted the event, so the presenter call
     * below is moved onto the UI dispatcher.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onWXAuthEvent(event: WXAuthEvent) {
        Logger.log("onWXAuthEvent : ${event.accessToken}")
        val accessToken = event.accessToken ?: return
        val token = accessToken.access_token
        val openId = accessToken.openid
        // A missing or empty token or openid drops the event without any callback. Passing this
        // check is what keeps the !! below from throwing.
        if (token.isNullOrEmpty() || openId.isNullOrEmpty()) {
            return
        }
        launch(UI) {
            // If the presenter is null, the login is skipped silently.
            mPresenter?.loginWithWechat(token!!, openId!!)
        }
    }

    /**
     * Adds nothing to the base behaviour and only delegates to super.
     */
    override fun userIsExist(isExist: Boolean?) {
        super.userIsExist(isExist)
    }

    override fun getLayoutId(): Int = R.layout.fragment_user_sign_in

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun bindEventOn(): Boolean = true

    override fun loginSucceed(token: String?, profile: PersonalInfo?) {
        // The id is saved and mounted for tracking whenever the profile has one, even when the
        // token is null.
        profile?.id?.let { userId ->
            SpUtils.put(NorvarexApp.mApplication, "xhb_sp_file", "user_id", userId)
            TrackProvider.mountUser(userId.toString())
        }
        activity?.apply {
            // The profile is handed over only if the activity is still running, the token is
            // non-null and the host is a PersonalActivity; otherwise the screen stays open.
            if (!isFinishing && token != null) (this as? PersonalActivity)?.loginSuccess(profile)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init header
        requireView().findViewById<Button>(R.id.btn_cancel).onClick {
            activity?.apply {
                // Reports RESULT_CANCELED to the caller before closing.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        // init body

        var ivAgreementCheck = requireView().findViewById<ImageView>(R.id.iv_agreement_check)
        // Starts checked, so the WeChat button begins enabled; each toggle then sets the button's
        // enabled state to match the checkbox.
        ivAgreementCheck.isSelected = true
        ivAgreementCheck.onClick {
            ivAgreementCheck.isSelected = !ivAgreementCheck.isSelected
            requireView().findViewById<Button>(R.id.btn_login_wechat)?.isEnabled = ivAgreementCheck.isSelected
        }

        requireView().findViewById<TextView>(R.id.tv_login_agreement).apply {
            // Without LinkMovementMethod, taps never reach the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
            val colorHighLight = context.color(R.color.login_sign_in_agreement_text_highlight)
            // the text after the first space links to the agreement page
            text = SpannableString(getString(R.string.login_sign_in_agreement)).apply {
                setSpan(object: ClickableSpan() {
                    override fun onClick(view: View?) {
                        view?.apply {
                            context.startActivity(Intent(context, AgreementActivity::class.java))
                            invalidate()
                        }
                    }

                    // Draws the link in the highlight colour, on a transparent background and
                    // without an underline.
                    override fun updateDrawState(ds: TextPaint?) {
                        super.updateDrawState(ds)
                        ds?.color = colorHighLight
                        ds?.bgColor = Color.TRANSPARENT
                        ds?.isUnderlineText = false
                    }
                }, indexOf(' '), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        requireView().findViewById<Button>(R.id.btn_login_wechat).onClick(1000L) {
            // Only starts authorization; the outcome arrives later in onWXAuthEvent.
            loginToWx()
        }

        // The debug gesture on the logo is registered only in non-release network configurations.
        if (!NetworkConfig.isRelease()) {
            requireView().findViewById<ImageView>(R.id.iv_logo).clickDebug(3, "强制账号登录") {
                ignoreWechat = 1
            }
        }
    }

}
