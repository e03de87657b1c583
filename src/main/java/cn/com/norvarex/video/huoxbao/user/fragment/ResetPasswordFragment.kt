/*
 * Shows the verification-code step of a password reset. It displays the target phone number, asks
 * the presenter for a code as soon as the view is built, and relabels a resend link from each time
 * value the presenter passes to sendCodeResponse. The next button stays disabled and dimmed until
 * six or more characters are typed. Tapping it hands the code to the host context, but only if
 * that context implements OnNextListener; the host is captured in onAttach and cleared in
 * onDetach.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.common.view.text.HighlightClickableSpan
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.user.IFindPasswordView
import cn.com.norvarex.video.huoxbao.user.presenter.FindPasswordPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate

import com.jalnedor.core.extension.kotlin.common.lengthOrZero

class ResetPasswordFragment : BaseLifecycleFragment<FindPasswordPresenter>(), IFindPasswordView {

    private val mPhoneNum by extraDelegate("phone", "")

    private var nextCallback: OnNextListener? = null

    override fun createPresenter(): FindPasswordPresenter {
        return FindPasswordPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_reset_password_first

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<ImageView>(R.id.backBtn).onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                DeviceUtil.closeInputMethod(v.context, v)
                activity?.finish()
            }
        })

        // enableNext returns the button, so the click listener is attached while the button starts
        // disabled. The click forwards the code only when the field is non-empty.
        enableNext(false).onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                DeviceUtil.closeInputMethod(v.context, v)
                val text = getView()!!.findViewById<EditText>(R.id.msgCheckCodeEdit).text
                if (text.isNotEmpty()) {
                    nextCallback?.onResetNext(getView()!!.findViewById<EditText>(R.id.msgCheckCodeEdit).text.toString())
                }
            }
        })

        getView()!!.findViewById<EditText>(R.id.msgCheckCodeEdit).addTextChangedListener(object : TextWatcherAdapter {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Runs before every edit, so the resend link is shown again whenever the user
                // types.
                getView()!!.findViewById<TextView>(R.id.tv_fetch_verification).visible()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The length decides the state: 5 characters keep next disabled and 6 enable it.
                enableNext(s.length >= 6)
            }

        })

        getView()!!.findViewById<TextView>(R.id.phoneNumInfo).apply {
            val color = context.color(R.color.login_passport_link_highlight)
            // The span starts at index 3, just past the two characters and the space. It ends at 3
            // + 3 for "+86" + the number's length; an 11-digit number gives 3..17.
            val spannable = SpannableString("输入 +86${mPhoneNum} 收到的6位\n验证码")
            // Highlights "+86" followed by the phone number
            spannable.setSpan(ForegroundColorSpan(color), 3, mPhoneNum.lengthOrZero() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannable
        }

        // The first code is requested right away, with no user action.
        resendCode()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // If the context does not implement OnNextListener, nextCallback stays null and next
        // clicks do nothing.
        if (context == null) return

        (context as? OnNextListener)?.let {
            nextCallback = it
        }
    }

    override fun onDetach() {
        nextCallback = null
        super.onDetach()
    }

    override fun sendCodeResponse(time: Int) {
        getView()!!.findViewById<TextView>(R.id.tv_fetch_verification).apply {
            // A positive time shows the waiting text with the count. A negative time shows the
            // fetch text, and zero shows the obtain text.
            val isHolder = time > 0
            val string = when {
                isHolder -> getString(R.string.login_sign_up_verification_await_holder, time)
                time < 0 -> getString(R.string.login_sign_up_verification_fetch)
                else -> getString(R.string.login_sign_up_verification_obtain)
            }

            val spannable = SpannableString(string).apply {
                // The clickable part starts after the full-width question mark. If the mark is
                // missing, indexOf gives -1, so the whole string becomes the link.
                setSpan(verificationClick, indexOf("？") + 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            text = spannable

            // The link is only clickable while no countdown is running
            movementMethod = if (!isHolder) LinkMovementMethod.getInstance() else null
        }
    }

    private val verificationClick by lazy {
        // The span is built lazily on first use, and it falls back to white when no context is
        // attached.
        object : HighlightClickableSpan(context?.color(R.color.login_passport_link_highlight) ?: Color.WHITE) {
            override fun performClick(widget: View) {
                if (widget.isEnabled)
                    resendCode()
            }
        }
    }

    internal fun resendCode() {
        mPhoneNum?.let {
            mPresenter?.sendCode(it)
        }
    }

    private fun enableNext(enable: Boolean): ImageView {
        fun ImageView.alterEnable() {
            isEnabled = enable
            alpha = if (enable) 1F else 0.5F
        }
        return getView()!!.findViewById<ImageView>(R.id.nextBtn).apply {
            // The view is touched only when the state actually changes. Enabled means full
            // opacity; disabled means half.
            if (isEnabled != enable) alterEnable()
        }
    }

    interface OnNextListener {
        fun onResetNext(code: String?)
    }
}
