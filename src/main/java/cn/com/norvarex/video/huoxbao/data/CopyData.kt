/*
 * Stores one record as a Room row in copy_write_data, flattening each @Embedded part into that
 * row's columns, with any given prefix put before each of that part's column names. Withdraw and
 * shareText are @Ignore, so they are never stored, and Gson fills shareText from the JSON key
 * share_text.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
@Entity(tableName = CopyData.TABLE_NAME)
data class CopyData(
        @PrimaryKey var id: Int?,
        @Embedded var invite: Invite?,
        @Embedded var watch: Watch?,
        @Embedded(prefix = "task_") var task: Task?,
        @Embedded var exchange: Exchange?,
        @Ignore val withdraw: Withdraw?,
        @Embedded var shoutudetail: Shoutudetail?,
        @Embedded(prefix = "share_") var share: Share?,
        @Embedded(prefix = "user_") var user: User?,
        @Embedded(prefix = "share_task_") var shareTask: ShareTask?,
        @Embedded(prefix = "share_invite_") var shareInvite: ShareInvite?,
        @Ignore @SerializedName(value = "share_text")var shareText: ShareText?
) {
    /**
     * Gives Room a constructor without the ignored parameters; id starts at 0 and every part
     * starts at null.
     */
    constructor() : this(0, null, null, null, null, null, null, null, null, null, null, null)

    companion object {
        const val TABLE_NAME = "copy_write_data"
    }
}
