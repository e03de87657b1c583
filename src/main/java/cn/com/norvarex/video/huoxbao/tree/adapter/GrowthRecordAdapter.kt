/*
 * Binds income cash records into list rows, delegating the field filling to GrowthRecordViewHolder
 * and hiding the divider under the last row.
 */
package cn.com.norvarex.video.huoxbao.tree.adapter

import android.view.View
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonAdapter
import cn.com.norvarex.video.huoxbao.data.Income

class GrowthRecordAdapter : CommonAdapter<Income.CashList, GrowthRecordViewHolder>(R.layout.item_growth_record) {
    override fun convert(holder: GrowthRecordViewHolder, data: Income.CashList?) {
        // Reset to visible first, because a recycled holder may still be INVISIBLE from an earlier
        // binding as the last row.
        holder.divider?.visibility = View.VISIBLE
        if (holder.adapterPosition == itemCount - 1) {
            holder.divider?.visibility = View.INVISIBLE
        }
        data?.apply {
            holder.bindData(data)
        }

    }
}
