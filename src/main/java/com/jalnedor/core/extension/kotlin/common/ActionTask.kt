/*
 * Wraps a lambda as a Runnable for submission to the executors.
 */
package com.jalnedor.core.extension.kotlin.common

internal class ActionTask(private val action: () -> Unit) : Runnable {

    override fun run() {
        action.invoke()
    }

}
