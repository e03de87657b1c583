// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex

import android.util.Log

/** The SDK's playback-position tracker; this stand-in tracks nothing and only logs cancel(). */
class VideoPositionHelper private constructor() {

    fun cancel() {
        Log.i("VideoOS", "VideoPositionHelper.cancel")
    }

    companion object {
        private val instance = VideoPositionHelper()

        @JvmStatic
        fun getInstance(): VideoPositionHelper = instance
    }
}
