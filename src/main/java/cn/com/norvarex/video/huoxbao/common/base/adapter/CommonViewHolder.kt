/*
 * View holder that caches child views by id so each is looked up with findViewById only once.
 */
package cn.com.norvarex.video.huoxbao.common.base.adapter

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View

open class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    fun <T : View> getView(viewId: Int): T? {
        var view = mViews.get(viewId)
        if (view == null) {
            view = itemView?.findViewById<View>(viewId)
            // Missing ids are not cached, so each call for them searches again; a view of another
            // type comes back as null.
            if (view == null) {
                return null
            }
            mViews.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as? T
    }

    fun setOnClickListener(viewId:Int, listener: View.OnClickListener){
        getView<View>(viewId)?.setOnClickListener(listener)
    }
}
