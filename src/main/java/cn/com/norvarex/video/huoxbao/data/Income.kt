/*
 * Gson-mapped response with coin and cash totals, plus an optional list of cash records.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Income(
    val data: Data?,
    val status: Int
) {
    /**
     * Keys coin_total and cash_total map to coins and funds through SerializedName.
     */
    @Keep
    data class Data(
        @SerializedName("coin_total") val coins: Int,
        @SerializedName("cash_total") val funds: Int,
        val list: List<CashList>?
    )

    @Keep
    data class CashList(
        @SerializedName("created_at") val createTime: Long,
        val id: Int,
        val total: Int,
        val name: String?
    )
}
