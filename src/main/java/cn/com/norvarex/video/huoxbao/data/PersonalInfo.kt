/*
 * Holds a user's profile, built from JSON by Gson and stored by Room as one row per id in the
 * personal table. SerializedName maps server keys onto differently named fields, such as
 * reward_points onto treeHeight. The two Ignore lists are read from JSON but never stored.
 */
package cn.com.norvarex.video.huoxbao.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 个人信息
 */
@Keep
@Entity(tableName = PersonalInfo.TABLE_NAME)
data class PersonalInfo(
    @PrimaryKey
    var id: Int,
    @SerializedName("avatar")
    @ColumnInfo(name = "avatar")
    var headImgUrl:String?,
    var phone:String?,
    var nickname: String?,
    var mail: String?,
    var gender: String?,
    var coin: String?,
    var cash: String?,
    @SerializedName("friend_count")
    var friendCount: String?,
    @SerializedName("reward_points")
    var treeHeight: String?,
    @SerializedName("collected_count")
    var collectedCount: String?,
    @Ignore
    var payments: List<Payments>?,
    @Ignore
    @SerializedName("oauth_account")
    var thirdAccounts: List<ThirdAccount>?
) {
    /**
     * Constructor without the Ignore parameters for Room to build rows with; id starts at 0 and
     * every other field is null.
     */
    constructor() : this(0, null, null, null, null, null, null, null, null, null, null, null, null)

    companion object {
        const val TABLE_NAME = "personal"
    }
}
