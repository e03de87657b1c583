/*
 * Registers an account and reports the outcome through LiveData. loadData lets the base class
 * cancel any earlier request and build a new one from mRegisterInfo. It then runs that request
 * through the http helper and maps the LoginResponse to a loading, success or error Resource.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.data.LoginResponse
import cn.com.norvarex.video.huoxbao.data.RegisterInfo
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty

class RegisterModel : RequestModel<Resource<String>>(){
    var mRegisterInfo : RegisterInfo ?= null

    override fun createRequest(): HttpRequests? {
        // Without registration details no request is built, so mRegisterInfo must be set before
        // loadData is called.
        val registerInfo = mRegisterInfo?: return null
        val mRegisterUrl = "https://tv.videoapp.example/api/v2/account/register"
        val params = hashMapOf<String, String>(
                "phone" to nullToEmpty(registerInfo.userName),
                "code" to nullToEmpty(registerInfo.code),
                "password" to nullToEmpty(registerInfo.password))
        return HttpRequests.post(mRegisterUrl, params)
    }

    override fun loadData(): MutableLiveData<Resource<String>> {
        // Sets mRequest through createRequest, and that request is the one passed to the http
        // block below.
        val liveData = super.loadData()
        liveData.value = Resource.loading()
        http<LoginResponse> {
            clazz = LoginResponse::class.java
            request = mRequest
            startRequest = { liveData.postValue(Resource.loading())}

            finish = innerBlock@ {
                // A null result is ignored, which leaves the LiveData in its loading state.
                val result = it?: return@innerBlock
                // Status 0 means success, but the token can still be null when the response has no
                // data.
                if (result.status == 0) {
                    val token = result.data?.token
                    liveData.postValue(Resource.success(token))
                } else {
                    liveData.postValue(Resource.error(result.error))
                }
            }

            error = {
                 liveData.postValue(Resource.error())
            }
        }
        return liveData
    }


}
