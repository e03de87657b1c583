/*
 * Gson model of a server reply with a status, a message and an optional payload, which holds
 * reward points, sign-in progress, followers, a task list and bonus settings. Snake_case JSON keys
 * reach camelCase properties through @SerializedName, and unannotated fields match by their own
 * names. @Keep stops the shrinker from renaming or removing these classes, which reflection-based
 * mapping relies on.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * status and message are typed non-null, but Gson sets fields by reflection and does not enforce
 * Kotlin nullability, so a reply missing these keys can still leave them null.
 */
@Keep
data class HealthyTreeData(val status: Int, val message: String, val data: HealthyTreeDetailData?) {

    /**
     * Every property is nullable, so a missing JSON key yields null and callers must check each
     * one; bonusConfig reads the key exactly as spelled, "bouns_config".
     */
    @Keep
    data class HealthyTreeDetailData(
            @SerializedName("reward_points")
            val rewardPoints: Int?,
            @SerializedName("sign_info")
            val signInfo: SignInfoData?,
            @SerializedName("follower_count")
            val followerCount: Int?,
            val followers: List<FollowsData>?,
            @SerializedName("task_list")
            val taskList: List<TaskListData>?,
            @SerializedName("bouns_config")
            val bonusConfig: BonusData?
    ) {

        /**
         * `continue` needs backticks because it is a Kotlin keyword, and Gson still matches it to
         * the JSON key "continue" by field name.
         */
        @Keep
        data class SignInfoData(
                val `continue`: Boolean?,
                val info: SignDaysData?,
                val levels: List<String>?
        ) {

            @Keep
            data class SignDaysData(
                    val days: Int?
            )
        }

        @Keep
        data class TaskListData(
                val id: Int?,
                val name: String?,
                val title: String?,
                val `continue`: Boolean?,
                val subhead: String?,
                val uri: String?
        )

        @Keep
        data class FollowsData(
                val id: Int?,
                val nickname: String?,
                val avatar: String?,
                val time: Long?,
                val coin: String?
        )

        /**
         * Property names differ from their keys here, for example "watch_video_condition" fills
         * videoGap, so a key change means editing the annotation, not the property.
         */
        @Keep
        data class BonusData(
                @SerializedName("invite")
                val inviteReward: Int?,
                @SerializedName("invite_day_limit")
                val inviteDayLimit: Int?,
                @SerializedName("watch_video_condition")
                val videoGap: Int?,
                @SerializedName("watch_video")
                val videoReward: Int?,
                @SerializedName("watch_video_day_limit")
                val videoDayLimit: Int?,
                @SerializedName("share_video")
                val shareReward: Int?
        )

    }
}
