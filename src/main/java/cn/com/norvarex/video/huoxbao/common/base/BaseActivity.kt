/*
 * Base activity that sets a white status bar with dark font, inflates getLayoutId when it is
 * nonzero, and runs init once on the first onStart. Loading is shown either as a tagged
 * LoadingProgressView inside the content view or as a LoadingProgressDialog fragment. When the
 * activity stops while finishing, it hides loading, destroys the ImmersionBar state and calls
 * recycleActivity.
 */
package cn.com.norvarex.video.huoxbao.common.base

import android.arch.lifecycle.Lifecycle
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.view.dialog.LoadingProgressDialog
import cn.com.norvarex.video.huoxbao.common.view.widget.LoadingProgressView
import cn.com.norvarex.video.huoxbao.util.LOADING_TAG
import cn.com.norvarex.video.huoxbao.util.showLoadingProgress
import cn.com.norvarex.video.huoxbao.util.widget.initDefault

import com.jalnedor.core.extension.kotlin.android.contentView
import com.gyf.barlibrary.ImmersionBar

import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity(), Ui {
    /**
     * This guard keeps init to the first onStart, so returning from the background does not run it
     * again.
     */
    private var initialized = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    protected var useLoadingWithDialog = false

    protected lateinit var mImmersionBar: ImmersionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColorInt(Color.WHITE)

        mImmersionBar.init()

        // A layout id of 0 skips setContentView, so a subclass can set its content itself.
        getLayoutId().takeIf { it != 0 }?.run { setContentView(this) }
    }

    override fun onStart() {
        super.onStart()

        if (!initialized) {
            init()

            initialized = true
        }
    }

    /**
     * Writes into the layout's tv_title when it exists; otherwise it falls back to the framework
     * title.
     */
    override fun setTitle(title: CharSequence?) =
            findViewById<TextView>(R.id.tv_title)?.run {
                text = title
            } ?: super.setTitle(title)

    override fun showLoading() {
        // Does nothing once the activity is finishing or its lifecycle is below CREATED.
        if (!this.isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            // Clearing any current indicator first keeps at most one indicator on screen.
            hideLoading()

            // Show the progress view inside the content layout, or fall back to the loading dialog
            contentView?.takeUnless { useLoadingWithDialog }
                    ?.run {
                        (findViewWithTag<LoadingProgressView>(LoadingProgressView.V_TAG)
                                ?: LoadingProgressView(this@BaseActivity)).apply {
                            show(this@run)
                        }
                    }
                    ?: supportFragmentManager.showLoadingProgress()
                            .apply {
                                // Only the dialog path reports dismissal through onLoadingDismiss;
                                // the in-layout view never calls it.
                                onDetachCallback = {
                                    onLoadingDismiss()
                                }
                            }
        }
    }

    open fun onLoadingDismiss() {
    }

    override fun hideLoading() {
        // Tries the in-layout view first and returns after dismissing it, so the dialog lookup is
        // skipped.
        contentView?.takeUnless { useLoadingWithDialog }
                ?.run {
                    findViewWithTag<LoadingProgressView>(LoadingProgressView.V_TAG)?.run {
                        dismiss()

                        return
                    }
                }

        // The fragment tagged LOADING_TAG is dismissed if it is a LoadingProgressDialog; any other
        // fragment with that tag is removed directly.
        supportFragmentManager.findFragmentByTag(LOADING_TAG)?.run {
            (this as? LoadingProgressDialog)?.run {
                // The callback is cleared first, so a deliberate hide does not trigger
                // onLoadingDismiss.
                onDetachCallback = null

                dismissAllowingStateLoss()
            }
                    ?: supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
        }
    }

    /**
     * Returns app_bar only if it is an AppBarLayout, otherwise null. It installs app_toolbar as
     * the action bar with home-up and the built-in title hidden, and applies initDefault only for
     * a nonzero titleRes.
     */
    protected fun initAppbar(@StringRes titleRes: Int = 0, init: ((Int) -> Unit)? = null): AppBarLayout? =
            findViewById<View>(R.id.app_bar)?.takeIf { it is AppBarLayout }
                    ?.run {
                        (this as? AppBarLayout)
                    }?.apply {
                        this@BaseActivity.findViewById<Toolbar>(R.id.app_toolbar)?.run {
                            setSupportActionBar(this)

                            supportActionBar?.run {
                                setDisplayHomeAsUpEnabled(false)
                                setDisplayShowTitleEnabled(false)
                            }

                            if (titleRes != 0) {
                                initDefault(this, titleRes)
                            }
                        }

                        // Runs whenever the app bar is found, even with no toolbar, and always
                        // receives 0.
                        init?.invoke(0)
                    }

    abstract fun init()

    open fun recycleActivity() {

    }

    override fun onStop() {
        super.onStop()

        // Cleanup runs only when the activity is finishing, so plain backgrounding keeps the
        // loading state and the bar.
        if (this.isFinishing) {
            hideLoading()

            ImmersionBar.with(this).destroy()

            recycleActivity()
        }
    }
}
