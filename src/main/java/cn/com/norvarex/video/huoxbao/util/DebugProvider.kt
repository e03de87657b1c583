/*
 * Provides a hook with an empty default for installing debug tools on the Application; subclasses
 * override installDebugs.
 */
package cn.com.norvarex.video.huoxbao.util

import android.app.Application

open class DebugProvider {
    open fun installDebugs(app: Application) {

    }
}
