/*
 * Switches a video player between its normal layout and full screen on button clicks, not on
 * device rotation. resolveByClick flips screenType, sets it as the activity's requested
 * orientation, then resizes the player view and updates the status bar and the controller's
 * full-screen button. Full screen saves the view's current layout params before stretching it to
 * match its parent, and normal mode restores them, so the two must alternate. Starting at 1 makes
 * the first click save the params before any restore.
 */
package cn.com.norvarex.video.huoxbao.util

import android.app.Activity
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.OrientationEventListener
import android.view.ViewGroup

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.home.presenter.PlayerController

import com.gyf.barlibrary.ImmersionBar

class OrientationUtils(
        val activity: Activity,
        val playerController: PlayerController,
        val mImmersionBar: ImmersionBar
) {
    private val mVideoLayout: ViewGroup = playerController.mParentView as ViewGroup
    private var orientationEventListener: OrientationEventListener? = null
    private var mParent: ViewGroup? = null
    /**
     * Values match the ActivityInfo orientation constants: 1 is portrait, 0 is landscape.
     */
    private var screenType = 1
    private var mNormalParams: ViewGroup.LayoutParams? = null
    /**
     * 是否跟随系统方向
     */
    var isRotateWithSystem = false

    init {
        // The listener is enabled but ignores every rotation, so sensor changes never alter the
        // layout.
        orientationEventListener = object : OrientationEventListener(activity) {

            override fun onOrientationChanged(rotation: Int) {
                //不跟随重力感应旋转
            }
        }
        orientationEventListener!!.enable()
    }

    fun resolveByClick() {
        when (screenType) {
            0 -> {
                screenType = 1
                activity.requestedOrientation = screenType
                resolveToNormal()
            }
            1 -> {
                screenType = 0
                activity.requestedOrientation = screenType
                resolveToFull()
            }
            else -> {
            }
        }

    }


    private fun resolveToNormal() {
        Logger.log("orientation resolveToNormal+++++++++++++++++++++")
        mImmersionBar.fitsSystemWindows(true).statusBarColorInt(Color.WHITE).init()
        mVideoLayout.layoutParams = mNormalParams
        playerController.setFullBtnImage(false)
    }

    private fun resolveToFull() {
        Logger.log("orientation resolveToFull--------------------")
        mImmersionBar.fitsSystemWindows(false).transparentStatusBar().init()
        mNormalParams = mVideoLayout.layoutParams
        val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT)
        mVideoLayout.layoutParams = lp
        playerController.setFullBtnImage(true)
    }

    /**
     * Disables the listener from init; nothing here enables it again.
     */
    fun releaseListener() {
        if (orientationEventListener != null) {
            orientationEventListener!!.disable()
        }

    }
}
