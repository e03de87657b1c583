/*
 * Builds authenticated requests through the http block and returns a new MutableLiveData each
 * call; the callbacks fill it later with postValue. The Bearer header reads the user token when
 * the request is built. These methods post only success or error, never LOADING.
 */
package cn.com.norvarex.video.huoxbao.tree.presenter

import android.arch.lifecycle.MutableLiveData
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.HealthyTreeData
import cn.com.norvarex.video.huoxbao.data.RewardData
import cn.com.norvarex.video.huoxbao.data.RewardDetail
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http
import cn.com.taldavia.common.request.HttpRequests

class TreeRepo {
    /**
     * Returns at once; the value arrives when the request completes.
     */
    fun queryTreeTabDetail(): MutableLiveData<Resource<HealthyTreeData.HealthyTreeDetailData>> {
        val data = MutableLiveData<Resource<HealthyTreeData.HealthyTreeDetailData>>()
        http<HealthyTreeData> {
            clazz = HealthyTreeData::class.java
            val httpRequest = HttpRequests.create("https://tv.service.example/api/v2/homepage/giftpage",
                    mutableMapOf("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken())), linkedMapOf())
            // Caching is turned on here only; the reward request is left uncached.
            httpRequest.setShouldCache(true)
            request = httpRequest
            finish = {
                if(it != null) {
                    data.postValue(Resource.success(it.data))
                }
            }
            // Posted without data, so observers just stop loading.
            error = {
                data.postValue(Resource.error())
            }
        }
        return data
    }

    fun getSignInRewards(): MutableLiveData<Resource<RewardDetail>> {
        val data = MutableLiveData<Resource<RewardDetail>>()
        http<RewardData> {
            clazz = RewardData::class.java
            // The fixed id builds the path, giving ".../reward/2001".
            val id = 2001
            request = HttpRequests.create(String.format("https://tv.service.example/api/v2/common/reward/%s", id),
                    mutableMapOf("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken())), linkedMapOf())
            // A success carries the detail plus its coin as text, so coin 50 becomes "50"; a null
            // body or null data posts nothing.
            finish = {
                it?.data?.let {result ->
                    result.coin.let {amount ->
                        data.postValue(Resource.success(result, amount.toString()))
                    }
                }
            }
            error = {
                // Every failure is posted (a refused check-in too), so the observer finishes and
                // refreshes.
                data.postValue(Resource.error())
            }
        }
        return data
    }
}
