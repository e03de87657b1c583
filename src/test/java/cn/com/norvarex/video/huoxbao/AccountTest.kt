/*
 * Drives the account flows end to end on a Robolectric device: phone checks, password and SMS-code
 * login, registration, logout, session expiry, password reset and WeChat login and binding. Each
 * test checks both the screen and what the app stored, namely the Room "personal" row, the
 * "xhb_sp_file" preferences and LoginUtil's session. The ShadowWeChat flags are static and shared
 * by every test, so tearDown puts them back before ending the device. Steps wait on a view or
 * value instead of assuming one frame is enough, because requests, transitions and storage finish
 * asynchronously.
 */
package cn.com.norvarex.video.huoxbao

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.app.event.LoginEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.user.repo.AccountRepo
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.ShadowWeChat

/** The account screens, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit builds one AccountTest per test method, so each test gets its own device from this
     * field.
     */
    private val device = freshDevice()

    @After
    fun tearDown() {
        // Tests such as openPhoneLogin and accountShowsPhoneAndBindsWechat change these statics,
        // and without this reset the next test would start with no WeChat or the wrong WeChat
        // user.
        ShadowWeChat.installed = true
        ShadowWeChat.user = "wechat"
        device.end()
    }

    /** Taps past the app's 600 ms click guard, once the view is there. */
    private fun tap(key: String) {
        // 700 ms is 100 ms past the 600 ms guard, so a tap that comes right after an earlier one
        // is not swallowed as a double click.
        device.waitFor(700)
        device.until("$key to tap") { device.find(key).isShown }
        device.tap(key)
    }

    /** The code the server has sent to [phone] by SMS (the request may still be on its way). */
    private fun smsCode(phone: String): String {
        // Any code already sent to this phone ends the wait at once. A caller that needs the
        // resent code must compare it with the old one, as registerWithCodeAndCountdown does.
        device.until("the SMS code for $phone") { device.server.lastSmsCode(phone) != null }
        return device.server.lastSmsCode(phone)
    }

    /** The red pack offered to a logged-out user shows; the user closes it (and any other dialog). */
    private fun closeRedPack() {
        // Dialogs are closed only once the close button is shown; otherwise the red pack could
        // appear after closeDialogs has already run.
        device.until("the red pack") { device.find("iv_close").isShown }
        closeDialogs()
    }

    private fun str(id: Int) = device.app.getString(id)
    /**
     * Compared with plain names such as "PersonalActivity", not with class objects.
     */
    private fun top() = device.top.javaClass.simpleName

    /** A column of the profile row Room holds (null: no row). */
    private fun personal(column: String): String? =
            NorvarexDatabase.getInstance().openHelper.readableDatabase.query("SELECT $column FROM personal").use {
                // Only the first row is read. An empty table, as after logout, gives null, which
                // logoutFromSettings asserts.
                if (it.moveToFirst()) it.getString(0) else null
            }

    /** A phone without WeChat: the login host opens with the phone number page. */
    private fun openPhoneLogin() {
        // With WeChat reported missing, the login host starts on the number page, so the WeChat
        // button is never involved.
        ShadowWeChat.installed = false
        device.launchPastGuide()
        tap("navigation_me")
        tap("tv_login_first")
    }

    /** The number entered; the next page (password or SMS code) opens for a number the server answered. */
    private fun enterPhone(phone: String) {
        device.type("registerPhoneNumber", phone)
        tap("nextBtn")
        // The next page counts as open only when the password field shows and the number field has
        // left the view tree. During the transition both can be attached at once.
        device.until("the page after the number") { device.find("passwordEdit").isShown && device.views().none { device.idName(it) == "registerPhoneNumber" } }
    }

    @Test
    fun phoneCheckAndPasswordLogin() {
        // The account already exists at the server, so the number check leads to the password page
        // and not to SMS registration.
        device.server.createAccount("13800000012", "secret1", null)
        openPhoneLogin()
        enterPhone("13800000012")
        assertEquals("输入 +8613800000012 的密码", device.text("phoneNumInfo"))
        device.type("passwordEdit", "wrong12")
        // Clears earlier toasts, so untilToasts returns only the toast from this login attempt.
        device.newToasts()
        tap("loginBtn")
        assertEquals(listOf("密码错误"), device.untilToasts())
        device.type("passwordEdit", "secret1")
        tap("loginBtn")
        device.untilTop("MainActivity")
        device.untilText("tv_user_name", "138****0012")
        assertEquals("13800000012", personal("phone"))
        // The user id saved in preferences must equal the id of the stored Room row.
        assertEquals(personal("id"), device.app.getSharedPreferences("xhb_sp_file", 0).all["user_id"].toString())
    }

    @Test
    fun phoneAndPasswordChecks() {
        openPhoneLogin()
        device.type("registerPhoneNumber", "1380000")
        // Seven digits are too short, so the button stays disabled and no request is made.
        assertFalse(device.find("nextBtn").isEnabled)
        device.type("registerPhoneNumber", "12800000000")
        tap("nextBtn")
        // An 11-digit number beginning with 12 keeps the button enabled but is refused on tap with
        // a toast.
        assertEquals(listOf(str(R.string.prompt_login_invalid_phone_no)), device.newToasts())
        tap("iv_agreement_check")
        device.type("registerPhoneNumber", "13800000013")
        // With the agreement unchecked the button is disabled even for a valid number. Checking it
        // again enables the button.
        assertFalse(device.find("nextBtn").isEnabled)
        tap("iv_agreement_check")
        assertTrue(device.find("nextBtn").isEnabled)
        tap("nextBtn")
        device.until("the SMS code page") { device.find("msgCheckCodeEdit").isShown }
        device.type("msgCheckCodeEdit", smsCode("13800000013"))
        device.type("passwordEdit", "abc12")
        // Five characters keep the button disabled. "abc 12345" is long enough but has a space, so
        // it is refused on tap and no session is stored.
        assertFalse(device.find("nextBtn").isEnabled)
        device.type("passwordEdit", "abc 12345")
        tap("nextBtn")
        assertEquals(listOf(str(R.string.prompt_password_illegal_format)), device.newToasts())
        assertFalse(LoginUtil.isLogin())
    }

    @Test
    fun registerWithCodeAndCountdown() {
        openPhoneLogin()
        enterPhone("13800000013")
        val first = smsCode("13800000013")
        // Any text formatted for 50 to 60 seconds left passes, which allows for a few seconds
        // going by before the check.
        device.until("the countdown") { device.text("tv_fetch_verification") in (50..60).map { str(R.string.login_sign_up_verification_await_holder).format(it) } }
        // Idling the main looper for 61 seconds runs the full 60-second countdown, after which the
        // link shows the obtain text again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        val link = device.find("tv_fetch_verification") as TextView
        assertEquals(str(R.string.login_sign_up_verification_obtain), link.text.toString())
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java)[0].onClick(link)
        // The resend is clicked through the link's ClickableSpan. The wait compares against the
        // first code, because lastSmsCode would otherwise return the old one at once.
        device.until("a second SMS code") { device.server.lastSmsCode("13800000013") != first }
        val code = device.server.lastSmsCode("13800000013")
        device.type("msgCheckCodeEdit", code)
        device.type("passwordEdit", "secret1")
        tap("nextBtn")
        device.until("the profile page") { device.find("registerCompleteBtn").isShown }
        // A new number goes through registration to profile completion; the Room row is polled
        // because it is written asynchronously.
        device.until("the stored profile") { personal("phone") == "13800000013" }
        tap("skipBtn")
        device.untilText("tv_user_name", "138****0013")
    }

    @Test
    fun logoutFromSettings() {
        // The token is kept so that LoginUtil.login can restore this same session later in the
        // test.
        val token = device.loggedInUser("13800000021", "secret1")
        device.launchPastGuide()
        tap("navigation_me")
        device.untilText("tv_user_name", "138****0021")
        tap("menu_personal_settings")
        tap("logoutBtn")
        // Both logoutBtn and then logOutBtn must be tapped before the session ends.
        tap("logOutBtn")
        device.untilTop("MainActivity")
        device.untilText("tv_user_name", str(R.string.click_to_login))
        device.until("the session's end") { !LoginUtil.isLogin() }
        // Logout removes the profile row, so the query returns null.
        assertNull(personal("phone"))
        device.waitFor(1500) // the profile is not asked for without a session
        assertEquals(listOf<String>(), device.newToasts())
        LoginUtil.login("13800000021", token) // the next login, as the login page ends it, shows the profile again
        device.until("the stored session") { LoginUtil.isLogin() }
        // LoginUtil.login only stores the session; the test then posts the LoginEvent and waits
        // for the shown name to follow it.
        LoginEvent().sendWithEventBus()
        device.untilText("tv_user_name", "138****0021")
        // after another logout, a WeChat account with no phone gets no password reset in settings
        tap("menu_personal_settings")
        tap("logoutBtn")
        tap("logOutBtn")
        device.untilTop("MainActivity")
        tap("tv_login_first")
        // WeChat login of an account with no phone opens AccountBindActivity, and cancelling it
        // keeps the WeChat session.
        tap("btn_login_wechat")
        device.untilTop("AccountBindActivity")
        tap("btn_cancel")
        device.untilTop("MainActivity")
        device.until("the WeChat profile") { device.text("tv_user_name") != str(R.string.click_to_login) }
        tap("menu_personal_settings")
        device.untilTop("SettingActivity")
        // The reset-password entry is left out of settings entirely, so no view has its id.
        assertTrue(device.views().none { device.idName(it) == "tv_menu_reset_pwd" })
    }

    @Test
    fun expiredSessionLogsOutAndOpensLogin() {
        device.loggedInUser("13800000022", "secret1")
        // Signing in elsewhere with the same number makes the server reject the old token.
        device.loginElsewhere("13800000022")
        // keepDialogs keeps the red pack up, so closeRedPack can close it later.
        device.launchPastGuide(keepDialogs = true)
        device.untilTop("PersonalActivity")
        device.until("the session's end") { !LoginUtil.isLogin() }
        // each request answered 20060 opens the login screen
        while (top() == "PersonalActivity") tap("btn_cancel")
        closeRedPack()
        tap("navigation_me")
        device.untilText("tv_user_name", str(R.string.click_to_login))
    }

    @Test
    fun expiredSessionWithNoActivityAndRefusedConnection() {
        device.launchPastGuide()
        // Backing out of every activity leaves the app with none in front, so the expiry here is
        // met with no activity showing.
        while (device.hasActivity) device.back()
        // The server does not accept this token, so the first profile request fails as an expired
        // session.
        LoginUtil.login("13800000023", "expired")
        device.until("the stored session") { LoginUtil.isLogin() }
        // Observing forever makes the live data active; its load with the rejected token is what
        // opens the login screen.
        AccountRepo().personalLiveData.observeForever { }
        device.until("the login screen") { device.hasActivity && top() == "PersonalActivity" }
        device.until("the session's end") { !LoginUtil.isLogin() }
        tap("btn_cancel")
        ShadowWeChat.installed = false
        device.launch() // the update was offered at the first start
        closeRedPack()
        tap("navigation_me")
        tap("tv_login_first")
        // With no network, the number check fails with the network toast instead of reaching the
        // server.
        device.network("none")
        device.newToasts()
        device.type("registerPhoneNumber", "13800000023")
        tap("nextBtn")
        assertEquals(listOf(str(R.string.prompt_network_sicked)), device.untilToasts())
    }

    @Test
    fun forgotPassword() {
        device.server.createAccount("13800000016", "secret1", null)
        openPhoneLogin()
        enterPhone("13800000016")
        tap("findPassword")
        device.until("the SMS code sent") { device.server.lastSmsCode("13800000016") != null && device.find("msgCheckCodeEdit").isShown }
        val code = device.server.lastSmsCode("13800000016")
        // A six-digit value that is surely not the real code: 111111 when the code happens to be
        // 000000, otherwise 000000.
        device.type("msgCheckCodeEdit", if (code == "000000") "111111" else "000000")
        device.type("passwordEdit", "newpass1")
        device.newToasts()
        tap("loginBtn")
        // The wrong code is refused and the reset page stays open, so the right code can be typed
        // next.
        assertEquals(listOf("验证码错误"), device.untilToasts())
        device.type("msgCheckCodeEdit", code)
        tap("loginBtn")
        device.untilTop("MainActivity")
        device.untilText("tv_user_name", "138****0016")
    }

    @Test
    fun resetPasswordFromSettings() {
        val old = device.loggedInUser("13800000017", "secret1")
        device.launchPastGuide()
        tap("navigation_me")
        tap("menu_personal_settings")
        tap("tv_menu_reset_pwd")
        device.until("the SMS code sent") { device.server.lastSmsCode("13800000017") != null && device.find("msgCheckCodeEdit").isShown }
        // the screen turns (the activity is made again, its fragments restored)
        device.top.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The orientation change recreates the activity, and settle lets that finish before the
        // code step is looked for.
        device.settle()
        // The code step must still show after recreation, so the restored fragments keep the reset
        // flow at its second step.
        device.until("the code step after the turn") { device.find("msgCheckCodeEdit").isShown }
        device.type("msgCheckCodeEdit", device.server.lastSmsCode("13800000017"))
        tap("nextBtn")
        device.type("passwordEdit", "newpass1")
        device.newToasts()
        tap("resetBtn")
        assertEquals(listOf(str(R.string.tip_reset_password_success)), device.untilToasts())
        device.untilTop("SettingActivity")
        // A password reset issues a new token, so the stored token differs from the one of the
        // first login.
        assertNotEquals(old, LoginUtil.getUserToken())
    }

    /** Signs in with WeChat (played by the device) from the login host's first page. */
    private fun wechatLogin() {
        device.launchPastGuide()
        tap("navigation_me")
        tap("tv_login_first")
        tap("btn_login_wechat")
        // A WeChat account with no phone always lands here, so callers start on the bind page.
        device.untilTop("AccountBindActivity")
    }

    @Test
    fun wechatLoginOffersPhoneBinding() {
        wechatLogin()
        // The auth request sent to WeChat asks for the user-info scope.
        assertTrue(ShadowWeChat.sent.last().startsWith("SendAuth scope=snsapi_userinfo"))
        // With no phone, LoginUtil's stored phone holds a value starting "wxoWx", while the Room
        // row's phone stays null.
        assertTrue(LoginUtil.getUserPhone().startsWith("wxoWx"))
        assertNull(personal("phone"))
        assertEquals("wechat", NorvarexDatabase.getInstance().personalInfoDao().queryThirdAccount().single().type)
    }

    @Test
    fun bindPhoneAndCountdownReset() {
        device.server.createAccount("13800000099", "secret1", null)
        wechatLogin()
        device.type("et_phone_no", "13800000099")
        tap("btn_confirm")
        // A number already owned by another account is refused before any code is sent.
        assertEquals(listOf(str(R.string.prompt_phone_no_exist)), device.untilToasts())
        device.type("et_phone_no", "13800000018")
        tap("btn_confirm")
        // isClickable is checked as well as isShown, because confirm only takes taps once the page
        // transition is over.
        device.until("the code page, its transition over") { device.find("et_verification").isShown && device.find("btn_confirm").isClickable }
        // the countdown ends (-1): a number changed after it is checked again
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        // Going back after the countdown has ended must not reuse an earlier check: an owned
        // number entered now is refused again and the number page stays.
        tap("btn_back")
        device.until("the number page, its transition over") { device.find("et_phone_no").isShown && device.find("btn_confirm").isClickable }
        device.type("et_phone_no", "13800000099")
        device.newToasts()
        tap("btn_confirm")
        assertEquals(listOf(str(R.string.prompt_phone_no_exist)), device.untilToasts())
        assertTrue(device.find("et_phone_no").isShown)
        device.type("et_phone_no", "13800000018")
        tap("btn_confirm")
        device.until("the code page, its transition over") { device.find("et_verification").isShown && device.find("btn_confirm").isClickable }
        device.type("et_verification", smsCode("13800000018"))
        device.type("et_password", "secret1")
        device.newToasts()
        tap("btn_confirm")
        assertEquals(listOf(str(R.string.prompt_account_binding_succeed)), device.untilToasts())
        device.untilTop("MainActivity")
        // The bound phone reaches Room after the success toast, so it is polled.
        device.until("the stored phone") { personal("phone") == "13800000018" }
    }

    @Test
    fun accountShowsPhoneAndBindsWechat() {
        device.loggedInUser("13800000019", "secret1")
        device.launchPastGuide()
        tap("navigation_me")
        tap("menu_personal_settings")
        tap("tv_menu_account")
        device.untilText("phoneNum", "138****0019")
        assertEquals(str(R.string.account_non_bind), device.text("tv_account_wechat"))
        // The next WeChat auth returns this user; tearDown restores the default.
        ShadowWeChat.user = "bob"
        tap("tv_account_wechat")
        // The label is polled because the binding result comes back asynchronously after
        // AccountActivity returns to front.
        device.until("the bound WeChat account") { top() == "AccountActivity" && device.text("tv_account_wechat") == "微信用户bob" }
        assertEquals("微信用户bob", NorvarexDatabase.getInstance().personalInfoDao().queryThirdAccount().single().account)
    }

    @Test
    fun completeProfileWithAvatar() {
        openPhoneLogin()
        enterPhone("13800000014")
        device.type("msgCheckCodeEdit", smsCode("13800000014"))
        device.type("passwordEdit", "secret1")
        tap("nextBtn")
        device.until("the profile page") { device.find("nickName").isShown }
        device.type("nickName", "Alice")
        tap("female")
        // birthDate opens a DatePickerDialog that the test sets directly; month 4 is May because
        // DatePicker months count from zero.
        tap("birthDate")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).run {
            updateDate(1990, 4, 17)
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        tap("camereBtn")
        // The picture grid fills asynchronously, so the first cell is tapped only once it holds
        // items.
        device.until("the pictures") { (device.find("GridView") as android.widget.GridView).count > 0 }
        device.tap("GridView", 0)
        // The button is found by its text because the picker's confirm button has no id the test
        // uses.
        tap("确定")
        device.until("the picked avatar") { device.find("headImg").isShown }
        tap("registerCompleteBtn")
        device.untilTop("MainActivity")
        tap("navigation_home")
        tap("navigation_me")
        device.untilText("tv_user_name", "Alice")
        // Choosing female stores "f" as the gender.
        assertEquals("f", personal("gender"))
        // The picked avatar is uploaded, so the stored URL points at the server and not at a local
        // file.
        assertTrue(personal("avatar")!!.startsWith(device.server.baseUrl))
    }

    @Test
    fun agreementPage() {
        openPhoneLogin()
        tap("agreeTip")
        device.untilTop("AgreementActivity")
        assertEquals(str(R.string.label_agreement), device.text("tv_title"))
        val web = device.views().filterIsInstance<android.webkit.WebView>().single()
        // The agreement page loads this fixed URL.
        assertEquals("https://activity.app.example/online/agreement.html", org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
        // the page loads, then a followed link loads (its bar was taken off at 100)
        org.robolectric.Shadows.shadowOf(web).webChromeClient.run { onProgressChanged(web, 100); onProgressChanged(web, 40) }
        // A progress of 40 after 100 comes from a followed link. The bar is already gone by then,
        // and the activity must stay open.
        assertEquals("AgreementActivity", top())
    }
}
