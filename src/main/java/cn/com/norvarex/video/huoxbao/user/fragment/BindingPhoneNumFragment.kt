/*
 * Runs a two-step screen that binds a mobile number to an account. The user enters a phone number,
 * which is checked locally and, when the presenter asks for it, checked again through the
 * presenter before an SMS code is requested. An animated transition then shows a second step where
 * the code and a password are entered and submitted. The presenter reports back through
 * bindPhoneNumResult, validated and awaitVerification. The confirm button's tag records which step
 * its next press belongs to, and isAnimReverse tells the single stored animation's listener which
 * way it is playing.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo

import cn.com.taldavia.common.util.SdkVersion
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.animation.fadeIn
import cn.com.norvarex.video.huoxbao.common.view.animation.fadeOut
import cn.com.norvarex.video.huoxbao.common.view.animation.translationX
import cn.com.norvarex.video.huoxbao.common.view.animation.translationY
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.common.view.text.HighlightClickableSpan
import cn.com.norvarex.video.huoxbao.user.IAccountBindingView
import cn.com.norvarex.video.huoxbao.user.presenter.AccountBindingPresenter
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.validateMobile
import cn.com.norvarex.video.huoxbao.util.verifyPassword

import com.jalnedor.core.extension.kotlin.android.hideKeyboard
import com.jalnedor.core.extension.kotlin.android.getTrimmedText
import com.jalnedor.core.extension.kotlin.android.setEnabledAndVisibility
import com.jalnedor.core.extension.kotlin.android.setEnabledDimmed
import com.jalnedor.core.extension.kotlin.android.toggleKeyboard
import com.jalnedor.core.extension.kotlin.common.lengthOrZero
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import com.jalnedor.core.extension.kotlin.common.orDefaultIfBlank

import kotlinx.android.synthetic.main.fragment_binding_phone_no.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

class BindingPhoneNumFragment : BaseLifecycleFragment<AccountBindingPresenter>(), IAccountBindingView {

    companion object {

        /**
         * Stored in btn_confirm.tag; any other tag value, including the initial null, makes a
         * confirm press run the phone-number step.
         */
        private const val SUBMIT_TAG_BINDING = "binding"
        private const val SUBMIT_TAG_VALIDATE = "validate"

        /**
         * Milliseconds; used by both the forward transition and the fallback back transition.
         */
        private const val TRANSITION_DURATION = 350L
    }

    /**
     * Set to true only by turnBack just before reversing transitionAnim, read by that animation's
     * listener to choose which view group to show and hide, and reset to false when it ends.
     */
    var isAnimReverse: Boolean = false
    /**
     * Only assigned by turnPassportTyped; kept so turnBack can reverse it and so awaitVerification
     * can skip updates while it runs.
     */
    private var transitionAnim: AnimatorSet? = null

    /**
     * Creates the span on first use and caches it in verificationClick, so every countdown refresh
     * attaches the same object; a click sends a code only while the tips view is enabled.
     */
    private fun getVerificationClick(): ClickableSpan = verificationClick
            ?: object : HighlightClickableSpan(highlight) {

                override fun performClick(widget: View) {
                    if (widget.isEnabled) sendVerification()
                }
            }.also { verificationClick = it }

    private var verificationClick: ClickableSpan? = null

    /** 提示文本高亮色 */
    @ColorInt
    private var highlight: Int = -1

    override fun getLayoutId(): Int = R.layout.fragment_binding_phone_no

    override fun createPresenter(): AccountBindingPresenter = AccountBindingPresenter(this)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If context is null, highlight keeps its initial value and the phone-number tint uses it.
        context?.let { highlight = it.color(R.color.login_passport_link_highlight) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial state is the phone step shown and the code/password step hidden and disabled.
        togglePhoneNoTyped(true)
        togglePassportTyped(false)

        btn_back.onClick { turnBack() }

        btn_cancel.onClick { activity?.finish() }

        // The tag is still null at this point, so the first confirm press goes to validatePhoneNo.
        btn_confirm.setEnabledDimmed(false).onClick {
            if (it.tag == SUBMIT_TAG_BINDING) validatePassport()
            else validatePhoneNo()
        }

        tv_fetch_verification.onClick { sendVerification() }

        et_phone_no.run {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setImeActionLabel("下一步", EditorInfo.IME_ACTION_NEXT)
            // Returning false for other actions leaves them to default handling; true marks NEXT
            // as consumed after validation.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_NEXT) false
                else run { validatePhoneNo();true }
            }
            addTextChangedListener(object : TextWatcherAdapter {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Enables confirm from 11 characters; an empty field skips the update, so the
                    // button keeps the state its last non-empty length set (disabled after
                    // deleting from length 1).
                    if (s.isNotEmpty()) btn_confirm.setEnabledDimmed(s.length >= 11)
                }
            })
        }

        et_password.run {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setImeActionLabel("确认", EditorInfo.IME_ACTION_DONE)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_DONE) false
                else run { validatePassport();true }
            }
            addTextChangedListener(object : TextWatcherAdapter {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Confirm needs at least 6 characters in both password and code; each watcher
                    // checks the other field, so the result is right whichever field changed.
                    val enabled = if (s.length < 6)
                        false
                    else
                        et_verification.text.run { isNotEmpty() && length >= 6 }
                    btn_confirm.setEnabledDimmed(enabled)
                }
            })
        }

        et_verification.addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val enabled = if (s.length < 6)
                    false
                else
                    et_password.text.run { isNotEmpty() && length >= 6 }
                btn_confirm.setEnabledDimmed(enabled)
            }
        })
    }

    /**
     * Only an explicit true counts as success; false or null shows msg, or empty text when msg is
     * null.
     */
    override fun bindPhoneNumResult(isSucceed: Boolean?, msg: String?) {
        if (isSucceed == true) {
            toast { setRes(R.string.prompt_account_binding_succeed) }
            activity?.run {
                hideKeyboard()
                // Hands RESULT_OK with an empty Intent to the calling activity before closing it.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        } else {
            toast { text = msg.nullToEmpty() }
        }
    }

    /**
     * Callback for the phone-existence check. On success it hides the keyboard, resets the fetch
     * text to its non-countdown form, starts the transition on the UI dispatcher, and requests an
     * SMS code.
     */
    override fun validated(valid: Boolean, error: String?) {
        if (valid) {
            async(UI) {
                et_phone_no.toggleKeyboard(false)
                awaitVerification(0)
                turnPassportTyped()
            }
            sendVerification()
        } else {
            toast {
                // A null or blank error falls back to the phone-number-exists prompt.
                text = error.orDefaultIfBlank(getString(R.string.prompt_phone_no_exist))
            }
        }
    }

    /**
     * Redraws the fetch text. A positive value shows the countdown and removes the movement
     * method, so the span cannot be clicked. Zero or less shows the obtain text and enables link
     * clicks. A call made while the transition runs is dropped.
     */
    override fun awaitVerification(timeInSeconds: Int) {
        if (transitionAnim?.isRunning == true) return

        tv_fetch_verification.run {
            val showCountdown = timeInSeconds > 0
            val tips =
                    if (showCountdown) getString(R.string.login_sign_up_verification_await_holder, timeInSeconds)
                    else getString(R.string.login_sign_up_verification_obtain)

            val tipsBuilder = SpannableString(tips)

            // The clickable part starts after the first full-width question mark. If there is
            // none, indexOf gives -1 and the span starts at 0, covering the whole text.
            tipsBuilder.setSpan(
                    getVerificationClick(),
                    tipsBuilder.indexOf("？") + 1,
                    tipsBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            text = tipsBuilder

            if (!showCountdown)
                movementMethod = LinkMovementMethod.getInstance()
            else
                movementMethod = null
        }
    }

    /**
     * Stores the valid number in the presenter, which sendVerification reads later. When
     * verificationReset is false, the server check is skipped and the screen moves straight to the
     * second step.
     */
    private fun validatePhoneNo() {
        val phoneNum = et_phone_no.text.toString().trim()
        if (validateMobile(phoneNum)) {
            mPresenter?.mPhoneNum = phoneNum
            mPresenter?.run {
                if (verificationReset) checkPhoneNoExist(phoneNum)
                else {
                    et_phone_no.toggleKeyboard(false)
                    turnPassportTyped()
                }
            }
        } else toast { setRes(R.string.prompt_login_invalid_phone_no) }
    }

    /**
     * The code must be exactly 6 characters and the password must pass verifyPassword. Each
     * failure shows its own prompt and stops before the presenter is called.
     */
    private fun validatePassport() {
        val verification = et_verification.getTrimmedText()

        if (verification.isEmpty() || verification.length != 6) {
            toast { setRes(R.string.prompt_sms_verification) }
            return
        }

        val password = et_password.getTrimmedText()
        if (password.isEmpty() || !password.verifyPassword()) {
            toast { setRes(R.string.prompt_password_illegal_format) }
            return
        }

        mPresenter?.bindPhoneNum(verification, password)
    }

    /**
     * Fills in the code prompt with the entered number, then builds, stores and starts the forward
     * transition.
     */
    private fun turnPassportTyped() {
        val phoneNum = et_phone_no.text
        tv_verification_tips.run {
            val tipsBuilder = SpannableString("输入 +86$phoneNum 收到的6位\n验证码")
            // Index 3 skips the two characters and space before "+86"; the end adds 3 for "+86"
            // and 3 for that prefix. For an 11-digit number the span is 3 to 17, tinting "+86" and
            // every digit.
            tipsBuilder.setSpan(
                    ForegroundColorSpan(highlight),
                    3,
                    phoneNum.lengthOrZero() + 6,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = tipsBuilder
        }
        // Phone-step views fade out and slide away from their current position. Second-step views
        // fade in and slide to zero translation from offsets based on their own size, so the views
        // need to be laid out for the distances to be non-zero.
        val transitionAnimators = arrayListOf<Animator>().apply {
            tv_phone_prefix_label.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationY(it.translationY, it.height.toFloat() / 2)
                ))
            }
            et_phone_no.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationY(it.translationY, it.height.toFloat() / 2)
                ))
            }
            btn_cancel.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationX(0f, it.width.toFloat())
                ))
            }
            et_verification.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationY(it.height.toFloat() / 2, 0f)
                ))
            }
            tv_verification_tips.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationY(-it.height.toFloat(), 0f)
                ))
            }
            et_password.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationY(it.height.toFloat() / 2, 0f)
                ))
            }
            tv_fetch_verification.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationX(-it.width.toFloat() / 2, 0f)
                ))
            }
            btn_back.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationX(-it.width.toFloat(), 0f)
                ))
            }
        }
        // Replaces any earlier stored transition, so turnBack always reverses the latest forward
        // run.
        transitionAnim = AnimatorSet().apply {
            duration = TRANSITION_DURATION
            interpolator = LinearInterpolator()
            playTogether(transitionAnimators)
            addListener(object : AnimatorListenerAdapter() {
                // The incoming group is shown when the animation starts so it is visible while
                // fading in, and the outgoing group is hidden only at the end. Confirm stays
                // unclickable in between.
                override fun onAnimationStart(animation: Animator) {
                    btn_confirm.isClickable = false
                    if (isAnimReverse) togglePhoneNoTyped(true)
                    else togglePassportTyped(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (isAnimReverse) togglePassportTyped(false)
                    else {
                        togglePhoneNoTyped(false)
                        et_verification.toggleKeyboard(true)
                    }
                    btn_confirm.run {
                        setEnabledDimmed(false)
                        isClickable = true
                        // Sets the tag read by the confirm click handler: after a reverse the next
                        // press validates the number, otherwise it submits the binding.
                        tag = if (isAnimReverse) SUBMIT_TAG_VALIDATE else SUBMIT_TAG_BINDING
                    }
                    // Cleared so a later forward run of this same set is treated as forward.
                    isAnimReverse = false
                }
            })
            start()
        }
    }

    private fun turnBack() {
        // Local copy so the null check smart-casts for reverse().
        val transitionAnim = this.transitionAnim
        // AnimatorSet.reverse() is only available from API 26
        if (transitionAnim != null && SdkVersion.isAtLeast(Build.VERSION_CODES.O)) {
            isAnimReverse = true
            transitionAnim.reverse()
            return
        }
        // Fallback when reverse() cannot be used or no forward run exists. It plays a mirror-image
        // set built by hand, which is not stored and does not use isAnimReverse.
        val transitionAnimators = arrayListOf<Animator>().apply {
            tv_phone_prefix_label.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationY(it.translationY, 0f)
                ))
            }
            et_phone_no.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationY(it.translationY, 0f)
                ))
            }
            btn_cancel.let {
                addAll(arrayOf(
                        it.fadeIn(),
                        it.translationX(it.width.toFloat(), 0f)
                ))
            }
            et_verification.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationY(0f, it.height.toFloat() / 2)
                ))
            }
            tv_verification_tips.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationY(0f, -it.height.toFloat())
                ))
            }
            et_password.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationY(0f, it.height.toFloat() / 2)
                ))
            }
            tv_fetch_verification.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationX(0f, -it.width.toFloat() / 2)
                ))
            }
            btn_back.let {
                addAll(arrayOf(
                        it.fadeOut(),
                        it.translationX(0f, -it.width.toFloat())
                ))
            }
        }
        AnimatorSet().apply {
            duration = TRANSITION_DURATION
            interpolator = LinearInterpolator()
            playTogether(transitionAnimators)
            addListener(object : AnimatorListenerAdapter() {
                // Mirrors the forward listener: the phone group is shown at the start and the
                // second-step group is hidden at the end.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    btn_confirm.isClickable = false
                    togglePhoneNoTyped(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    togglePassportTyped(false)
                    btn_confirm.run {
                        isClickable = true
                        // The next confirm press runs the phone-number step again.
                        tag = SUBMIT_TAG_VALIDATE
                    }
                }
            })
            start()
        }
    }

    /**
     * Shows or hides and enables or disables the phone-step views as one group; the transition
     * listeners call this at their start and end.
     */
    fun togglePhoneNoTyped(show: Boolean) {
        btn_cancel.setEnabledAndVisibility(show)
        et_phone_no.setEnabledAndVisibility(show)
        tv_phone_prefix_label.setEnabledAndVisibility(show)
    }

    /**
     * Shows or hides and enables or disables every second-step view together, so hidden fields
     * cannot take input.
     */
    fun togglePassportTyped(show: Boolean) {
        btn_back.setEnabledAndVisibility(show)
        tv_verification_tips.setEnabledAndVisibility(show)
        et_verification.setEnabledAndVisibility(show)
        et_password.setEnabledAndVisibility(show)
        tv_fetch_verification.setEnabledAndVisibility(show)
    }

    /**
     * Uses the number stored by validatePhoneNo; nothing is sent while it is unset or empty.
     */
    private fun sendVerification() {
        mPresenter?.mPhoneNum?.run { if (length > 0) mPresenter?.obtainVerification(this) }
    }
}
