/*
 * Holds the views of one growth-record row and fills them from an Income.CashList: the record
 * name, the total with a plus sign inserted into a string-resource format, and the creation time
 * split into a date part and a clock part.
 */
package cn.com.norvarex.video.huoxbao.tree.adapter

import android.view.View
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonViewHolder
import cn.com.norvarex.video.huoxbao.data.Income
import cn.com.norvarex.video.huoxbao.util.StringUtils
import cn.com.norvarex.video.huoxbao.util.widget.context
import kotlinx.android.extensions.LayoutContainer

class GrowthRecordViewHolder(override val containerView: View) : CommonViewHolder(containerView), LayoutContainer {
    /**
     * Each view is looked up once when the holder is built and may be null, so every later use
     * goes through a safe call.
     */
    val tv_date: TextView? = getView(R.id.tv_date) as TextView?
    val tv_time: TextView? = getView(R.id.tv_time) as TextView?
    val tv_reward_name: TextView? = getView(R.id.tv_reward_name) as TextView?
    val tv_sunlight: TextView? = getView(R.id.tv_sunlight) as TextView?
    val divider: View? = getView(R.id.divider)

    fun bindData(data: Income.CashList) {
        tv_reward_name?.apply {
            text = data.name
        }

        tv_sunlight?.apply {
            val formatStr = context().getString(R.string.sunlight_amount)
            // The plus sign is added before formatting, so a total of 5 is passed to the format as
            // "+5".
            text = String.format(formatStr, "+" + data.total)
        }

        tv_date?.apply {
            text = StringUtils.formatData(data.createTime, "MM.dd")
        }

        tv_time?.apply {
            text = StringUtils.formatData(data.createTime, "HH:mm:ss")
        }

    }

}
