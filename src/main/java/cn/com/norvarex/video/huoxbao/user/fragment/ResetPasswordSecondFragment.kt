/*
 * Runs the second step of a password reset: the phone number and code come from the fragment's
 * extras, and the user types a new password. Each edit of the password field hides the format tip
 * and turns the reset button on only once the text has at least six characters. A tap checks the
 * password and sends it, MD5-encoded, to the presenter. On success the returned token logs the
 * user in and the host activity is told through OnResetCallback. The callback is set in onAttach
 * and cleared in onDetach.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.data.ResetPasswordData
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.user.IFindPasswordView
import cn.com.norvarex.video.huoxbao.user.presenter.FindPasswordPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.encodePwdWithMD5
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.verifyPassword
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate
import kotlinx.android.synthetic.main.fragment_reset_password_sec.*

class ResetPasswordSecondFragment : BaseLifecycleFragment<FindPasswordPresenter>(), IFindPasswordView {

    private val mPhoneNum: String? by extraDelegate("phone")
    private val mCode: String? by extraDelegate("rescetCode")

    // Stays null when the host does not implement OnResetCallback, so both results are then
    // dropped silently.
    private var resetCallback: OnResetCallback? = null

    interface OnResetCallback {
        fun onResetConfirm()

        fun onResetCanceled()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reset_password_sec
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(backBtn, object : BaseClickListener {
            override fun doClick(v: View) {
                DeviceUtil.closeInputMethod(v.context, v)
                resetCallback?.onResetCanceled()
            }
        })
        passwordEdit.addTextChangedListener(
            object : TextWatcherAdapter {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    passIllegalTip.visible(false)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Only length gates the button: five characters leave it disabled and six
                    // enable it, while the full format check waits for handleLogin.
                    enableReset(s.length >= 6)
                }
            }
        )
        // enableReset returns resetBtn through apply, so this one call both starts the button
        // disabled and hands it to onClick.
        onClick(enableReset(false), object : BaseClickListener {
            override fun doClick(v: View) {
                DeviceUtil.closeInputMethod(v.context, v)
                if (v.isEnabled) {
                    handleLogin()
                }
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement the interface leaves any callback already set in place.
        resetCallback = context as? OnResetCallback ?: resetCallback
    }

    override fun onDetach() {
        resetCallback = null
        super.onDetach()
    }

    override fun resetPasswordFailed(msg: String?) {
        activity?.takeIf { it.isFinishing.not() }?.let {
            // A null or empty message falls back to the generic correct-code hint.
            msg?.takeIf { it.isNotEmpty() }?.let { toast { setText(it) } } ?: toast { setRes(R.string.input_right_code_hint) }
        }
    }

    override fun resetPasswordSucceed(token: String?) {
        activity?.takeIf { it.isFinishing.not() }?.let {
            // With a null token nothing happens, and the host is not notified.
            token?.also { t ->
                LoginUtil.login(mPhoneNum.toString(), t)
                resetCallback?.onResetConfirm()
            }
        }
    }

    override fun createPresenter(): FindPasswordPresenter {
        return FindPasswordPresenter(this)
    }

    private fun handleLogin() {
        val pwd = passwordEdit.text.toString()
        if (pwd.verifyPassword()) {
            // Only the MD5 form of the password is sent; the plain text never leaves this method.
            mPresenter?.resetPassword(ResetPasswordData(mPhoneNum, mCode.toString(), pwd.encodePwdWithMD5()))
        } else {
            toast {
                setRes(R.string.prompt_password_illegal_format)
            }
        }
    }

    private fun enableReset(enable: Boolean) = resetBtn.apply {
        // The view is changed only when its state differs, and a disabled button is drawn at half
        // alpha.
        if (isEnabled != enable) {
            isEnabled = enable
            alpha = if (enable) 1f else 0.5f
        }
    }
}
