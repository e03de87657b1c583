/*
 * Fragment base that creates its presenter on demand and ties event bus registration to the view.
 * It registers in onViewCreated when bindEventOn() is true and unregisters in onDestroyView, where
 * the presenter is also dropped.
 */
package cn.com.norvarex.video.huoxbao.common.base

import android.os.Bundle
import android.view.View

import cn.com.norvarex.video.huoxbao.app.event.registerEventBus
import cn.com.norvarex.video.huoxbao.app.event.unregisterEventBus
import cn.com.norvarex.video.huoxbao.common.EventMonitor

abstract class BaseLifecycleFragment<P : BasePresenter<*>> : BaseFragment(), EventMonitor {

    var mPresenter: P? = null
        get() {
            // A null from createPresenter is not cached, so the next read calls it again.
            if (field == null) {
                field = createPresenter()
            }
            return field
        }

    abstract fun createPresenter(): P?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (bindEventOn()) {
            registerEventBus(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterEventBus(this)
        mPresenter = null
    }
}
