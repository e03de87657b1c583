/*
 * Shows the non-Wi-Fi alert through DialogUtil and keeps the returned dialog in mWifiAlertDialog.
 * On the user's choice it reconfigures the player controller and stores that choice.
 */
package cn.com.norvarex.video.huoxbao.home

import android.support.v7.app.AlertDialog

import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.util.DialogUtil
import cn.com.taldavia.common.util.SpUtils

class WifiAlertDialogFactory(private val activity: VideoPlayActivity) : () -> AlertDialog? {
    override fun invoke(): AlertDialog? {
        return DialogUtil.showUnWifiAlertDialog(activity) {
            with(activity.mPlayerController) {
                // This is reinstalled on each choice. It reopens the alert while
                // mNeedShowWifiAlert is set, and it returns true only after the else branch below
                // has cleared that flag.
                mContinueStart = {
                    if (activity.mNeedShowWifiAlert) {
                        activity.showWifiAlertDialog()
                    }
                    !activity.mNeedShowWifiAlert
                }
                // True pauses as if by the user; false stops alerting, clears the user's pause
                // and restarts playback.
                if (it) {
                    mVideoView.setProgress()
                    handlePause()
                    mVideoView.isPauseByUser(true)
                } else {
                    activity.mNeedShowWifiAlert = false
                    mPauseByUser = false
                    mVideoView.isPauseByUser(false)
                    prepareAutoPlay()
                    mVideoView.refresh()
                }
                // auto_play is stored as the inverse of the choice, so pausing writes false and
                // continuing writes true.
                SpUtils.putBoolean(NorvarexApp.mApplication, "xhb_sp_file", "auto_play", !it)
            }

        }.also { activity.mWifiAlertDialog = it }
    }
}
