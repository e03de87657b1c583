/*
 * Clears the application's data on a background task named "cleanCache" once the debounced start
 * fires. The task callbacks clear isHandling on cancel, exception or completion, so start can run
 * the task again. cleanCallback runs only after a successful finish.
 */
package cn.com.norvarex.video.huoxbao.model

import cn.com.taldavia.common.util.AsyncTaskManager
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.util.DataCleanUtil

/**
 * The default callback does nothing, so callers may leave it out.
 */
class CleanModel(val cleanCallback:()->Unit={}) : BaseRequestModel() {
    override fun handleRequest() {
        AsyncTaskManager.execute("cleanCache", object : AsyncTaskManager.Task<Unit, Unit>() {

            override fun doAsyncTask(vararg params: Unit?) {
                isHandling = true
                Logger.log("----缓存清除中---")
                DataCleanUtil.cleanApplicationData(NorvarexApp.mApplication)
            }
        }, object : AsyncTaskManager.Callback<Unit> {
            override fun onPreExecute() {
                isHandling = true
            }

            override fun onCancelled() {
                Logger.log("----缓存取消---")
                isHandling = false
            }

            override fun onException(ie: Exception?) {
                isHandling = false
            }

            override fun onPostExecute(result: Unit?) {
                isHandling = false
                Logger.log("----缓存清除完毕---")
                cleanCallback.invoke()
            }

        }, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels by the same name that handleRequest uses. The base call only cancels
        // mCurrentRequest, which this class never sets.
        AsyncTaskManager.cancel("cleanCache")
    }
}
