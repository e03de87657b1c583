// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.videopls.pub

import android.app.Application
import android.util.Log

/** SDK entry point, called once from the host's Application. */
object VideoPlus {

    @JvmStatic
    fun appCreateSAAS(app: Application, appKey: String, appSecret: String) {
        Log.i("VideoOS", "appCreateSAAS appKey=$appKey")
    }
}
