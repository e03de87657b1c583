/*
 * Runs a two-step password reset inside a FrameLayout built in code. The first step reports a
 * code, the second step receives the phone number and that code, and confirming finishes the
 * activity with RESULT_FIRST_USER. The fragments report back through the OnNextListener and
 * OnResetCallback interfaces this activity implements. Both steps stay in the fragment manager
 * under fixed tags, which is how each method finds the other step: moving forward hides the first
 * step and adds the second, and cancelling removes the second and shows the first again.
 */
package cn.com.norvarex.video.huoxbao.user

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.user.fragment.ResetPasswordFragment
import cn.com.norvarex.video.huoxbao.user.fragment.ResetPasswordSecondFragment
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate

class ResetPasswordActivity : BaseActivity(), ResetPasswordFragment.OnNextListener,
        ResetPasswordSecondFragment.OnResetCallback {

    companion object {
        private const val FRAGMENT_TAG_RESET_FIRST = "__tag_reset_first"
        private const val FRAGMENT_TAG_RESET_SECOND = "__tag_reset_second"
    }

    /**
     * The phone number comes from the launching intent's "phone" extra through extraDelegate and
     * is passed to both steps.
     */
    private val mPhone by extraDelegate("phone", "")

    private var contentFrame: FrameLayout? = null

    /**
     * The content view is instead the FrameLayout created in onCreate.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.account_start_color)
                .statusBarDarkFont(false)
                .init()
        contentFrame = FrameLayout(this).apply {
            // The frame takes the R.id.view_pager id so that the fragment transactions in this
            // activity can use it as their container.
            id = R.id.view_pager
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setContentView(contentFrame)
    }


    override fun init() {
        // A recreated activity gets its first step back from the fragment manager.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESET_FIRST) != null) return
        val fragment = resetFirstInstance()
        supportFragmentManager
                .beginTransaction()
                .add(R.id.view_pager, fragment, FRAGMENT_TAG_RESET_FIRST)
                .show(fragment)
                .commitAllowingStateLoss()

    }

    override fun onResetNext(code: String?) {
        // Each call creates a new second-step fragment that carries the phone number and stores
        // the code under the key "rescetCode".
        val fragment = Fragment.instantiate(this,
                ResetPasswordSecondFragment::class.java.name,
                Bundle().apply {
                    putCharSequence("phone", mPhone)
                    putCharSequence("rescetCode", code)
                })

        supportFragmentManager
                .beginTransaction()
                .add(R.id.view_pager, fragment, FRAGMENT_TAG_RESET_SECOND).apply {
                    // The first step is hidden rather than removed, so onResetCanceled can show it
                    // again with its state kept.
                    supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESET_FIRST)?.let {
                        hide(it)
                    }
                }
                .show(fragment)
                .commitAllowingStateLoss()
    }

    override fun onResetConfirm() {
        // The caller receives RESULT_FIRST_USER, not RESULT_OK, when the reset succeeds.
        setResult(Activity.RESULT_FIRST_USER)
        finish()
    }

    override fun onResetCanceled() {
        supportFragmentManager
                .beginTransaction()
                .show(resetFirstInstance())
                .apply {
                    // Removing the second step means the next onResetNext adds a fresh instance.
                    supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESET_SECOND)?.let {
                        remove(it)
                    }
                }
                .commitAllowingStateLoss()

    }

    private fun resetFirstInstance(): Fragment {
        // Reuses the first step if it is registered under its tag, or else creates one with the
        // phone argument. A new instance is not added here, so callers must add it.
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESET_FIRST) ?: Fragment.instantiate(this,
                ResetPasswordFragment::class.java.name,
                Bundle().apply {
                    putCharSequence("phone", mPhone)
                })
    }

}
