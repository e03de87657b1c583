/*
 * Base fragment that inflates its layout once and keeps the root view until onDestroy, so the same
 * view is returned when the view is recreated. It also shows a loading indicator. When the root
 * view is a ViewGroup, that indicator is a LoadingProgressView inside it. Otherwise it is a
 * loading dialog opened through the fragment manager, whose detach calls onLoadingDismiss.
 * hideLoading removes whichever form is present, and it runs in onDestroyView.
 */
package cn.com.norvarex.video.huoxbao.common.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.norvarex.video.huoxbao.common.view.dialog.LoadingProgressDialog
import cn.com.norvarex.video.huoxbao.common.view.widget.LoadingProgressView
import cn.com.norvarex.video.huoxbao.util.LOADING_TAG
import cn.com.norvarex.video.huoxbao.util.showLoadingProgress

import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment() {

    private var mRootView: View? = null

    /**
     * Final, so subclasses only supply getLayoutId; inflating with attachToRoot false leaves
     * adding the view to the framework.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false)
        }
        return mRootView
    }

    override fun onDestroyView() {
        // Runs before super so the root view is still there to search for the loading view.
        hideLoading()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootView = null
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    fun showLoading() {
        // Also true when activity is null, since null != false.
        if (activity?.isFinishing != false) {
            return
        }
        // Clears any existing indicator first so repeated calls leave only one.
        hideLoading()
        val v = contentView {
            (it.findViewWithTag<LoadingProgressView>(LoadingProgressView.V_TAG)
                    ?: LoadingProgressView(it.context)).apply {
                show(it)
            }
        }
        if (v == null) {
            val fm = fragmentManager
            if (fm != null) {
                val progress = fm.showLoadingProgress()
                progress?.onDetachCallback = {
                    onLoadingDismiss()
                }
            }
        }

    }

    fun hideLoading() {
        val progressView = contentView { it.findViewWithTag<LoadingProgressView>(LoadingProgressView.V_TAG) }
        progressView?.dismiss()
        if (progressView == null) {
            val fm = fragmentManager
            fm?.apply {
                val f = findFragmentByTag(LOADING_TAG)
                f?.apply {
                    if (this is LoadingProgressDialog) {
                        // Cleared so the callback set in showLoading does not fire for this
                        // deliberate dismissal.
                        this.onDetachCallback = null
                        dismissAllowingStateLoss()
                        return
                    }
                    beginTransaction().remove(this).commitNowAllowingStateLoss()
                }
            }
        }
    }

    /**
     * loading 弹窗关闭时回调
     */
    open fun onLoadingDismiss() {

    }

    private fun <T> contentView(block: (ViewGroup) -> T): T? = (view as? ViewGroup)?.let { block(it) }

}
