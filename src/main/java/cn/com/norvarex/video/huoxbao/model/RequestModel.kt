/*
 * Base for models that own one HttpRequests, cancelling it when the model is cleared or when a new
 * request replaces it.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import cn.com.taldavia.common.request.HttpRequests
import cn.com.taldavia.common.request.RequestManager

abstract class RequestModel<T> : IModel() {
    protected var mRequest: HttpRequests?  = null
    override fun onCleared() {
        super.onCleared()
        RequestManager.cancel(mRequest)
    }

    /**
     * Subclasses must call this before reading mRequest, and each call returns a new LiveData.
     */
    open fun loadData(): MutableLiveData<T> {
        if (mRequest != null) {
            RequestManager.cancel(mRequest)
        }
        mRequest = createRequest()
        return MutableLiveData()
    }

    abstract fun createRequest(): HttpRequests?
}
