package cn.com.norvarex.video.huoxbao.common.view.widget.helper

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import java.util.PriorityQueue

/**
 * Shows posted dialogs one at a time, the highest priority first. An action whose name is already
 * waiting or showing is dropped. When a block returns a showing dialog, the next action runs after
 * it is dismissed (the poster takes the dialog's dismiss listener); otherwise the next one runs
 * right after the block. Use on the main thread.
 */
class DialogPoster {

    private class Entry(val action: PostAction<*>, val show: () -> Dialog?) : Comparable<Entry> {
        override fun compareTo(other: Entry): Int = action.compareTo(other.action)
    }

    private val mQueue = PriorityQueue<Entry>()
    private var mCurrent: Entry? = null
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The block builds and shows the dialog and returns it.
     */
    fun post(action: String, @PostPriority priority: Int = 0, block: () -> Dialog?) {
        enqueue(Entry(PostAction<Dialog>(action, priority), block))
    }

    /**
     * The block shows its dialog itself; the poster cannot wait for it, so the next action may
     * run as soon as the block returns. action.delayed postpones the block.
     */
    fun post(action: PostAction<Dialog>, block: () -> Unit) {
        enqueue(Entry(action) {
            block()
            null
        })
    }

    private fun enqueue(entry: Entry) {
        if (mCurrent?.action == entry.action || mQueue.any { it.action == entry.action }) return
        mQueue.add(entry)
        next()
    }

    private fun next() {
        if (mCurrent != null) return
        val entry = mQueue.poll() ?: return
        mCurrent = entry
        entry.action.start()
        if (entry.action.delayed > 0) {
            mHandler.postDelayed({ run(entry) }, entry.action.delayed)
        } else {
            run(entry)
        }
    }

    private fun run(entry: Entry) {
        var dialog: Dialog? = null
        try {
            dialog = entry.show()
        } finally {
            if (dialog != null && dialog.isShowing) {
                dialog.setOnDismissListener { finish(entry) }
            } else {
                finish(entry)
            }
        }
    }

    private fun finish(entry: Entry) {
        entry.action.end()
        if (mCurrent === entry) {
            mCurrent = null
            next()
        }
    }
}
