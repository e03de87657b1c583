/*
 * Pages through the account's followers, using the last seen follower id as a cursor. Each
 * response moves mLastId forward and is posted as new data for the first page and as added data
 * afterward.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.ApiRequest
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.MyPupilData
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http

class FollowersModel : RequestModel<Resource<MyPupilData.Data>>() {
    var mLastId = -1
    override fun createRequest(): ApiRequest {
        val head: MutableMap<String, String> = mutableMapOf("Authorization" to "Bearer %s".format(NorvarexApp.userToken))
        // last_id is empty while mLastId is not positive, which asks for the first page.
        return ApiRequest.create("https://service.example/api/v2/account/followers", head, mutableMapOf("last_id" to if (mLastId > 0) mLastId.toString() else ""))
    }

    override fun loadData(): MutableLiveData<Resource<MyPupilData.Data>> {
        var liveData = super.loadData()
        http<MyPupilData> {
            clazz = MyPupilData::class.java
            request = mRequest
            finish = {
                it?.apply {
                    val id = mLastId
                    // An empty or missing list keeps the old cursor. Example: on the first load id
                    // is -1, so the result is MSG_NEW_DATA, and a last follower with id 57 sets
                    // mLastId to 57. A request built after that sends last_id=57, and its result
                    // is MSG_ADD_DATA.
                    mLastId = data?.followers?.lastOrNull()?.id ?: mLastId
                    liveData.postValue(when {
                        id > 0 -> Resource.success(data, MSG_ADD_DATA)
                        else -> Resource.success(data, MSG_NEW_DATA)
                    })
                }
            }
        }
        return liveData
    }
}
