/*
 * Shows a centered confirm dialog on a transparent background and, on confirm, runs a cache clean
 * through a CleanModel that reports back via the callback. The helper keeps the dialog and the
 * model between calls. Callers can poll isCleaning while the work runs, and call onDestroy to
 * dismiss the dialog and release the model.
 */
package cn.com.norvarex.video.huoxbao.util

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.model.CleanModel

class CleanHelper(val context: Context, private val cleanCallback: () -> Unit = {}) {

    private var dialog: AlertDialog? = null
    private var cleanModel: CleanModel? = null

    fun show() {
        // Cancels any earlier dialog so that repeated calls leave only one on screen.
        dialog?.cancel()
        dialog = AlertDialog.Builder(context).create()
        dialog?.apply {
            show()

            window.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.CENTER)
                setContentView(R.layout.dialog_clean)
                findViewById<TextView>(R.id.clearCacheBtn).onClick {
                    // The model is created on the first confirm only, so later confirms restart
                    // the same instance.
                    if (cleanModel == null) cleanModel = CleanModel(cleanCallback)
                    cleanModel?.start()
                    dialog?.dismiss()
                }
                findViewById<TextView>(R.id.cancelBtn).onClick {
                    dialog?.dismiss()
                }
            }
        }
    }

    // This is false until a first confirm has created the model.
    fun isCleaning(): Boolean = cleanModel?.isHandling ?: false

    fun onDestroy() {
        dialog?.dismiss()
        cleanModel?.onDestroy()
    }

}
