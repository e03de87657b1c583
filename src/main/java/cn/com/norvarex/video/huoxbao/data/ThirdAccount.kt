/*
 * Defines the Room table third_account, keyed by type, so each type holds at most one account row.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

@Keep
@Entity(tableName = ThirdAccount.TABLE_NAME)
data class ThirdAccount(
        @PrimaryKey
        var type: String,
        var account: String?
) {
    companion object {
        const val TABLE_NAME = "third_account"
    }
}
