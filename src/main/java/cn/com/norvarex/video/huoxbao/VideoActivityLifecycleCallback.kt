/*
 * Tracks activity state for the whole app. It keeps a weak reference to the last started activity
 * and counts started minus stopped activities. Each start or stop reschedules a delayed check on
 * LifecycleMonitorHandler, which compares frontEntities with inFront to detect foreground changes.
 * Resume and pause are forwarded to MobclickAgent.
 */
package cn.com.norvarex.video.huoxbao

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference

object VideoActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

    private val monitorHandler: LifecycleMonitorHandler = LifecycleMonitorHandler()
    /**
     * Weak, so holding the top activity never keeps a finished activity in memory.
     */
    private var topActivity: WeakReference<Activity>? = null

    /**
     * Example: A starts (1), B starts (2), A stops (1); the count stays above zero, so the app is
     * still in front.
     */
    internal var frontEntities: Int = 0
    internal var inFront = false
    private var activitiesLaunched = arrayListOf<String>()

    fun topActivityInstance(): Activity? = topActivity?.get()

    private fun scheduleMonitorLifecycle() {
        monitorHandler.apply {
            // drop any pending check and re-check after a short delay
            removeMessages(ANALYSE_LIFECYCLE_STAT)
            // Pending checks are removed first, so only the last call in a 200 ms burst counts.
            // When switching activities, B starts and A stops, and one check then sees 1, so the
            // state does not change.
            sendEmptyMessageDelayed(ANALYSE_LIFECYCLE_STAT, 200)
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        if (topActivity?.get() != activity)
            topActivity = WeakReference<Activity>(activity)
        frontEntities++
        scheduleMonitorLifecycle()
    }

    override fun onActivityResumed(activity: Activity?) {
        MobclickAgent.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity?) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityStopped(activity: Activity?) {
        frontEntities--
        scheduleMonitorLifecycle()
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {
        // Cleared only when the destroyed activity is the recorded top one.
        if (topActivity?.get() == activity) {
            topActivity = null
        }
        activitySignature(activity) {
            activitiesLaunched.remove(it)
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activitySignature(activity) {
            activitiesLaunched.add(it)
        }
    }

    /**
     * The signature is localClassName plus hashCode; a null activity skips the block.
     */
    private inline fun activitySignature(activity: Activity?, block: (signature: String) -> Unit) {
        activity?.run {
            "$localClassName@${hashCode()}".let {
                block(it)
            }
        }
    }
}
