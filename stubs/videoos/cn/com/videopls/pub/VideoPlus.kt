// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.videopls.pub

import android.app.Application
import android.util.Log

/** SDK entry point, called once from the host's Application. */
object VideoPlus {

    var application: Application? = null
        private set

    @JvmStatic
    fun appCreateSAAS(app: Application, appKey: String, appSecret: String) {
        application = app
        Log.i("VideoOS", "appCreateSAAS appKey=$appKey")
    }
}
