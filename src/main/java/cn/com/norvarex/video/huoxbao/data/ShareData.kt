/*
 * Carries the content of a share (id, texts, invite code and a path template) and lets it pass
 * between Android components as a Parcelable. writeToParcel and CREATOR write and read the same
 * seven fields in one fixed order, and clone builds a separate instance.
 */
package cn.com.norvarex.video.huoxbao.data

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

/**
 * sharePath defaults to a template with two %s placeholders, under the query keys id and inviteId.
 */
@Keep
data class ShareData(
        ///分享的id
        val id: Int,
        var title: String?,
        var description: String?,
        var preview: String?,
        var url: String?,
        var inviteCode: String?,
        var sharePath: String = "pages/video?id=%s&inviteId=%s"
) : Parcelable {

    /**
     * The copy keeps the sharePath.
     */
    fun clone(): ShareData {
        // Each nullable text goes through nullToEmpty before the new instance is built, while id
        // and sharePath pass as they are.
        return ShareData(
                id,
                nullToEmpty(title),
                nullToEmpty(description),
                nullToEmpty(preview),
                nullToEmpty(url),
                nullToEmpty(inviteCode),
                sharePath
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // This order must match the reads in createFromParcel: one int, then six strings.
            // Changing one side only shifts every later field.
            writeInt(id)
            writeString(title)
            writeString(description)
            writeString(preview)
            writeString(url)
            writeString(inviteCode)
            writeString(sharePath)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ShareData> = object : Parcelable.Creator<ShareData> {

            override fun createFromParcel(parcel: Parcel): ShareData {
                // sharePath is read back from the parcel, so the default template is used only
                // when a ShareData is built without it.
                return ShareData(
                        parcel.readInt(),
                        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ShareData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
