/*
 * Submits a password reset as a PUT and reports the new token, or an error, through mLiveData.
 * loadData serialises mPasswordInfo to JSON, Base64-encoding it when the converter asks for that.
 * It uploads the body and parses the reply on CommonPool, then applies the outcome on the UI
 * dispatcher, where LiveData.value may be set directly. Every call replaces mLiveData, so
 * observers must subscribe to the new instance after calling.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.util.Base64Util
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.data.LoginResponse
import cn.com.norvarex.video.huoxbao.data.ResetPasswordData
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.UploadInfo
import cn.com.norvarex.video.huoxbao.provider.uploadInformation
import cn.com.norvarex.video.huoxbao.util.JSONConverter
import cn.com.norvarex.video.huoxbao.util.gson
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

class UpdatePasswordModel : IModel() {
    var mLiveData: MutableLiveData<Resource<String>> ?= null
    var mPasswordInfo : ResetPasswordData ?= null

    fun loadData() {
        // The value is set synchronously here, so loadData must be called on the main thread.
        mLiveData = MutableLiveData()
        mLiveData?.value = Resource.loading()
        // With no mPasswordInfo no request is sent, and the LiveData stays in the loading state.
        mPasswordInfo?.let {
            val mPasswordUrl = "https://tv.videoapp.example/api/v2/account/password"
            val converter = JSONConverter()
            converter.target = it
            // Request body: the target as JSON, Base64-encoded when the converter asks for it
            val body = if (converter.target != null) {
                val jsonStr = gson.toJson(converter.target)
                if (converter.encodeBase64) Base64Util.encode(jsonStr.toByteArray()) else jsonStr
            } else {
                ""
            }
            val uploadJob = async(CommonPool) {
                val new = UploadInfo(body, null)
                val information = uploadInformation(mPasswordUrl, new, "PUT")
                Logger.log("upload body :${information?.result}")
                // Any failure while reading or parsing the reply yields null, which the UI step
                // reports as an error.
                try {
                    val resultConverter = JSONConverter()
                    resultConverter.json = information?.result
                    try {
                        val json = resultConverter.json
                        if (json != null) gson.fromJson(json, LoginResponse::class.java) else null
                    } catch (e: Exception) {
                        null
                    }
                } catch (e: Exception) {
                    Logger.log(e.message, e)
                    null
                }
            }
            launch(UI) {
                val loginResponse = uploadJob.await()
                val data = loginResponse?.data
                // A reply counts as success only when it exists, has status 0 and carries a data
                // object; otherwise the server message is passed on.
                if (loginResponse == null || loginResponse.status != 0 || data == null) {
                    mLiveData?.value = Resource.error(loginResponse?.message ?: "")
                    return@launch
                }
                mLiveData?.value = Resource.success(data.token)
            }
        }
    }
}
