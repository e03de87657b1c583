/*
 * Room row mapping a payment type to an optional account; type is the primary key, so each type
 * appears at most once.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

@Keep
@Entity(tableName = Payments.TABLE_NAME)
data class Payments(@PrimaryKey var type: String, var account: String?) {
    companion object {
        const val TABLE_NAME = "payments"
    }
}
