/*
 * A base for AppCompat dialogs that fixes the setup order in onCreate: drop the title, inflate the
 * subclass layout, let the subclass adjust the window, then call initDialog. The platform dismiss
 * listener is taken over once in the constructor. It fans out to a list, so several parties can
 * observe the same dismissal without replacing each other.
 */
package cn.com.norvarex.video.huoxbao.common.view.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatDialog
import android.view.Window
import kotlin.Deprecated
import kotlin.ReplaceWith

abstract class PackDialog : AppCompatDialog {

    private val dismissCallbacks: ArrayList<DialogInterface.OnDismissListener> = ArrayList()

    /**
     * A theme of 0 lets AppCompatDialog resolve the default dialog theme from the context.
     */
    constructor(context: Context) : this(context, 0)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        // 分发给所有已注册的关闭监听，之后清空
        super.setOnDismissListener { dialog: DialogInterface? ->
            // A copy is run, so a callback can register again for the next dismissal.
            dismissCallbacks.toList().also { dismissCallbacks.clear() }.forEach {
                it.onDismiss(dialog)
            }
        }
    }

    @LayoutRes
    abstract fun layoutRes(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        val layout = layoutRes()
        // A layoutRes of 0 skips inflation and leaves setting the content to the subclass.
        if (layout != 0) {
            setContentView(layout)
        }
        window?.let {
            // This runs after setContentView, so window changes made here apply to the inflated
            // layout.
            onConfigWindow(it)
        }
        initDialog(savedInstanceState)
    }

    open fun onConfigWindow(window: Window) {}

    abstract fun initDialog(savedInstanceState: Bundle?)

    @Deprecated(message = "Use addOnDismissListener replaced.", replaceWith = ReplaceWith("addOnDismissListener", "DialogInterface.OnDismissListener"))
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        listener?.also {
            if (!dismissCallbacks.contains(it)) {
                dismissCallbacks.add(it)
            }
        }
    }

    fun addOnDismissListener(listener: (DialogInterface) -> Unit) {
        // Each call wraps the lambda in a new object, so the duplicate check never matches. Adding
        // the same lambda twice makes it run twice.
        addOnDismissListener(DialogInterface.OnDismissListener { di ->
            listener.invoke(di)
        })
    }

    fun addOnDismissListener(listener: DialogInterface.OnDismissListener) {
        // Equality decides duplicates, so registering the same listener instance twice still runs
        // it once per dismissal.
        if (!dismissCallbacks.contains(listener)) {
            dismissCallbacks.add(listener)
        }
    }
}
