/*
 * Hosts BindingPhoneNumFragment in fl_content, under an app bar that starts hidden. onCreate sets
 * up the black status bar and runs initAppbar, whose callback sets up the toolbar and pushes the
 * content down by the value it receives, then hides the bar. init adds the fragment. toggleAppbar
 * shows or hides both the action bar and the app_bar view and sets the title.
 */
package cn.com.norvarex.video.huoxbao.user

import android.graphics.Color
import android.support.annotation.StringRes
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout
import android.view.ViewGroup

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.user.fragment.BindingPhoneNumFragment
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate
import cn.com.norvarex.video.huoxbao.util.widget.initDefault

import android.os.Bundle

/**
 * 绑定手机号
 */
class AccountBindActivity : BaseActivity() {

    /**
     * Read from the launching intent's EXTRA_BIND_TYPE extra, defaulting to an empty string.
     */
    private val bindType by extraDelegate(EXTRA_BIND_TYPE, "")

    companion object {
        const val EXTRA_BIND_TYPE = "__extra_binding_target_type"
        // AccountActivity starts this screen with this code and checks it on return.
        const val REQUEST_CODE = 522
        private const val SECTION_BINDING_PHONE_NO = "_page_binding_phone_no"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarColorInt(Color.BLACK).statusBarDarkFont(false).fitsSystemWindows(true).init()
        initAppbar {
            findViewById<Toolbar>(R.id.app_toolbar)?.apply { initDefault(homeAsUp = true) }
            // The callback's argument becomes fl_content's top margin, so the content is placed
            // below the app bar area.
            val fl = findViewById<FrameLayout>(R.id.fl_content)
            (fl.layoutParams as ViewGroup.MarginLayoutParams).topMargin = it
        }
        toggleAppbar(false)

    }

    override fun getLayoutId() = R.layout.activity_account_binding


    override fun init() {
        val fragmentManager = this.supportFragmentManager
        val fragment = Fragment.instantiate(this, BindingPhoneNumFragment::class.java.name)
        // The fragment is tagged SECTION_BINDING_PHONE_NO; commitAllowingStateLoss does not throw
        // if state was already saved.
        fragmentManager.beginTransaction().add(R.id.fl_content, fragment, SECTION_BINDING_PHONE_NO).commitAllowingStateLoss()
    }

    fun toggleAppbar(show: Boolean = false, @StringRes titleRes: Int = 0) {
        supportActionBar?.let {
            if (show) {
                it.show()
            } else {
                it.hide()
            }
        }
        // A titleRes of 0 means no title and gives an empty string.
        title = titleRes.takeIf { it != 0 }?.let { getString(it) } ?: ""
        findViewById<AppBarLayout>(R.id.app_bar).visible(show)
    }
}
