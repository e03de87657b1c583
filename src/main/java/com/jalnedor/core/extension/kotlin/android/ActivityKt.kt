/*
 * Activity helpers: hiding the keyboard from the focused view, running a lambda on the UI thread,
 * and finding the content frame.
 */
package com.jalnedor.core.extension.kotlin.android

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

inline fun Activity.hideKeyboard(): View? = currentFocus?.apply { toggleKeyboard(false) }
fun Activity.postAction(action: () -> Unit, delayMillis: Long) {
    if (this.isFinishing) {
        return
    }
    // A zero or negative delay goes through runOnUiThread, which runs at once when already on the
    // UI thread.
    if (delayMillis <= 0) {
        this.runOnUiThread(ActionRunnable(action))
    } else {
        this.window.decorView.rootView.postDelayed(ActionRunnable(action), delayMillis)
    }
}
val Activity.contentView: FrameLayout? get() = this.window?.decorView?.findViewById(android.R.id.content)
