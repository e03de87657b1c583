/*
 * First registration step: the user enters a phone number, and the next button is only usable
 * while the number is long enough and the agreement checkbox is selected. The button's enabled
 * state is the shared gate; the text watcher and the checkbox toggle both recompute it. The next
 * button and the keyboard GO action both go through preCheckCanRegister, which stores the number
 * and calls LoginPresenter.checkUserExist. The presenter's answer comes back through userIsExist,
 * which forwards it to PersonalActivity. Cancel also goes to PersonalActivity, and non-release
 * builds get a debug handler that resets a persisted flag.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.debug.clickDebug
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.user.AgreementActivity
import cn.com.norvarex.video.huoxbao.user.ILoginView
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.LoginPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.validateMobile
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.requireView
import com.jalnedor.core.extension.kotlin.android.setEnabledDimmed
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

/**
 * @Description 注册第一步，输入手机号码
 */
class RegisterFirstFragment : BaseLifecycleFragment<LoginPresenter>(), ILoginView {
    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    /**
     * Set just before the presenter request, so userIsExist can pass on the number that was
     * checked; it stays null until the first valid submission, and nullToEmpty turns that null
     * into a non-null string.
     */
    private var mPhoneNum: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_register_first

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.agreeTip).run {
            val text = text
            val spannable = SpannableStringBuilder(text)
            val highlightColor = context.color(R.color.login_passport_link_highlight)
            // Colors the text from its first space through the end, leaving the part before the
            // space in the normal color.
            spannable.setSpan(ForegroundColorSpan(highlightColor), text.indexOf(' '), spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.text = spannable
            onClick(object : BaseClickListener {
                override fun doClick(v: View) {
                    startActivity(Intent(activity, AgreementActivity::class.java))
                }
            })
        }

        requireView().findViewById<ImageView>(R.id.nextBtn).run {
            // Starts disabled and dimmed, so an empty field cannot proceed until the watcher or
            // checkbox enables it.
            setEnabledDimmed(false).onClick(object : BaseClickListener {

                override fun doClick(v: View) {
                    val iv = requireView().findViewById<ImageView>(R.id.iv_agreement_check)
                    // Both conditions are checked again at click time, so a click with the
                    // agreement unselected or the button disabled does nothing.
                    if (iv.isSelected && requireView().findViewById<ImageView>(R.id.nextBtn).isEnabled) {
                        DeviceUtil.closeInputMethod(v.context, v)
                        preCheckCanRegister(requireView().findViewById<EditText>(R.id.registerPhoneNumber).text.toString())
                    }
                }
            })
        }

        (requireView().findViewById<ImageView>(R.id.iv_agreement_check)).run {
            // The agreement starts selected, so only the phone length gates the button at first.
            isSelected = true
            onClick { v ->
                val select = !isSelected
                if (select) {
                    val s = requireView().findViewById<EditText>(R.id.registerPhoneNumber).text.toString()
                    // Re-selecting enables the button only for exactly 11 characters, while the
                    // text watcher accepts 11 or more; with 12 characters, typing enables it but a
                    // later re-select disables it.
                    requireView().findViewById<ImageView>(R.id.nextBtn).setEnabledDimmed(s.length == 11)
                } else {
                    // Deselecting always disables the button, whatever the number.
                    requireView().findViewById<ImageView>(R.id.nextBtn).setEnabledDimmed(false)
                }
                isSelected = select
            }
        }

        (requireView().findViewById<TextView>(R.id.cancelBtn)).run {
            onClick(object : BaseClickListener {
                override fun doClick(v: View) {
                    DeviceUtil.closeInputMethod(v.context, v)
                    val activity = activity
                    if (activity is PersonalActivity) {
                        if (!activity.isFinishing) {
                            activity.backToHomeActivity()
                        }
                    }
                }
            })
        }
        (requireView().findViewById<EditText>(R.id.registerPhoneNumber)).run {
            addTextChangedListener(object : TextWatcherAdapter {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // An empty field leaves the button state untouched; otherwise the button is
                    // recomputed on every change.
                    if (s.isNotEmpty()) {
                        //号码达到 11 位且已勾选协议时，才允许点击下一步
                        requireView().findViewById<ImageView>(R.id.nextBtn).setEnabledDimmed(s.length >= 11 && requireView().findViewById<ImageView>(R.id.iv_agreement_check).isSelected)
                    }
                }
            })
            // Focuses the phone field as soon as the view is created.
            requestFocus()

            setOnEditorActionListener { view, i, keyEvent ->
                when (i) {
                    // Only the GO action is consumed (returns true); any other action returns
                    // false and keeps its default handling.
                    EditorInfo.IME_ACTION_GO -> {
                        val phonenumber = requireView().findViewById<EditText>(R.id.registerPhoneNumber).getText().toString()
                        if (phonenumber.isNotEmpty()) {
                            // Still goes through preCheckCanRegister, so a disabled button
                            // silently blocks the keyboard path too, including when the agreement
                            // is unselected.
                            preCheckCanRegister(phonenumber)
                        } else {
                            // Only an empty field gets this toast; a too-short number is stopped
                            // quietly by the button check.
                            Toast.makeText(view?.context, "请输入手机号", Toast.LENGTH_SHORT).show()
                        }
                        true
                    }
                    else -> false
                }
            }
        }

        // Runs only in non-release builds and only while the stored flag is positive; the handler
        // on numTip writes 0, which Preference persists.
        if (!NetworkConfig.isRelease() && ignoreWechat > 0) {
            (requireView().findViewById<TextView>(R.id.numTip)).let {
                it.clickDebug(3, "解除强制账号登录") {
                    ignoreWechat = 0
                }
            }
        }
    }

    /**
     * A null result is ignored. A non-null one reaches the activity only if it is a
     * PersonalActivity that is not finishing.
     */
    override fun userIsExist(isExist: Boolean?) {
        if (isExist != null) {
            val activity = activity
            if (activity is PersonalActivity) {
                if (!activity.isFinishing) {
                    activity.registerPhoneNoValid(isExist, nullToEmpty(mPhoneNum))
                }
            }
        }
    }

    /**
     * 注册前对手机号的校验
     */
    private fun preCheckCanRegister(phoneNum: String) {
        //UI层面校验
        if (!requireView().findViewById<ImageView>(R.id.nextBtn).isEnabled) {
            // A disabled button means the number is too short or the agreement is unselected, and
            // returning here shows no message.
            return
        }

        //判断是否是手机号
        if (validateMobile(phoneNum))
        //业务层面校验，检查该手机号对应的用户是否存在
        {
            mPhoneNum = phoneNum
            // The safe call skips the request when there is no presenter, yet mPhoneNum is already
            // updated.
            mPresenter?.checkUserExist(phoneNum)
        } else {
            // An invalid number keeps the previous mPhoneNum and only shows the prompt.
            toast { res = R.string.prompt_login_invalid_phone_no }
        }
    }

    /**
     * Persisted through Preference with default 0; it is read once in onViewCreated to decide
     * whether the debug handler is registered.
     */
    private var ignoreWechat by Preference("video_leopard_eggs", "debug_login_force_passport", 0)
}
