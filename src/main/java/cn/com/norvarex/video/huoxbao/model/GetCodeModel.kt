/*
 * Sends an SMS code request for mPhoneNum and runs a one-minute countdown. It posts the remaining
 * seconds on each tick and -1 when the countdown ends. isSending stops repeat calls from
 * restarting the timer or resending while a countdown runs.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.MutableLiveData
import android.os.CountDownTimer
import cn.com.taldavia.common.request.ApiRequest
import cn.com.taldavia.common.request.RequestManager
import cn.com.norvarex.video.huoxbao.util.TimeCountUtil

class GetCodeModel : RequestModel<Int>() {
    private var mTimeCount: CountDownTimer? = null
    var mPhoneNum = ""
    /**
     * Sent as the action parameter of the SMS request.
     */
    var mCodeType = "register"
    /**
     * Set when a code is requested and cleared by onFinish; while true, loadData starts neither
     * timer nor request, so a second tap before the first tick sends nothing either.
     */
    var isSending = false
    override fun createRequest(): ApiRequest {
        return ApiRequest.create("https://service.example/api/v2/common/sms", mutableMapOf("mobile" to mPhoneNum, "action" to mCodeType))
    }

    override fun loadData(): MutableLiveData<Int> {
        val liveData = super.loadData()
        if (!isSending) {
            mTimeCount?.cancel()
            mTimeCount = object : TimeCountUtil(60000, 1000) {
                override fun onTick(l: Long) {
                    isSending = true
                    // l / 1000 is integer division on the remaining milliseconds, so 59980 gives
                    // 59 before rounding.
                    val second = Math.round((l / 1000).toFloat())
                    liveData.postValue(if (second < 0) 0 else second)
                }

                override fun onFinish() {
                    // -1 tells observers the countdown is over. isSending becomes false, so the
                    // next loadData sends again.
                    liveData.postValue(-1)
                    isSending = false
                }
            }
            isSending = true
            mTimeCount?.start()
            // The listener is null, so the request's response is not observed here.
            RequestManager.getInstance().startRequest(mRequest, null)
        }
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        mTimeCount?.cancel()
    }
}
