/*
 * Sends and registers through a LocalBroadcastManager tied to the application context, stamping
 * every sent intent and every registered filter with one shared category. An intent sent with
 * localBroadcast carries that category, so it only matches filters that also contain it, such as
 * those registered here. The caller's intent and filter objects are modified in place.
 */
@file:JvmName("BroadcastKt")

package cn.com.norvarex.video.huoxbao.app.event

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

import cn.com.taldavia.TaldaviaInitializer

private fun getBroadcastManager(): LocalBroadcastManager =
        LocalBroadcastManager.getInstance(TaldaviaInitializer.applicationContext())

private const val LOCAL_INTERNAL_CATEGORY = "com.videopls.video.leopard.category.LOCAL_FILTER"

fun localBroadcast(intent: Intent) {
    getBroadcastManager().run {
        intent.addCategory(LOCAL_INTERNAL_CATEGORY)

        sendBroadcast(intent)
    }
}

fun registerLocalBroadcast(receiver: BroadcastReceiver, filter: IntentFilter) {
    getBroadcastManager().run {
        filter.addCategory(LOCAL_INTERNAL_CATEGORY)

        registerReceiver(receiver, filter)
    }
}

/**
 * A null receiver is ignored, so callers can pass a receiver that was never created.
 */
fun unregisterLocalBroadcast(receiver: BroadcastReceiver?) {
    receiver?.run {
        getBroadcastManager().unregisterReceiver(this)
    }
}
