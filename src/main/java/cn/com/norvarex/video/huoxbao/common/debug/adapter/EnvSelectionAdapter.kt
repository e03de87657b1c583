/*
 * Backs a list of environment choices for a dialog. The title and state arrays are paired by index
 * into EnvSelection items, which are filtered once at construction. Each row is a CheckedTextView
 * that is checked when its environment equals NetworkConfig.getEnvironment().
 * getEnvironment(position) maps a chosen row back to its StatusType. The two arrays must keep the
 * same length and order, since a state is looked up by its title's index.
 */
package cn.com.norvarex.video.huoxbao.common.debug.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

import cn.com.taldavia.common.config.NetworkConfig
import cn.com.norvarex.video.huoxbao.util.common.fromDp

class EnvSelectionAdapter : BaseAdapter() {

    companion object {

        val SELECTIONS_TITLE = arrayOf("生产环境", "测试环境", "开发环境")
        val SELECTIONS_STATE = arrayOf(NetworkConfig.StatusType.RELEASE,
                NetworkConfig.StatusType.PREVIEW,
                NetworkConfig.StatusType.DEBUG)
    }

    /**
     * Built once: each title is paired with SELECTIONS_STATE at the same index, and titles
     * containing the substring are skipped. With the current arrays only index 0 (RELEASE) and
     * index 1 (PREVIEW) remain, so getCount() returns 2.
     */
    private val source = ArrayList<EnvSelection>().apply {
        SELECTIONS_TITLE
                .forEachIndexed { index, s ->
                    // 过滤掉开发环境
                    if (!s.contains("开发")) {
                        add(EnvSelection(s, SELECTIONS_STATE[index]))
                    }
                }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val realConvertView =
                if (null == convertView) {

                    CheckedTextView(parent.context).apply {

                        // A new row gets the text1 id so that the findViewById below works the
                        // same way for new and recycled rows.
                        id = android.R.id.text1

                        textSize = 16f

                        context.apply {
                            // Both values come from fromDp on the context: fromDp(16f) for left
                            // and right padding, and fromDp(8f) for top and bottom.
                            arrayOf(fromDp(16f), fromDp(8f)).let {
                                setPadding(it[0], it[1], it[0], it[1])
                            }
                        }
                    }
                } else convertView

        val check = realConvertView.findViewById<CheckedTextView>(android.R.id.text1)

        val item = this.source[position]

        check.run {
            text = item.title
            // The checked state and colour are recomputed on every bind, so a recycled row never
            // keeps the previous row's check.
            val checked = item.env == NetworkConfig.getEnvironment()
            isChecked = checked
            setTextColor(if (checked) Color.DKGRAY else Color.GRAY)
        }

        return realConvertView
    }

    override fun getItem(position: Int): Any {
        return this.source[position]
    }

    fun getEnvironment(position: Int): NetworkConfig.StatusType? {
        // The as? cast gives null instead of throwing if the item is not an EnvSelection; an
        // out-of-range position still throws from the list.
        return (getItem(position) as? EnvSelection)
                ?.env
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return this.source.size
    }
}
