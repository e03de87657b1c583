/*
 * Shows a password screen for the phone number passed in the "phoneNum" argument and sends the
 * login through LoginPresenter. Password input drives the login button's enabled state, and either
 * the button or the keyboard's Go action calls handleLogin, which sends the phone number and the
 * MD5-hashed password. The presenter reports back through loginSucceed, which saves the user id,
 * registers it with TrackProvider and hands the profile to the host activity. Back,
 * forgot-password and success navigation only happen when the host is a PersonalActivity.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.common.view.listener.TextWatcherAdapter
import cn.com.norvarex.video.huoxbao.data.LoginInfo
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import cn.com.norvarex.video.huoxbao.user.ILoginView
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.LoginPresenter
import cn.com.norvarex.video.huoxbao.util.DeviceUtil
import cn.com.norvarex.video.huoxbao.util.encodePwdWithMD5
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.onClick

import com.jalnedor.core.extension.kotlin.android.setEnabledDimmed
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

class LoginFragment: BaseLifecycleFragment<LoginPresenter>(),ILoginView{

    /**
     * The presenter gets this fragment as its ILoginView, which is how loginSucceed is called
     * back.
     */
    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    /**
     * Reads the arguments on every call instead of caching them, so the label, login and recovery
     * all use the current value.
     */
    private fun getPhoneNo() = arguments?.getString("phoneNum").nullToEmpty()

    private var phoneNo = ""

    override fun getLayoutId() = R.layout.fragment_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val passwordEdit = getView()!!.findViewById<EditText>(R.id.passwordEdit)
        // The Go action routes the keyboard's enter key into the editor-action listener below.
        passwordEdit.imeOptions = EditorInfo.IME_ACTION_GO
        passwordEdit.setImeActionLabel("登录", EditorInfo.IME_ACTION_GO)
        // The login button is only usable once the password has at least 6 characters
        passwordEdit.addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getView()!!.findViewById<ImageView>(R.id.loginBtn).apply {
                    // For example, five characters leave the button dimmed and a sixth enables it.
                    setEnabledDimmed(s.isNotEmpty() && s.length >= 6)
                }
            }
        })
        passwordEdit.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            // Returning true consumes Go; any other action returns false and keeps its default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                DeviceUtil.closeInputMethod(v.context, v)
                val passwordEdit = getView()!!.findViewById<EditText>(R.id.passwordEdit)
                val pwd = passwordEdit.text
                if (pwd.isNotEmpty()) {
                    handleLogin()
                } else {
                    toast {
                        setRes(R.string.tip_password_is_empty)
                    }
                }
                handled = true
            }
            handled
        }
        getView()!!.findViewById<ImageView>(R.id.backBtn).onClick(object : BaseClickListener {
            override fun doClick(view: View) {
                DeviceUtil.closeInputMethod(view.context,view)
                activity.let { activity ->
                    if (null != activity && activity is PersonalActivity) activity.backToRegisterFirst()
                }
            }
        })
        // The button starts disabled because the field is empty when the view is created.
        getView()!!.findViewById<ImageView>(R.id.loginBtn).setEnabledDimmed(false).onClick(object : BaseClickListener {
            override fun doClick(view: View) {
                DeviceUtil.closeInputMethod(view.context,view)
                // A dimmed button means the password is still too short
                if (view.alpha == 1f)
                    handleLogin()
            }
        })
        getView()!!.findViewById<TextView>(R.id.findPassword).onClick {
            activity.let { activity ->
                if (null != activity && activity is PersonalActivity)
                    // The recovery flow starts with the same phone number this screen was opened
                    // for.
                    activity.loginPasswordForgot(getPhoneNo())
            }
        }
        showPhoneNum()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Rebuilds the label each time the fragment is shown again, so it reflects the current
        // phoneNum argument.
        if (!hidden)
            showPhoneNum()
    }

    override fun loginSucceed(token: String?, profile: PersonalInfo?) {
        activity.let { activity ->
            if (null != activity && !activity.isFinishing && null != token && getPhoneNo().isNotEmpty() && activity is PersonalActivity) {
                profile?.let {
                    // The user id is saved and handed to tracking before the activity is told, and
                    // only when a profile came back.
                    SpUtils.put(NorvarexApp.mApplication,"xhb_sp_file","user_id",it.id)
                    TrackProvider.mountUser(it.id.toString())
                }
                // The profile may be null here and is passed on as it is.
                activity.loginSuccess(profile)
            }
        }
    }

    /**
     * Evaluates to null and sends nothing when there is no presenter or no phone number.
     */
    private fun handleLogin() = mPresenter?.run {
        (getPhoneNo().takeIf { it.isNotEmpty() })?.let {
            val passwordEdit = this@LoginFragment.view!!.findViewById<EditText>(R.id.passwordEdit)
            var pwd = passwordEdit.text.toString()
            // Only the hash goes into LoginInfo; the plain password never leaves this method.
            pwd = pwd.encodePwdWithMD5()
            login(LoginInfo(it,pwd))
        }
    }

    private fun showPhoneNum(){
        view!!.findViewById<TextView>(R.id.phoneNumInfo).apply {
            var color = context.color(R.color.login_passport_link_highlight)
            var spannableStr = SpannableString("输入 +86${getPhoneNo()} 的密码")
            // The highlight starts at index 3, the "+" after "输入 ", and ends after the number.
            // With an 11-digit number, the span runs from 3 to 17 and covers "+86" plus all 11
            // digits.
            spannableStr.setSpan(ForegroundColorSpan(color),3,getPhoneNo().length + 6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannableStr
        }
    }
}
