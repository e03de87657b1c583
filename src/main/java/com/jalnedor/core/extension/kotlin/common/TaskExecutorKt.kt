/*
 * Three shared executors, each created on first use, back runTask, which picks one by target name.
 */
package com.jalnedor.core.extension.kotlin.common

import java.util.concurrent.ExecutorService

val executorCached: ExecutorService by lazy(CachedPoolFactory)
val executorFixed: ExecutorService by lazy(FixedPoolFactory)
val executorSingle: ExecutorService by lazy(SinglePoolFactory)

/**
 * "CALCULATE" uses the fixed pool, the default "SINGLETON" the serial executor, and any other
 * string the cached pool.
 */
fun runTask(target: String = "SINGLETON", action: () -> Unit) {
    return when (target) {
        "CALCULATE" -> executorFixed
        "SINGLETON" -> executorSingle
        else -> executorCached
    }.execute(ActionTask(action))
}
