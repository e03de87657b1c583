/*
 * Supplies a cached thread pool; it serves as the lazy initializer of the shared cached executor.
 */
package com.jalnedor.core.extension.kotlin.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object CachedPoolFactory : () -> ExecutorService {

    override fun invoke(): ExecutorService = Executors.newCachedThreadPool()

}
