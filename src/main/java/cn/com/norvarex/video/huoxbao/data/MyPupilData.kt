/*
 * Models a status code with an optional payload of summary counts and follower entries; data, info
 * and followers may each be null, so readers must check every level.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class MyPupilData(val status: Int, val data: Data?){
    @Keep
    data class Data(val info: Info?, val followers: List<Followers>?){

        @Keep
        data class Followers(val id: Int,
                             val nickname: String?,
                             val time: String?,
                             val coin: Int,
                             val avatar: String?)
        @Keep
        data class Info(val count: Int, val yesterday: Int, val total_coin: Int)
    }
}
