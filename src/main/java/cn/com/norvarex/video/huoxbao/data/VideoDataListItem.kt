/*
 * Holds one video list entry, parsed from JSON, where Gson maps is_collected, is_online and author
 * onto the annotated fields, and passed between Android components as a Parcelable. The type field
 * also serves as the adapter's multi-item view type, and the secondary constructor builds a
 * banner-style entry that carries only a type and a banner URL. Equality and hashing use only id.
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package cn.com.norvarex.video.huoxbao.data

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Describe: 视频
 */
@Keep
data class VideoDataListItem(
        val id: Int,
        var title: String?,
        var description: String?,
        var created_at: String?,
        var url: String?,
        var preview: String?,
        var avatar: String?,
        var like: String,
        var share: Int,
        var hasLike: Boolean,
        @SerializedName("is_collected")
        var isCollected: Boolean,
        @SerializedName("is_online")
        var isOnline: Boolean,
        var weight: Int,

        var bannerUrl: String?,
        var type: Int = 0,
        @SerializedName("author")
        var nickname: String?
) : Parcelable, MultiItemEntity {

    /**
     * Every entry built this way gets id 0, so all such entries are equal to each other and to any
     * other item with id 0; isOnline defaults to true.
     */
    constructor(type: Int, bannerUrl: String?) : this(0, "", "", "", "", "", "", "", 0, false, false, true, 0, bannerUrl, type, "")

    // Items are identified by id only
    override fun equals(other: Any?): Boolean {
        // Null and other types give false, and mutable fields such as hasLike never affect the
        // result, so list lookups still match an item after it changes.
        return if (other != null) {
            other is VideoDataListItem && other.id == id
        } else false
    }

    /**
     * Hashing only id keeps this consistent with equals; for example, id 42 always hashes to 42,
     * whatever the title is.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Parsed items report 0 unless the JSON supplies a type value.
     */
    override fun getItemType(): Int {
        return type
    }

    override fun toString(): String {
        return "VideoDataListItem(id=$id, title=$title, description=$description, created_at=$created_at, url=$url, preview=$preview, avatar=$avatar, like=$like, share=$share, hasLike=$hasLike, isCollected=$isCollected, isOnline=$isOnline, weight=$weight, bannerUrl=$bannerUrl, type=$type, nickname=$nickname)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Parcel stores no field names, so this order is the format. Booleans go out as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(created_at)
        parcel.writeString(url)
        parcel.writeString(preview)
        parcel.writeString(avatar)
        parcel.writeString(like)
        parcel.writeInt(share)
        parcel.writeInt(if (hasLike) 1 else 0)
        parcel.writeInt(if (isCollected) 1 else 0)
        parcel.writeInt(if (isOnline) 1 else 0)
        parcel.writeInt(weight)
        parcel.writeString(bannerUrl)
        parcel.writeInt(type)
        parcel.writeString(nickname)
    }

    companion object CREATOR : Parcelable.Creator<VideoDataListItem> {
        override fun createFromParcel(parcel: Parcel): VideoDataListItem {
            // Each read must mirror the write order in writeToParcel. Any nonzero int becomes
            // true.
            return VideoDataListItem(
                    id = parcel.readInt(),
                    title = parcel.readString(),
                    description = parcel.readString(),
                    created_at = parcel.readString(),
                    url = parcel.readString(),
                    preview = parcel.readString(),
                    avatar = parcel.readString(),
                    like = parcel.readString(),
                    share = parcel.readInt(),
                    hasLike =  parcel.readInt()!=0,
                    isCollected =  parcel.readInt()!=0,
                    isOnline =  parcel.readInt()!=0,
                    weight = parcel.readInt(),
                    bannerUrl = parcel.readString(),
                    type = parcel.readInt(),
                    nickname = parcel.readString()
            )
        }

        /**
         * Used when the platform needs a typed array to fill with unparcelled items.
         */
        override fun newArray(size: Int): Array<VideoDataListItem?> {
            return arrayOfNulls(size)
        }
    }

}
