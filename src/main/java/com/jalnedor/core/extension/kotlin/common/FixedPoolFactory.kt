/*
 * Builds a fixed thread pool of four threads per available processor, so 8 cores give 32 threads.
 */
package com.jalnedor.core.extension.kotlin.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object FixedPoolFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() shl 2)

}
