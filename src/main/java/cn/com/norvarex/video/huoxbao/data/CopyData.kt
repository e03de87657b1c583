package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only shareText reads a differently named JSON key.
 */
@Keep
data class CopyData(
        var id: Int?,
        var invite: Invite?,
        var watch: Watch?,
        var task: Task?,
        var exchange: Exchange?,
        val withdraw: Withdraw?,
        var shoutudetail: Shoutudetail?,
        var share: Share?,
        var user: User?,
        var shareTask: ShareTask?,
        var shareInvite: ShareInvite?,
        @SerializedName(value = "share_text")var shareText: ShareText?
) {
    /**
     * No-arg form: id starts at 0 rather than null, and every section starts null.
     */
    constructor() : this(0, null, null, null, null, null, null, null, null, null, null, null)
}
