/*
 * Wraps a Kotlin lambda as a Runnable so Android posting methods can run it.
 */
package com.jalnedor.core.extension.kotlin.android

internal class ActionRunnable(private val action: () -> Unit) : Runnable {

    override fun run() {
        action.invoke()
    }

}
