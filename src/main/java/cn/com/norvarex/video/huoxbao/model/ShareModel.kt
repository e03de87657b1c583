/*
 * Fetches the user's invite code with a bearer-token request and posts the data, or null on
 * failure, to mLiveData. getInviteCode builds a fresh request on each call and does not store it
 * in mRequest. As a result, onCleared has no reference to that request to cancel.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.InviteData
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http

class ShareModel : RequestModel<Resource<InviteData.Data>>(){
    val mLiveData = MutableLiveData<InviteData.Data?>()

    fun getInviteCode() {
        http<InviteData> {
            clazz = InviteData::class.java
            request = createRequest()
            finish = finish@{
               // A missing response or missing data posts null and stops, the same outcome as a
               // network error.
               val data = it?.data?: return@finish mLiveData.postValue(null)
               mLiveData.postValue(data)
            }
            error = { mLiveData.postValue(null)}
        }
    }

    override fun createRequest(): HttpRequests {
        val authorization = String.format("Bearer %s", NorvarexApp.getUserToken())
        val header = mutableMapOf<String, String>("Authorization" to authorization)
        // The request sends no parameters, only the Authorization header.
        val params = LinkedHashMap<String, String>()
        val mInviteCodeUrl = "https://tv.videoapp.example/api/v2/common/invite/code"
        val requests = HttpRequests.create(mInviteCodeUrl, header, params)
        requests.setAuthorized(true)
        return requests
    }
}
