package cn.com.norvarex.video.huoxbao.util.widget

import android.content.Context
import android.support.v7.widget.RecyclerView

/**
 * The context of the row's view.
 */
fun RecyclerView.ViewHolder.context(): Context = itemView.context
