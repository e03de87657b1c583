/*
 * Update details that Gson fills from JSON under the serialized names. The class is Parcelable so
 * it can be passed between Android components.
 */
package cn.com.norvarex.video.huoxbao.update.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UpdateAvailableModel(
        @SerializedName("build") val build: Int,
        @SerializedName("currentVersion") val version: String?,
        @SerializedName("downloadUrl") val url: String?,
        @SerializedName("forceUpdate") val forceUpdate: Boolean,
        @SerializedName("versionDescription") val desc: String?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(build)
            writeString(version)
            writeString(url)
            // The boolean is written as an int, 1 or 0, and any non-zero value reads back as true.
            writeInt((if (forceUpdate) 1 else 0))
            writeString(desc)
        }
    }

    companion object CREATOR : Parcelable.Creator<UpdateAvailableModel> {
        override fun createFromParcel(parcel: Parcel): UpdateAvailableModel = with(parcel) {
            // Reads must follow the write order: build, version, url, forceUpdate, desc. Changing
            // one side alone shifts every field that follows.
            UpdateAvailableModel(readInt(), readString(), readString(), readInt() != 0, readString())
        }

        override fun newArray(size: Int): Array<UpdateAvailableModel?> = arrayOfNulls(size)
    }
}
