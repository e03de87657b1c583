/*
 * Thin wrappers over the default EventBus that make registering and unregistering idempotent and
 * choose between normal and sticky posts.
 */
@file:JvmName("EventKt")

package cn.com.norvarex.video.huoxbao.app.event

import org.greenrobot.eventbus.EventBus

fun registerEventBus(subscriber: Any) {
    EventBus.getDefault().apply {
        // EventBus throws when the same subscriber is registered twice, so the check makes
        // repeated calls harmless.
        if (!isRegistered(subscriber)) {
            register(subscriber)
        }
    }
}

fun unregisterEventBus(subscriber: Any) {
    EventBus.getDefault().apply {
        if (isRegistered(subscriber)) {
            unregister(subscriber)
        }
    }
}

fun sendWithEventBus(event: Any, sticky: Boolean = false) {
    if (sticky) {
        EventBus.getDefault().postSticky(event)
    } else {
        EventBus.getDefault().post(event)
    }
}

@JvmName("sendThisWithEventBus")
fun Any.sendWithEventBus(sticky: Boolean = false) = sendWithEventBus(this, sticky)
