/*
 * Hosts the account pages (sign-in, login, three register steps and find password) as fragments in
 * one container, showing one at a time, and finishes with RESULT_OK once the user is logged in.
 * The fragments call the internal methods to move between pages. Each move goes through
 * getPageFragment, which reuses a fragment already registered under the page tag or creates a new
 * one, and then showFragment, which hides the current page and shows or adds the next. The page on
 * screen is tracked in mCurrentShowFragment, which each showFragment call updates. init picks the
 * starting page from a debug preference and a platform check.
 */
package cn.com.norvarex.video.huoxbao.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.StringDef
import android.support.v4.app.Fragment
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.user.fragment.FindPasswordFragment
import cn.com.norvarex.video.huoxbao.user.fragment.LoginFragment
import cn.com.norvarex.video.huoxbao.user.fragment.RegisterFirstFragment
import cn.com.norvarex.video.huoxbao.user.fragment.RegisterSecondFragment
import cn.com.norvarex.video.huoxbao.user.fragment.RegisterThirdFragment
import cn.com.norvarex.video.huoxbao.user.fragment.SignInFragment

class PersonalActivity : BaseActivity() {

    /**
     * 作用：调试需要 用来切换登录页面的主流程 业务需要
     * 非0： 强制登录第一屏
     * 0： 默认
     */
    private var statForcePassport: Int by Preference("video_leopard_eggs", "debug_login_force_passport", 0)

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
            PAGE_SIGN_IN,
            PAGE_LOGIN,
            PAGE_REGISTER_FST,
            PAGE_REGISTER_SEC,
            PAGE_REGISTER_THD
    )
    /**
     * Limits the page parameters of showFragment, findPageFragment and getPageFragment to the page
     * constants listed here, so lint can flag other strings.
     */
    annotation class PersonalPages

    companion object {

        private const val PAGE_SIGN_IN = "sign_in"
        private const val PAGE_LOGIN = "login"

        private const val PAGE_REGISTER_FST = "register"
        private const val PAGE_REGISTER_SEC = "register_second"
        private const val PAGE_REGISTER_THD = "register_third"

        /**
         * The tag for the find-password page, which is also a key in the class mapping in
         * getPageFragment.
         */
        private const val TAG_FIND_PWD = "find_password"

        //登录
        const val REQUEST_CODE_LOGIN = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a black status bar with light icons, and fitsSystemWindows keeps the content below
        // the bar.
        mImmersionBar.statusBarColorInt(Color.BLACK)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init()

    }

    override fun init() {
        // Sign-in opens first only when the debug preference is 0 and checkPlatformValid() passes.
        // A non-zero value or a failed check opens the first register step.
        if (statForcePassport == 0 && checkPlatformValid()) {
            showFragment(getPageFragment(PAGE_SIGN_IN), PAGE_SIGN_IN)
            return
        }
        showFragment(getPageFragment(PAGE_REGISTER_FST) as RegisterFirstFragment, PAGE_REGISTER_FST)
    }

    internal fun onFindPwdCanceled() {
        // This uses findPageFragment, not getPageFragment. If no login page is registered under
        // its tag, the call gets null and showFragment does nothing.
        showFragment(findPageFragment(PAGE_LOGIN), PAGE_LOGIN)
    }

    internal fun onFindPwdConfirm() {
        handleLogged()
    }

    internal fun loginPasswordForgot(phoneNo: String) {
        // The phone number is set as arguments on each call, so it replaces the arguments of a
        // reused instance.
        val findPwdFragment = getPageFragment(TAG_FIND_PWD) as FindPasswordFragment
        val args = Bundle().apply {
            putString("phoneNum", phoneNo)
        }
        findPwdFragment.arguments = args
        showFragment(findPwdFragment, TAG_FIND_PWD)
    }

    internal fun skipProfile() {
        handleLogged()
    }

    internal fun backToHomeActivity() {
        // Pops the top back-stack entry synchronously, then lets the normal back handling run on
        // the result.
        supportFragmentManager.popBackStackImmediate()
        onBackPressed()
    }

    internal fun backToRegisterFirst() {
        showFragment(getPageFragment(PAGE_REGISTER_FST), PAGE_REGISTER_FST)
    }

    /**
     * When checkUserProfile is true, a non-null profile with a "wechat" third account but a null
     * or empty phone also opens AccountBindActivity. For example, phone null plus one wechat
     * account starts the bind screen. The activity then finishes with RESULT_OK in every case.
     */
    internal fun loginSuccess(profile: PersonalInfo?, checkUserProfile: Boolean = true) {
        if (checkUserProfile) {
            val hasPhone = !profile?.phone.isNullOrEmpty()
            val hasWxAccountType = !profile?.thirdAccounts?.firstOrNull { it.type == "wechat" }?.type.isNullOrEmpty()
            if (profile != null && hasWxAccountType && !hasPhone) {
                startActivity(Intent(this, AccountBindActivity::class.java))
            }
        }
        handleLogged()
    }

    /**
     * A phone number that already exists leads to the login page, and a new one leads to the
     * second register step. Both pages receive it as the "phoneNum" argument.
     */
    internal fun registerPhoneNoValid(isExist: Boolean, phoneNo: String) {
        if (isExist) {
            showLoginFragment(phoneNo)
        } else {
            showRegisterSecondFragment(phoneNo)
        }
    }

    internal fun registerConfirm() {
        showRegisterThirdFragment()
    }

    /**
     * Each successful path ends here, so the caller gets RESULT_OK and this activity closes.
     */
    private fun handleLogged() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showRegisterThirdFragment() {
        val fragment = getPageFragment(PAGE_REGISTER_THD)
        showFragment(fragment as RegisterThirdFragment, PAGE_REGISTER_THD)
    }

    private fun showRegisterSecondFragment(phoneNum: String) {
        val args =
                Bundle().apply {
                    putString("phoneNum", phoneNum)
                }
        val fragment = getPageFragment(PAGE_REGISTER_SEC, args)
        showFragment(fragment as RegisterSecondFragment, PAGE_REGISTER_SEC)
    }

    private fun showLoginFragment(phoneNum: String) {
        val args =
                Bundle().apply {
                    putString("phoneNum", phoneNum)
                }
        val loginFragment = getPageFragment(PAGE_LOGIN, args)
        showFragment(loginFragment as LoginFragment, PAGE_LOGIN)
    }

    /**
     * Does nothing for a null fragment or while the activity is finishing. A fragment that is
     * already added, or whose tag is already registered, is only shown. Otherwise it is added to
     * R.id.view_pager under the page tag, which is how findPageFragment finds it later. The
     * previous page is hidden, not removed, so its state survives a switch back.
     */
    private fun showFragment(fragment: Fragment?, @PersonalPages page: String) {
        if (fragment == null) return
        if (isFinishing) return

        supportFragmentManager.beginTransaction().run {
            if (fragment.isAdded || findPageFragment(page) != null) {
                mCurrentShowFragment?.let { hide(it) }
                show(fragment)
            } else {
                mCurrentShowFragment?.let { hide(it) }
                add(R.id.view_pager, fragment, page)
            }
            mCurrentShowFragment = fragment
            // The transaction goes through even after state is saved, but it may be lost if the
            // activity is then restored.
            commitAllowingStateLoss()
        }
    }

    private fun findPageFragment(@PersonalPages page: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(page)
    }

    /**
     * A registered fragment is reused, and its arguments are replaced only when args is non-null.
     * Otherwise the tag is mapped to a class and instantiated with args, and nothing is added yet.
     * Example: the first showLoginFragment creates a LoginFragment, and a later call reuses it
     * with the new phone number. A tag outside the mapping gives a plain Fragment.
     */
    private fun getPageFragment(@PersonalPages page: String, args: Bundle? = null): Fragment {
        val fragment = findPageFragment(page)
        if (fragment != null) {
            args?.let { fragment.arguments = it }
            return fragment
        }
        val fragmentClass = when (page) {
            PAGE_SIGN_IN -> SignInFragment::class.java
            PAGE_LOGIN -> LoginFragment::class.java
            PAGE_REGISTER_FST -> RegisterFirstFragment::class.java
            PAGE_REGISTER_SEC -> RegisterSecondFragment::class.java
            PAGE_REGISTER_THD -> RegisterThirdFragment::class.java
            TAG_FIND_PWD -> FindPasswordFragment::class.java
            else -> Fragment::class.java
        }

        return Fragment.instantiate(this, fragmentClass.name, args)
    }

    /**
     * Held only in memory, so it starts as null after the activity is recreated and the first
     * switch then hides nothing.
     */
    private var mCurrentShowFragment: Fragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_personal
    }


    /**
     * Removes the login and register pages, one transaction each. Each commit runs at once, so
     * later tag lookups no longer find them.
     */
    private fun clearLoginFragments() {
        val fragmentManager = supportFragmentManager

        arrayOf(
                PAGE_LOGIN, PAGE_REGISTER_FST,
                PAGE_REGISTER_SEC, PAGE_REGISTER_THD
        ).mapNotNull {
            fragmentManager.findFragmentByTag(it)
        }.forEach {
            fragmentManager.beginTransaction()
                    .remove(it)
                    .commitNowAllowingStateLoss()
        }
    }

}
