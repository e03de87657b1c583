/*
 * Runs the second registration step, where the user types an SMS verification code and a password
 * for the phone number passed in the fragment arguments under "phoneNum". When the view is
 * created, and each time the fragment is shown again, it displays the number and asks
 * RegisterPresenter to send a code. The presenter reports back through sendCodeResponse with a
 * countdown and through registerSucceed when registration is done. Text watchers on both fields
 * enable the next button once each holds at least six characters. The button's click checks the
 * password before handing the phone, encoded password and code to the presenter, and
 * PersonalActivity handles moving back or forward.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.common.view.text.HighlightClickableSpan
import cn.com.norvarex.video.huoxbao.data.RegisterInfo
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.user.IRegisterView
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.RegisterPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.encodePwdWithMD5
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.verifyPassword
import cn.com.norvarex.video.huoxbao.util.visible

import com.jalnedor.core.extension.kotlin.android.setEnabledDimmed
import com.jalnedor.core.extension.kotlin.common.lengthOrZero
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

import kotlinx.android.synthetic.main.fragment_register_second.view.*

/**
 * 设置密码fragment
 */
class RegisterSecondFragment : BaseLifecycleFragment<RegisterPresenter>(), IRegisterView {

    private var mPrePhoneNum: String? = null
    // One lazily built span is reused by every sendCodeResponse call. Its color falls back to
    // white when there is no context, and a click on a disabled TextView does not request a code.
    private val verificationClick by lazy {
        object : HighlightClickableSpan(context?.color(R.color.login_passport_link_highlight) ?: Color.WHITE) {
            override fun performClick(widget: View) {
                if (widget.isEnabled)
                    getCheckCode()
            }
        }
    }

    // The getter reads the argument on every access, so a changed argument is seen at once. A
    // missing argument gives "".
    private var phoneNo = ""
        get() = arguments?.getString("phoneNum").nullToEmpty()

    override fun getLayoutId(): Int = R.layout.fragment_register_second

    override fun createPresenter(): RegisterPresenter = RegisterPresenter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the listeners and the dimmed next button are in place before any text or
        // request. mPrePhoneNum keeps the number the first code was sent to.
        initView()
        //展示手机号
        mPrePhoneNum = showPhoneNum()
        //获取验证码
        getCheckCode()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            //展示手机号
            showPhoneNum()
            val phoneNum = phoneNo

            // A different number sends the request with needRetry true and remembers the new
            // number. The same number sends a plain request.
            if (phoneNum != mPrePhoneNum) {
                getCheckCode(true)
                mPrePhoneNum = phoneNum
            } else {
                getCheckCode()
            }

        }
    }

    override fun registerSucceed(token: String?) {
        // Does nothing while the activity is finishing, and a null token does not confirm.
        if (activity?.isFinishing != true) {
            if (token != null && activity is PersonalActivity) {
                (activity as PersonalActivity).registerConfirm()
            }
        }
    }

    override fun sendCodeResponse(time: Int) {
        val tvFetchVerification = view!!.tv_fetch_verification
        val isAwait = time > 0
        val tips = if (isAwait) {
            getString(R.string.login_sign_up_verification_await_holder, time)
        } else {
            getString(R.string.login_sign_up_verification_obtain)
        }
        val spanTips = SpannableString(tips)
        // The clickable part starts right after the full-width question mark. If there is none,
        // indexOf returns -1, so the span starts at 0 and covers the whole text.
        spanTips.setSpan(verificationClick, spanTips.indexOf("？") + 1, spanTips.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvFetchVerification.text = spanTips
        // the link is only clickable once the countdown has finished
        tvFetchVerification.movementMethod = if (isAwait) {
            // With no movement method the span gets no clicks while the countdown runs.
            null
        } else {
            LinkMovementMethod.getInstance()
        }
    }

    private fun initView() {
        view!!.msgCheckCodeEdit.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Any keystroke in either field hides the illegal-password tip and shows the fetch
                // link again.
                view!!.passIllegalTip.gone()
                view!!.tv_fetch_verification.visible()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Under six characters the button is always disabled. Otherwise it is enabled only
                // if the password also has at least six.
                if (s.length < 6) {
                    view!!.nextBtn.setEnabledDimmed(false)
                } else {
                    view!!.nextBtn.setEnabledDimmed(view!!.passwordEdit.text.isNotEmpty()
                            && view!!.passwordEdit.text.length >= 6)
                }
            }
        })

        view!!.passwordEdit.addTextChangedListener(object : TextWatcherAdapter {

            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                view!!.passIllegalTip.gone()
                view!!.tv_fetch_verification.visible()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A short password disables the button. Otherwise it is enabled only once the code
                // also has at least six characters.
                if (s.length < 6) {
                    view!!.nextBtn.setEnabledDimmed(false)
                } else if (view!!.msgCheckCodeEdit.text.isNotEmpty()
                        && view!!.msgCheckCodeEdit.text.length >= 6) {
                    view!!.nextBtn.setEnabledDimmed(true)
                }
            }
        })

        // Starts disabled until a watcher sees both lengths reach six.
        view!!.nextBtn.setEnabledDimmed(false)
        view!!.nextBtn.onClick {
            // The keyboard is closed before submitting. With no context, nothing happens.
            context?.let { context ->
                DeviceUtil.closeInputMethod(context, view!!.nextBtn)
                handleRegister()
            }
        }

        view!!.backBtn.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                val context = v.context
                DeviceUtil.closeInputMethod(context, v)
                // Returns to the first registration step only while a live PersonalActivity hosts
                // this fragment.
                if (activity != null && activity?.isFinishing != true) {
                    if (activity is PersonalActivity) {
                        (activity as PersonalActivity).backToRegisterFirst()
                    }
                }
            }
        })
    }

    private fun showPhoneNum(): String {
        val phoneNumInfo = view!!.phoneNumInfo
        val highlightColor = phoneNumInfo.context.color(R.color.login_passport_link_highlight)
        val tips = SpannableString("输入 +86${phoneNo} 收到的6位\n验证码")
        // The span covers "+86" and the number, starting at index 3. For an 11-digit number it
        // runs from 3 to 17.
        tips.setSpan(ForegroundColorSpan(highlightColor), 3, 6 + phoneNo.lengthOrZero(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        phoneNumInfo.text = tips
        return phoneNo
    }

    private fun handleRegister() {
        val pwd = view!!.passwordEdit.text.toString()
        // A password that fails verifyPassword shows a toast and sends nothing. With no presenter,
        // nothing is sent either.
        if (pwd.verifyPassword()) {
            mPresenter?.let {
                val securityPwd = pwd.encodePwdWithMD5()
                val code = view!!.msgCheckCodeEdit.text.toString()
                it.register(RegisterInfo(phoneNo, securityPwd, code))
            }
        } else {
            toast {
                setRes(R.string.prompt_password_illegal_format)
            }
        }

    }

    private fun getCheckCode(needRetry: Boolean = false) {
        // An empty phone number sends no request. needRetry is passed to the presenter as is.
        phoneNo.takeIf { it.isNotEmpty() }?.let {
            mPresenter?.sendRegisterCode(it, needRetry)
        }
    }
}
