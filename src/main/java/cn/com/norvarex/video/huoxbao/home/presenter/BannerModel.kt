/*
 * Fetches the home banner URL over HTTP and exposes it through mLiveData: getBanner resets the
 * value to null, then posts the URL, or an empty string when it is missing or the request fails.
 */
package cn.com.norvarex.video.huoxbao.home.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.data.HomeBannerData
import cn.com.norvarex.video.huoxbao.provider.http

class BannerModel : ViewModel() {

    val mLiveData = MutableLiveData<String>()

    fun getBanner() {
        // This uses setValue, so it requires the main thread.
        mLiveData.value = null
        http<HomeBannerData> {
            clazz = HomeBannerData::class.java
            request = HttpRequests.create("http://tv.videoshop.example/api/v2/homepage/banners").apply {
                setEnabled(true)
            }
            finish = { data ->
                mLiveData.postValue(data?.data?.url ?: "")
            }
            error = {
                mLiveData.postValue("")
            }
        }
    }
}
