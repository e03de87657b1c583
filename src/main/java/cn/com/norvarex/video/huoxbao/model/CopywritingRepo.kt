/*
 * Fetches copywriting config from the network and stores it through the DAO;
 * fetchCopywritingFromLocal returns the DAO's LiveData. Before the result is stored, the share
 * task and the invite entries are picked from shareText's list by position.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.LiveData
import cn.com.taldavia.common.request.ApiRequest
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.CopywritingData
import cn.com.norvarex.video.huoxbao.data.ShareInvite
import cn.com.norvarex.video.huoxbao.database.NorvarexDatabase
import cn.com.norvarex.video.huoxbao.provider.http

class CopywritingRepo {
    private val mCopywritingDao by lazy { NorvarexDatabase.getInstance().copyWritingDao() }
    var mIsRetry = false

    fun fetchCopywritingFromNet() {
        http<CopywritingData> {
            clazz = CopywritingData::class.java
            request = createRequest()
            finish = {
                it?.data?.apply {
                    try {
                        //分享任务取列表第2项，邀请文案取列表第4项
                        shareTask = shareText?.list?.get(1)
                        // An index past the end of the list throws here. The catch swallows it and
                        // leaves later fields unset.
                        val invite = shareText?.list?.get(3)
                        // The description comes from a string resource, not from the server entry.
                        shareInvite = ShareInvite(
                                invite?.title,
                                invite?.image,
                                NorvarexApp.mApplication.getString(R.string.share_invite_desc)
                        )
                    } catch (e: Exception) {

                    }
                    // Runs even when picking failed, so the record is stored with whatever fields
                    // were set.
                    mCopywritingDao.insert(this)
                }
            }
        }
        // Set as soon as the request is dispatched, not when it finishes.
        mIsRetry = true

    }

    fun fetchCopywritingFromLocal(): LiveData<CopyData> {
        return mCopywritingDao.query()
    }

    private fun createRequest(): ApiRequest {
        val request = ApiRequest.create("https://service.example/api/v2/common/config/copywriting")
        request.setShouldCache(true)
        return request
    }
}
