package cn.com.norvarex.video.huoxbao.common.base

import cn.com.norvarex.video.huoxbao.app.event.registerEventBus
import cn.com.norvarex.video.huoxbao.app.event.unregisterEventBus
import cn.com.norvarex.video.huoxbao.common.EventMonitor

abstract class BaseLifecycleActivity<P : BasePresenter<*>> : BaseActivity(), EventMonitor {

    /**
     * The presenter is created on first access and kept for the activity's life.
     */
    val mPresenter: P by lazy { createPresenter() }

    abstract fun createPresenter(): P

    override fun init() {
        if (bindEventOn()) {
            registerEventBus(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregisters when the activity is finishing or being recreated (its new instance registers
        // again); a plain stop keeps the subscription.
        if (isFinishing || isChangingConfigurations) {
            unregisterEventBus(this)
        }
    }

}
