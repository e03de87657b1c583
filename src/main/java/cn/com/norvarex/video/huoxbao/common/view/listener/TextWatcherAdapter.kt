/*
 * Gives every TextWatcher callback an empty default body, so an implementer overrides only the
 * callbacks it needs and the rest do nothing.
 */
package cn.com.norvarex.video.huoxbao.common.view.listener

import android.text.Editable
import android.text.TextWatcher

interface TextWatcherAdapter : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int,
                                   count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int,
                               before: Int, count: Int) {
    }
}
