/*
 * Fetches the watch-reward configuration and claims a per-video reward over HTTP, publishing
 * results through two LiveData fields. getWatchRewards posts null first, then on success copies a
 * positive watch time into the player's reward countdown on the UI thread and posts the
 * configuration. askWatchReward posts null, then posts the granted coin and calls getWatchRewards
 * again. When the server marks rewards as not continuing, it stores an end flag in shared
 * preferences.
 */
package cn.com.norvarex.video.huoxbao.home.model

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import cn.com.taldavia.common.request.HttpRequests
import cn.com.taldavia.common.util.SpUtils
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoPlayerProvider
import cn.com.norvarex.video.huoxbao.data.RewardData
import cn.com.norvarex.video.huoxbao.data.WatchReward
import cn.com.norvarex.video.huoxbao.data.WatchRewardData
import cn.com.norvarex.video.huoxbao.provider.http
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class WatchRewardViewModel : ViewModel() {

    /**
     * Null is posted before each fetch, so observers must read null as loading or cleared rather
     * than as configuration.
     */
    val mLiveData: MutableLiveData<WatchRewardData> = MutableLiveData()
    /**
     * Holds the coin amount from the latest claim, or null while a claim is pending.
     */
    val mRewardLiveData : MutableLiveData<Int> = MutableLiveData()

    fun getWatchRewards() {
        mLiveData.postValue(null)
        http<WatchReward> {
            clazz = WatchReward::class.java
            val header = mutableMapOf("Authorization" to "Bearer ${NorvarexApp.getUserToken()}")
            val params = mutableMapOf<String,String>()
            val request = HttpRequests.create("https://api.example/api/v2/rewards/3001", header, params)
            request.setShouldCache(true)
            this.request = request
            finish = {
                it?.apply {
                    data?.apply {
                        condition?.watchSecond?.let {
                            // Only a positive watch time replaces the countdown, so a value of 0
                            // or null keeps the previous countdown.
                            if (it > 0){
                                launch(UI) {
                                    ProxyVideoPlayerProvider.RewardHandler.mCountDownTimes = it
                                }
                            }
                        }
                        // Posted after the countdown so observers read the server's watch time.
                        mLiveData.postValue(this)
                    }
                }
            }
        }
    }

    /**
     * 请求观看视频的奖励
     */
    fun askWatchReward(videoId: String) {
        // An empty id sends no request and leaves mRewardLiveData unchanged.
        if (videoId.isEmpty())
            return
        mRewardLiveData.postValue(null)
        http<RewardData> {
            clazz = RewardData::class.java
            val url = String.format("https://api.example/api/v2/common/reward/%s", "3001")
            val headers = mutableMapOf("Authorization" to "Bearer ${NorvarexApp.getUserToken()}")
            val params = mutableMapOf("video_id" to videoId)
            val request = HttpRequests.create(url,headers,params)
            request.setShouldCache(true)
            finish = {
                it?.data?.apply {
                    mRewardLiveData.postValue(coin)
                    //请求成功,重新请求奖励配置
                    getWatchRewards()
                    // The name is backtick-quoted because continue is a Kotlin keyword.
                    if (!`continue`) {
                        // 标记奖励已结束
                        launch(UI) {
                            SpUtils.putBoolean(NorvarexApp.mApplication, "xhb_sp_file", "reward_has_end", true)
                        }
                    }
                }
            }
            this.request = request
        }

    }


}
