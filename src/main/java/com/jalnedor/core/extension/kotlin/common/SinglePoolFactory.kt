/*
 * Builds a single-thread executor, so its tasks run one at a time in submission order.
 */
package com.jalnedor.core.extension.kotlin.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SinglePoolFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()

}
