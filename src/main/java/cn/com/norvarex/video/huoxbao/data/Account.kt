/*
 * Room entity for the account table, keyed by accountId, holding a token and an optional username.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

@Keep
@Entity(tableName = "account")
data class Account (@PrimaryKey var accountId: Int, var token: String, var username: String?)
