/*
 * Builds HTTP requests for a video backend and returns a new MutableLiveData from each call. Each
 * call configures the http builder with a response class, a request that usually carries a bearer
 * token, and callbacks. Those callbacks post Resource states with postValue, so they may run off
 * the main thread. The only shared state is mOnlyCollect, which changes how loadVideoList builds
 * its query, so it must be set before that call. Callers see results only by observing the
 * returned LiveData.
 */
package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.HttpRequests
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.ChannelData
import cn.com.norvarex.video.huoxbao.data.ChannelTag
import cn.com.norvarex.video.huoxbao.data.CoinRewardStatData
import cn.com.norvarex.video.huoxbao.data.RewardData
import cn.com.norvarex.video.huoxbao.data.RewardDetail
import cn.com.norvarex.video.huoxbao.data.ShareDetail
import cn.com.norvarex.video.huoxbao.data.VideoData
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.data.VideoLike
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http

class VideoRepo {

    /*
     *频道列表数据仓库
     */
    fun loadChannelList(): MutableLiveData<Resource<List<ChannelData>>> {
        val liveData: MutableLiveData<Resource<List<ChannelData>>> = MutableLiveData()
        // Loading is posted when the request starts. On finish, success is posted with the list,
        // which is null if the entity, its data or the list is missing.
        http<ChannelTag> {
            clazz = ChannelTag::class.java
            request = HttpRequests.create("https://api.media.example/api/v2/homepage/channels").apply {
                setShowLoading(true)
            }
            finish = { entity ->
                liveData.postValue(Resource.success(entity?.data?.list))
            }
            startRequest = {
                liveData.postValue(Resource.loading())
            }
        }
        return liveData
    }

    /**
     * Volatile so a write from another thread is seen by the thread building the next query. When
     * true, loadVideoList sends only_colleted and ignores channelId and videoId.
     */
    @Volatile
    var mOnlyCollect: Boolean = false

    /*
     *视频列表数据仓库
     */
    fun loadVideoList(
            lastId: String,
            channelId: String = "",
            videoId: String = ""
    ): MutableLiveData<Resource<List<VideoDataListItem>>> {
        val liveData: MutableLiveData<Resource<List<VideoDataListItem>>> = MutableLiveData()
        // Page size is fixed at 10. last_id is added only for a non-empty lastId, so passing ""
        // requests the first page.
        val params: MutableMap<String, String> = mutableMapOf(Pair("page_size", "10"))
        if (lastId.isNotEmpty()) {
            params["last_id"] = lastId
        }
        // The collected filter takes precedence over the others. For example, mOnlyCollect true
        // with channelId "5" sends page_size=10 and only_colleted=true, but no channel_id.
        if (mOnlyCollect){
            params["only_colleted"] = mOnlyCollect.toString()
        }else{
            if (channelId.isNotEmpty()) {
                params["channel_id"] = channelId
            }
            if (videoId.isNotEmpty()) {
                params["related_id"] = videoId
            }
        }
        http<VideoData> {
            clazz = VideoData::class.java
            request = HttpRequests.create(
                    "https://api.media.example/api/v2/videos",
                    mutableMapOf(Pair("Authorization", "Bearer ${NorvarexApp.userToken}"))
                    , params
            ).apply {
                setShowLoading(true)
            }
            // The next-page cursor is the last item's id as a string. A null or empty list gives
            // "", and passing that back as lastId requests the first page again.
            finish = { entity ->
                val list = entity?.data?.list
                val lastItem = if (list != null && list.isNotEmpty()) list.last().id.toString() else ""
                liveData.postValue(Resource.success(list, lastItem))
            }
            startRequest = {
                liveData.postValue(Resource.loading())
            }
            // Unlike loadChannelList, this request posts an error state when its error callback
            // runs.
            error = {
                liveData.postValue(Resource.error())
            }

        }
        return liveData
    }

    /**
     * 视频点赞
     */
    fun videoPraise(id: String): MutableLiveData<Resource<Boolean>> {
        val liveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()
        http<VideoLike> {
            clazz = VideoLike::class.java
            // The id is formatted straight into the URL path, and the request is sent with an
            // empty parameter map.
            request = HttpRequests.create(
                    String.format("https://api.media.example/api/v2/video/%s/like", id),
                    mutableMapOf(Pair("Authorization", "Bearer ${NorvarexApp.userToken}")),
                    mutableMapOf()
            )
            finish = { entity ->
                liveData.postValue(Resource.success(entity?.data))
            }
        }
        return liveData
    }

    /**
     * 视频分享获取金币 大于0有效
     */
    fun videoShare(id: String): MutableLiveData<Resource<Int>> {
        val liveData: MutableLiveData<Resource<Int>> = MutableLiveData()
        // The request is made only when userToken is non-null and non-empty. Otherwise nothing is
        // sent and the returned LiveData never receives a value.
        NorvarexApp.userToken?.takeIf { it.isNotEmpty() }?.run { mutableMapOf(Pair("Authorization", String.format("Bearer %s",this))) }?.let {
            http<ShareDetail> {
                clazz = ShareDetail::class.java
                request = HttpRequests.create(
                        String.format("https://api.media.example/api/v2/video/%s/share", id),
                           it,
                        mutableMapOf()
                )
                // Success is posted only when coin is above 0, so a zero or missing coin posts
                // nothing. Independently, continue == false stores share_reward_has_end = true in
                // the preferences file, which can happen in the same response as a success post.
                finish = { entity ->
                    entity?.data?.coin?.takeIf {
                        it > 0
                    }?.let {
                        liveData.postValue(Resource.success(it)) }
                    entity?.data?.`continue`?.takeIf { !it }?.let {
                        SpUtils.putBoolean(NorvarexApp.mApplication, "xhb_sp_file", "share_reward_has_end", true)
                    }

                }
            }
        }
        return liveData
    }

    /**
     * 新人红包数据
     */
    fun getRedPackForGreenHand(): MutableLiveData<Resource<RewardDetail>> {
        val liveData: MutableLiveData<Resource<RewardDetail>> = MutableLiveData()
        http<RewardData> {
            clazz = RewardData::class.java
            // Uses the same reward id as queryRedPackForGreenHand, so both methods address one
            // reward.
            request = HttpRequests.create(
                    String.format("https://api.media.example/api/v2/common/reward/%s", "10006"),
                    mutableMapOf(Pair("Authorization", "Bearer ${NorvarexApp.userToken}")),
                    mutableMapOf()
            )
            finish = { entity ->
                entity?.data?.let {
                    // Success carries the RewardDetail plus its coin as the string extra. Null
                    // data posts nothing.
                    liveData.postValue(Resource.success(it,it.coin.toString()))
                }

            }
            // An error state is posted only when the callback's argument is null. A non-null
            // argument leaves the LiveData without a new value.
            error= {
                if (it == null) {
                    liveData.postValue(Resource.error())
                }
            }
        }
        return liveData
    }

    /**
     * 查询新人红包状态
     */
    fun queryRedPackForGreenHand(): MutableLiveData<Resource<Boolean>> {
        val liveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()
        http<CoinRewardStatData> {
            clazz = CoinRewardStatData::class.java
            request = HttpRequests.create(
                    String.format("https://api.media.example/api/v2/common/reward/%s/info", "10006"),
                    mutableMapOf(Pair("Authorization", "Bearer ${NorvarexApp.userToken}")),
                    mutableMapOf()
            )
            // The success value is the continue flag, which may be null when data is missing.
            finish = { entity ->
                liveData.postValue(Resource.success(entity?.data?.`continue`))
            }
            // Uses the same null-only error rule as getRedPackForGreenHand.
            error= {
                if (it == null) {
                    liveData.postValue(Resource.error())
                }
            }
        }
        return liveData
    }
}
