/*
 * Entry screen that decides where the app goes after launch. onCreate closes at once when an
 * existing task was brought forward, and goes straight on if the app has already launched.
 * Otherwise onStart, once per instance, mounts tracking, starts an update check and a copywriting
 * fetch, and checks storage permission. Whatever the permission result, enterMainPage opens the
 * main screen if the guide was seen and the intro guide if not.
 */
package cn.com.norvarex.video.huoxbao.portal

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SdkVersion
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.cache.appLaunched
import cn.com.norvarex.video.huoxbao.app.service.UpdateAppService
import cn.com.norvarex.video.huoxbao.common.debug.prepareDebugOptions
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.home.MainActivity
import cn.com.norvarex.video.huoxbao.model.CopywritingRepo
import cn.com.norvarex.video.huoxbao.permission.PermissionCheckHelper
import cn.com.norvarex.video.huoxbao.permission.PermissionRequestInfo
import cn.com.norvarex.video.huoxbao.provider.TrackProvider
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class LaunchActivity : AppCompatActivity() {

    /**
     * Makes onStart's setup run only on this instance's first start, not on later restarts.
     */
    private var mInitialized = false

    private val guideDisposed by Preference("video_leopard_guide", "648bdb1c9fd32b5c88a54e78ad627f95", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.run {
            // This flag means an existing task was brought to the front, so this instance closes
            // instead of running the launch flow again.
            if ((flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish()
                return
            }
        }

        // enterMainPage also finishes the activity, so the isFinishing check in onStart then skips
        // all of the setup.
        if (appLaunched) {
            enterMainPage()
            return
        }

        if (!NetworkConfig.isConfigured()) {
            prepareDebugOptions()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing && !mInitialized) {
            TrackProvider.mountUser()
            checkPermission()
            mInitialized = true
            startService(Intent(UpdateAppService.ACTION_UPDATE_CHECK_AVAILABLE).setClass(this, UpdateAppService::class.java))
            CopywritingRepo().fetchCopywritingFromNet()
        }
    }

    private fun checkPermission() {
        // Below Android M, permissions are granted at install, so no request is made.
        if (SdkVersion.isAtLeast(Build.VERSION_CODES.M)) {
            if (!PermissionCheckHelper.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val requestInfo: PermissionRequestInfo = PermissionRequestInfo.Builder()
                        .setRequestCode(0)
                        .setRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setTipMessages("read pic")
                        .setCallbackListener(object : PermissionCheckHelper.PermissionCallbackListener {
                            override fun onPermissionCheckCallback(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
                                // Only one permission is requested, so index 0 holds its result. A
                                // denial is logged but still moves on to the next screen.
                                if (requestCode == 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    Logger.log("requestPermission success")
                                } else {
                                    Logger.error("requestPermission error")
                                }
                                enterMainPage()
                            }
                        })
                        .build()
                PermissionCheckHelper.instance().requestPermissions(this, requestInfo)
                // Returning here keeps the delayed navigation below from also running. The
                // callback navigates instead.
                return
            }
        }

        launch(UI) {
            // While mIsFirstLaunch is true, the screen is held for 500 ms, otherwise for 0 ms.
            // Clearing the flag afterwards means later passes skip the wait.
            val delayDuration: Int = if (NorvarexApp.mApplication.mIsFirstLaunch) 500 else 0
            delay(delayDuration.toLong())
            NorvarexApp.mApplication.mIsFirstLaunch = false
            enterMainPage()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    // Back is ignored on the launch screen.
    override fun onBackPressed() {

    }

    /**
     * Sets appLaunched before leaving, so a later launch of this activity jumps straight here from
     * onCreate.
     */
    private fun enterMainPage() {
        appLaunched = true
        if (guideDisposed) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, IntroGuideActivity::class.java))
        }
        finish()
    }
}
