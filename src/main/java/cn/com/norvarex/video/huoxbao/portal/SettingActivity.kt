/*
 * Hosts the settings screen, where each menu row routes taps through doClick to another screen,
 * the cache cleaner, logout or an update check. The phone number comes in as an intent extra, may
 * be replaced by the account screen's result, and decides whether the reset-password row is shown.
 * Update status arrives through a local broadcast receiver that is registered in onCreate and
 * released in recycleActivity. The receiver always refreshes the upgrade marker, but it only opens
 * the update dialog after the user has started a check from the version row.
 */
package cn.com.norvarex.video.huoxbao.portal

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.util.DisplayUtils
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.cache.AppStat
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.registerLocalBroadcast
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.app.event.unregisterLocalBroadcast
import cn.com.norvarex.video.huoxbao.app.service.UpdateAppService
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.update.hasUpdateAvailable
import cn.com.norvarex.video.huoxbao.update.updateStatReceiver
import cn.com.norvarex.video.huoxbao.update.widget.alertUpdateAvailable
import cn.com.norvarex.video.huoxbao.user.AccountActivity
import cn.com.norvarex.video.huoxbao.user.AgreementActivity
import cn.com.norvarex.video.huoxbao.user.ResetPasswordActivity
import cn.com.norvarex.video.huoxbao.util.CleanHelper
import cn.com.norvarex.video.huoxbao.util.DialogUtil
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.appVersion
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), BaseClickListener {

    // Created on first use. The callback checks isFinishing so the result toast is skipped once
    // the screen is closing.
    private val mCleanHelper: CleanHelper by lazy {
        CleanHelper(this) {
            if (!isFinishing) {
                toast {
                    setRes(R.string.tip_clean_result)
                }
            }

        }
    }

    // Lazy, so onCreate registers and recycleActivity unregisters the same instance. A broadcast
    // without an intent or extra is ignored, and a missing extra counts as false.
    private val updateStateReceiver: BroadcastReceiver by lazy {
        updateStatReceiver { _, intent ->
            intent?.getBooleanExtra(UpdateAppService.EXTRA_UPDATE_AVAILABLE, false)?.let { updateAvailable ->
                promptUpdateAvailable(updateAvailable)
                // The update dialog needs both conditions. Broadcasts that arrive before a manual
                // check only show or hide the marker.
                if (updateAlertEnable && updateAvailable) {
                    alertUpdateAvailable(this) {
                        setUpdateInfo(AppStat.updateInfo)
                    }
                }
            }
        }
    }

    // Set only by prepareCheckUpdate and never cleared, so after one manual check every later
    // broadcast that reports an update also shows the dialog.
    private var updateAlertEnable = false

    // Empty until the "phone" extra is read. Empty or "wx"-prefixed values hide the reset-password
    // row.
    private var mPhone: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        toolbar.setBackgroundColor(Color.WHITE)
        toolbar.setNavigationOnClickListener { finish() }
        mountTitleText(toolbar, getString(R.string.title_setting), Color.BLACK)
        // Uses whatever mPhone holds when init runs, and a later account result can change it.
        updateResetPwd(mPhone)
        tv_menu_account.onClick(this)
        tv_menu_agreement.onClick(this)
        tv_menu_clear_cache.onClick(this)
        tv_menu_version.onClick(this)
        logoutBtn.onClick(this)
        tv_cur_version_label.text = "V ${appVersion()}"
        // Seeds the marker from the current stored state so it is right before any broadcast
        // arrives.
        promptUpdateAvailable(hasUpdateAvailable())
        //TODO for test purpose only
        if (!NetworkConfig.isRelease()) {
            // Only called when NetworkConfig.isRelease() is false.
            insertBuildInfo4Test()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLocalBroadcast(updateStateReceiver, IntentFilter(UpdateAppService.ACTION_UPDATE_AVAILABLE_CHANGED))
        // A missing extra becomes an empty string, so mPhone is never null.
        mPhone = intent.getStringExtra("phone") ?: ""
    }

    override fun recycleActivity() {
        super.recycleActivity()
        unregisterLocalBroadcast(updateStateReceiver)
        // Reading the lazy here creates the helper even if cache cleaning was never used.
        mCleanHelper.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch tests the result code and returns early, so the phone check below is skipped
        // whenever it matches.
        if (resultCode == RESET_PASSWORD_CODE) {
            updatePasswordCallback()
            return
        }
        // A result from the account screen only replaces the phone if it carries a non-null
        // "phone" extra.
        if (requestCode == REQUEST_CODE_SETTING && data != null) {
            val phone = data.getStringExtra("phone")
            if (phone != null) {
                updateResetPwd(phone)
            }

        }

    }

    override fun doClick(v: View) {
        when (v.id) {
            R.id.tv_menu_reset_pwd -> {
                val intent = Intent(this, ResetPasswordActivity::class.java)
                intent.putExtra("phone", mPhone)
                startActivityForResult(intent, RESET_PASSWORD_CODE)
            }
            R.id.tv_menu_clear_cache -> {
                // The isCleaning guard keeps repeated taps from starting a second clean while one
                // is running.
                if (!mCleanHelper.isCleaning()) mCleanHelper.show()
            }
            R.id.logoutBtn -> {
                // On confirm, the logout event is posted first, then the session is cleared and
                // the screen closes.
                DialogUtil.showLogoutDialog(this) {
                    sendWithEventBus(LogoutEvent())
                    LoginUtil.logout()
                    finish()
                }
            }
            R.id.tv_menu_account -> {
                startActivityForResult(Intent(this, AccountActivity::class.java), REQUEST_CODE_SETTING)
            }
            R.id.tv_menu_version -> {
                prepareCheckUpdate()
            }
            R.id.tv_menu_agreement -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
            else -> {

            }
        }
    }

    private fun updatePasswordCallback() {
        toast {
            setRes(R.string.tip_reset_password_success)
        }

    }

    // Asks UpdateAppService to check, clears the stored flag and arms the dialog, so the next
    // broadcast reporting an update opens it.
    private fun prepareCheckUpdate() {
        startService(
                Intent(UpdateAppService.ACTION_UPDATE_CHECK_AVAILABLE)
                        .setClass(this@SettingActivity, UpdateAppService::class.java))
        AppStat.updateAvailable = false
        updateAlertEnable = true
    }

    fun promptUpdateAvailable(available: Boolean) {
        // Posts to the UI thread, so the receiver and init can both call it from any thread.
        runOnUiThread {
            tv_upgrade_prompt.visible(available)
        }
    }

    //phone 为空或以 wx 开头时隐藏按钮
    private fun updateResetPwd(phone: String) {
        mPhone = phone
        if (phone.isEmpty() || phone.startsWith("wx"))
            tv_menu_reset_pwd.gone()
        else {
            tv_menu_reset_pwd.visible()
            // The click listener is attached only here, so a hidden row is never wired and taps on
            // it never reach doClick.
            tv_menu_reset_pwd.onClick(this)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun insertBuildInfo4Test() {
        // Assumes logoutBtn sits directly in a ConstraintLayout, and the cast throws if it does
        // not.
        val root = logoutBtn.parent as ConstraintLayout
        root.addView(TextView(this).apply {
            setTextColor(ContextCompat.getColor(context, R.color.color_575757))
            setBackgroundColor(Color.WHITE)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // 12dp padding on the left and right, 8dp on the top and bottom.
            DisplayUtils.dp2px(context, 12f).also { padding ->
                setPadding(padding, DisplayUtils.dp2px(context, 8f), padding, DisplayUtils.dp2px(context, 8f))
            }
            text = "Build Type:\trelease\nBuild Revision:\te0b6b8e6"
        }, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            // Anchors the added view 36dp below the logout button, across the full parent width.
            topToBottom = R.id.logoutBtn
            topMargin = DisplayUtils.dp2px(this@SettingActivity, 36f)
        })
    }
}
