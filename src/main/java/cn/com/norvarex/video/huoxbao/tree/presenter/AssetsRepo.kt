/*
 * Fetches coin history with cursor paging. Each call returns a fresh LiveData that gets one
 * Resource when the request finishes, tagged MSG_NEW_DATA for a list started from the top or
 * MSG_ADD_DATA for an appended page.
 */
package cn.com.norvarex.video.huoxbao.tree.presenter

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.Income
import cn.com.norvarex.video.huoxbao.model.MSG_ADD_DATA
import cn.com.norvarex.video.huoxbao.model.MSG_NEW_DATA
import cn.com.norvarex.video.huoxbao.provider.Resource
import cn.com.norvarex.video.huoxbao.provider.http

class AssetsRepo {
    /**
     * This is the paging cursor. Any value below 1 sends an empty last_id, and after each
     * non-empty page it holds the id of that page's last item.
     */
    var mCoinLastId = -1


    fun requestCoinList() = MutableLiveData<Resource<Income.Data>>().apply {
        http<Income> {
            clazz = Income::class.java
            request = HttpRequests.create(
                    "https://api.example/api/v2/wallet/coin/history",
                    mutableMapOf("Authorization" to String.format("Bearer %s", NorvarexApp.getUserToken()))
                    , mutableMapOf("last_id" to (if (mCoinLastId > 0) mCoinLastId.toString() else "")))
            finish = {
                val data = it?.data
                var msg = MSG_ADD_DATA
                data?.apply {
                    // If the response, its data or its list is null, nothing is posted and
                    // observers get no value.
                    val listValid = data.list != null
                    if (listValid) {
                        // Only a response that arrives while the cursor is still -1 counts as a
                        // fresh list. After a reset, the first page is MSG_NEW_DATA and the
                        // following pages are MSG_ADD_DATA.
                        if (mCoinLastId < 0) {
                            msg = MSG_NEW_DATA
                        }
                        //更新last id
                        if (data.list?.isNotEmpty() == true)
                            mCoinLastId = data.list?.last()?.id ?: 0
                        postValue(Resource.success(data, msg))
                    }
                }
            }
        }
    }
}
