/*
 * Callbacks a growth-record screen receives: a first income page with its totals, then further
 * income rows.
 */
package cn.com.norvarex.video.huoxbao.tree

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.Income

interface IGrowthRecordView : Ui {
    fun setCoinList(data: Income.Data?)

    fun addCoinList(list: List<Income.CashList>?)
}
