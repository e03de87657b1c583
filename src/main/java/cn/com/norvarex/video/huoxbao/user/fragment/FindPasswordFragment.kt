/*
 * Drives a password reset by SMS code for the phone number passed in the "phoneNum" argument,
 * using FindPasswordPresenter for the network work and taking its results through the
 * IFindPasswordView callbacks. On creation and whenever it is shown again, it reads and displays
 * the number and asks the presenter to send a code. The presenter then calls sendCodeResponse with
 * the remaining countdown seconds, and later resetPasswordSucceed or resetPasswordFailed.
 * mPhoneNum must be filled by showPhoneNum before any code request, since sendCode does nothing
 * without it. The code and new-password fields gate the confirm button, and success logs in and
 * hands control back to PersonalActivity.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.common.view.text.HighlightClickableSpan
import cn.com.norvarex.video.huoxbao.data.ResetPasswordData
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.user.IFindPasswordView
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.FindPasswordPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.encodePwdWithMD5
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.verifyPassword
import com.jalnedor.core.extension.kotlin.common.lengthOrZero
import com.jalnedor.core.extension.kotlin.android.setEnabledDimmed
import kotlinx.android.synthetic.main.fragment_find_password.*

class FindPasswordFragment : BaseLifecycleFragment<FindPasswordPresenter>(), IFindPasswordView {

    // Phone number read from the arguments by showPhoneNum; it is used for code requests, the
    // reset request and the login after success.
    private var mPhoneNum: String? = null

    // Number shown when this fragment was last shown; onHiddenChanged compares it with mPhoneNum
    // to choose between sendCode(true) and a plain sendCode().
    private var mPrePhoneNum: String? = null

    // Created lazily on the first sendCodeResponse and then reused for every later countdown text.
    // The highlight colour falls back to -1 when there is no context.
    private val verificationClick by lazy {
        object : HighlightClickableSpan(context?.color(R.color.login_passport_link_highlight) ?: -1) {

            override fun performClick(widget: View) {
                // While a countdown is running, sendCodeResponse removes the movement method, so
                // the link is not clickable; this check also ignores clicks on a disabled view.
                if (widget.isEnabled) {
                    sendCode()
                }
            }
        }
    }

    override fun createPresenter(): FindPasswordPresenter {
        return FindPasswordPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_password
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it fills mPhoneNum through showPhoneNum; otherwise this
        // first sendCode would send nothing.
        initView(view)
        sendCode()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //重新开始
        if (!hidden) {
            showPhoneNum()
            // A null number skips the whole block, so no code is requested. A changed number
            // requests with needRetry set and becomes the new mPrePhoneNum; an unchanged one
            // requests with the default false.
            mPhoneNum?.let {
                if (it != mPrePhoneNum) {
                    sendCode(true)
                    mPrePhoneNum = it
                } else {
                    sendCode()
                }
            }
        }
    }

    //<editor-fold desc="自定义逻辑">
    override fun resetPasswordFailed(msg: String?) {
        activity.let {
            if (it != null && !it.isFinishing) {
                // A null or empty message from the presenter falls back to the generic "enter the
                // right code" string resource.
                val fetchMsg = msg.orEmpty()
                if (fetchMsg.isNotEmpty()) {
                    toast { text = fetchMsg }
                } else {
                    toast { res = R.string.input_right_code_hint }
                }
            }
        }
    }

    override fun resetPasswordSucceed(token: String?) {
        activity.let {
            // Succeeds only inside PersonalActivity and with a non-null token. It stores the login
            // for this number, posts LoginEvent and then lets the activity leave the reset flow.
            if (it != null && it is PersonalActivity) {
                if (!it.isFinishing && token != null) {
                    //更新账户信息
                    LoginUtil.login(mPhoneNum.toString(), token)
                    LoginEvent().sendWithEventBus()
                    it.onFindPwdConfirm()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun sendCodeResponse(time: Int) {
        val tvFetchVerification = view!!.findViewById<TextView>(R.id.tv_fetch_verification)
        // For example, time = 30 shows the "await" text with 30 and no clickable link, while time
        // = 0 shows the "obtain" text with the link active.
        val isCountDown = time > 0
        val showText = if (isCountDown) {
            getString(R.string.login_sign_up_verification_await_holder, time)
        } else {
            getString(R.string.login_sign_up_verification_obtain)
        }
        val spanText = SpannableString(showText)
        verificationClick.let {
            // The span runs from just after the full-width question mark to the end of the text.
            // If the mark is missing, indexOf gives -1, so the span starts at 0 and covers the
            // whole text.
            spanText.setSpan(
                it,
                spanText.indexOf("？") + 1,
                spanText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvFetchVerification.text = spanText
        tvFetchVerification.movementMethod =
            if (isCountDown) null else LinkMovementMethod.getInstance()
    }

    //</editor-fold>

    //<editor-fold desc="私有逻辑">
    private fun initView(view: View) {

        msgCheckCodeEdit.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                //隐藏错误提示
                passIllegalTip.gone()
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The button is enabled only when both the code and the password have at least 6
                // characters. When this field has 6 or more but the other does not, the button
                // keeps its previous state.
                if (s.length < 6) {
                    loginBtn.setEnabledDimmed(false)
                } else {
                    if (passwordEdit.text.isNotEmpty() && passwordEdit.text.length >= 6) {
                        loginBtn.setEnabledDimmed(true)
                    }
                }
            }
        })


        msgCheckCodeEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's Go action submits, and returning true consumes it; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handleOkClick(v!!)
                    return true
                }
                return false
            }
        })


        passwordEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handleOkClick(v!!)
                    return true
                }
                return false
            }
        })

        passwordEdit.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                //隐藏错误提示
                passIllegalTip.gone()
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Mirrors the code field's rule from the password side, so the button reacts to
                // whichever field is edited last.
                if (s.length < 6) {
                    loginBtn.setEnabledDimmed(false)
                } else {
                    if (msgCheckCodeEdit.text.isNotEmpty() && msgCheckCodeEdit.text.length >= 6) {
                        loginBtn.setEnabledDimmed(true)
                    }
                }
            }
        })
        // The button starts disabled until both watchers have seen at least 6 characters.
        loginBtn.setEnabledDimmed(false).onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                handleOkClick(v)
            }
        })



        backBtn.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                // The keyboard is closed before the activity is told that the reset was cancelled.
                DeviceUtil.closeInputMethod(v.context, v)
                activity?.let {
                    if (it != null && it is PersonalActivity) {
                        it.onFindPwdCanceled()
                    }
                }
            }
        })

        // Records the first shown number, so a later onHiddenChanged only forces a retry when the
        // argument has changed.
        mPrePhoneNum = showPhoneNum()
    }


    private fun showPhoneNum(): String? {
        mPhoneNum = arguments?.getString("phoneNum")
        val infoView = phoneNumInfo
        val context = infoView.context
        val color = context.color(R.color.login_passport_link_highlight)
        val text = "输入 +86$mPhoneNum 收到的6位\n验证码"
        val spanText = SpannableString(text)
        // The prefix before "+86" is 3 characters, so the span starts at 3 and ends after the
        // "+86" plus the number. For an 11-digit number the span covers indices 3 to 17.
        spanText.setSpan(
            ForegroundColorSpan(color),
            3,
            mPhoneNum.lengthOrZero() + 6,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        infoView.text = spanText
        return mPhoneNum
    }

    private fun sendCode(needRetry: Boolean = false) {
        mPhoneNum?.let {
            // The presenter may be null, in which case nothing is sent and no countdown follows.
            mPresenter?.sendCode(it, needRetry)
        }
    }

    private fun handleOkClick(v: View) {
        DeviceUtil.closeInputMethod(v.context, v)
        val codeInput = msgCheckCodeEdit.text
        val passwordInput = passwordEdit.text
        // Only emptiness is checked here; length and format are left to the button gate and to
        // handleLogin.
        if (!codeInput.isNullOrEmpty() && !passwordInput.isNullOrEmpty()) {
            handleLogin()
        } else {
            toast { res = R.string.input_pwd_code_hint }
        }

    }

    private fun handleLogin() {
        val pwd = passwordEdit.text.toString()
        val pwdValid = pwd.verifyPassword()
        if (pwdValid) {
            // The password goes out encoded by encodePwdWithMD5, together with the number and the
            // raw code text.
            mPresenter?.resetPassword(
                ResetPasswordData(
                    mPhoneNum,
                    msgCheckCodeEdit.text.toString(),
                    pwd.encodePwdWithMD5()
                )
            )
        } else {
            // A password that fails verifyPassword is not sent to the presenter; only the format
            // toast is shown.
            toast { res = R.string.prompt_password_illegal_format }
        }
    }
    //</editor-fold>
}
