/*
 * Tracks, for each watched EditText, whether it holds text, and after each edit tells block
 * whether every tracked field is non-empty. Every call shares one weak map.
 */
@file:JvmName("EditTextWatchKt")

package cn.com.norvarex.video.huoxbao.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 监听edittext的文本输入; the fields are held weakly, so a closed screen's fields can go.
 */
private val mViews = java.util.WeakHashMap<EditText, Boolean>()

fun addTextWatcher(vararg view: EditText, block: (isActive: Boolean) -> Unit) {
    for (i in view) {
        // Each field starts as false even if it already holds text, so it counts as filled only
        // after an edit.
        mViews.put(i, false)
        i.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                mViews.put(i, s?.toString()?.run {
                    length > 0
                } ?: false)
                // Returns true only when no entry is false. Fields registered by other calls count
                // too.
                block(mViews.run {
                    var flag = true
                    for (entry in entries) {
                        if (!entry.value) {
                            flag = false
                            break
                        }
                    }
                    flag
                })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
