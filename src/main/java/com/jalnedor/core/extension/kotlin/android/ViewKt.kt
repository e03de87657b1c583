/*
 * View helpers for the soft keyboard, detaching from a parent, enabled state with dimming,
 * visibility and trimmed text.
 */
package com.jalnedor.core.extension.kotlin.android

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/**
 * Returns quietly when no input method manager is found. Showing requests focus first and forces
 * the keyboard both by showSoftInput and by a toggle; hiding also clears focus.
 */
fun View.toggleKeyboard(show: Boolean) {
    val imm = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    if (show) {
        this.requestFocus()
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_FORCED)
    } else {
        imm.hideSoftInputFromWindow(this.windowToken, 0)
        this.clearFocus()
    }
}

/**
 * Returns the former parent, or null when the parent is not a ViewGroup.
 */
inline fun View.removeFromParent(): ViewGroup? = (parent as? ViewGroup)?.apply {
    removeView(this@removeFromParent)
}

inline fun View.setEnabledDimmed(enabled: Boolean): View {
    // Alpha is set only when the enabled state really changes, so calling with the current state
    // keeps any alpha set elsewhere; disabled gives 0.5.
    if (isEnabled != enabled) {
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }
    return this
}

inline fun View.setEnabledAndVisibility(enabled: Boolean) {
    this.isEnabled = enabled
    this.updateVisibility(enabled)
}

inline fun TextView.getTrimmedText(trimmed: Boolean = true): String = with(this.text.toString()) { if (trimmed) { this.trim() } else { this } }

fun View.updateVisibility(visible: Boolean) {
    // Switches only between VISIBLE and INVISIBLE; a GONE view is left as is, so this cannot show
    // it.
    when (this.visibility) {
        View.VISIBLE -> if (!visible) {
            this.visibility = View.INVISIBLE
        }
        View.INVISIBLE -> if (visible) {
            this.visibility = View.VISIBLE
        }
    }
}
