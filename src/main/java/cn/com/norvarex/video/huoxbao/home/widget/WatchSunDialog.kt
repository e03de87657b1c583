/*
 * Bottom-anchored dialog fragment that shows watch-reward progress. Once the view exists, it wires
 * the bottom text to mGoHomeCallback and the close icon to dismiss, and makes the seek bar ignore
 * touches. It then observes reward data from a WatchRewardViewModel scoped to the hosting
 * VideoPlayActivity. Each non-null LiveData value fills the texts and the bar through
 * setRewardInfo. Any dismissal asks that activity to resume playback.
 */
package cn.com.norvarex.video.huoxbao.home.widget

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoPlayerProvider
import cn.com.norvarex.video.huoxbao.data.WatchRewardData
import cn.com.norvarex.video.huoxbao.home.VideoPlayActivity
import cn.com.norvarex.video.huoxbao.home.model.WatchRewardViewModel
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.requireView

class WatchSunDialog: DialogFragment() {

    private var mRootView: View? = null

    private var mWatchViewModel: WatchRewardViewModel? = null

    /**
     * Assigned by the host. While it is null, tapping the bottom text does nothing.
     */
    var mGoHomeCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return (mRootView ?: inflater.inflate(R.layout.dialog_watch_sun, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_watch_bottom).onClick {
            mGoHomeCallback?.invoke()
        }
        requireView().findViewById<ImageView>(R.id.iv_player_dialog_close).onClick {
            dismiss()
        }
        // The progress bar is display-only; swallow all touches
        requireView().findViewById<SeekBar>(R.id.sb_watch_sun).setOnTouchListener { _, _ -> true }
        getWatchRewardInfo()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // requestFeature must come before super.onActivityCreated, because that call sets the
        // dialog's content view, and requesting a feature after content is added throws.
        dialog!!.window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Fills the screen width, takes a fixed height from the dimension resource, sits at the
        // bottom and uses the popup animation style.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.player_watch_dialog_height).toInt())
        window.setGravity(Gravity.BOTTOM)
        window.attributes.windowAnimations = R.style.anim_dialog_popup
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This runs for every dismissal, close icon included. If the host is not a VideoPlayActivity,
     * nothing resumes.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        (activity as? VideoPlayActivity)?.resumePlay()
    }

    private fun getWatchRewardInfo() {
        // The model is created once per fragment. Under any other host it stays null and no reward
        // info is shown.
        if (mWatchViewModel == null) {
            createViewModel()
        }

        mWatchViewModel?.let { model ->
            model.mLiveData.observe(this, Observer {watchReward ->
                watchReward?.apply {
                    setRewardInfo(this)
                }
            })

            // The fetch happens only when the model has no value yet. Because the model is scoped
            // to the activity, a later dialog reuses the earlier data instead of fetching again.
            if (model.mLiveData.value == null) {
                model.getWatchRewards()
            }
        }
    }

    private fun createViewModel() {
        (activity as? VideoPlayActivity)?.apply {
            mWatchViewModel = ViewModelProviders.of(this).get(WatchRewardViewModel::class.java)
        }
    }

    private fun setRewardInfo(rewardData: WatchRewardData) {
        requireView().findViewById<TextView>(R.id.tv_watch_amount_has_collected).text = (rewardData.coinTotal?.toString() ?: "0")

        // A null remainTimes counts as 0, and a null totalTimes counts as 1, which keeps the
        // percentage division away from zero.
        val remainTimes = rewardData.remainTimes ?: 0
        val totalTimes = rewardData.totalTimes  ?: 1
        val completeTimes = rewardData.times ?: 1
        // The bar shows used chances, total minus remaining: with a total of 10 and 4 remaining it
        // shows 6 of 10.
        val progress = totalTimes - remainTimes
        // The percentage uses times, not the bar's value: times 6 of a total of 10 gives
        // (6/10*100).toInt() = 60, shown as "60%". If all three counts are null it reads "100%"
        // while the bar is full at 1 of 1.
        requireView().findViewById<TextView>(R.id.tv_watch_amount_progress).text =
                ((completeTimes.toFloat() / totalTimes) * 100).toInt().toString() + "%"
        requireView().findViewById<TextView>(R.id.tv_watch_amount_remaining).text = remainTimes.toString()
        // The first placeholder is the shared count from RewardHandler.mCountDownTimes. The second
        // is the day limit, left blank when null.
        requireView().findViewById<TextView>(R.id.tv_player_watch_alert).text =
                String.format(getString(R.string.player_watch_alert), ProxyVideoPlayerProvider.RewardHandler.mCountDownTimes.toString(), rewardData.coinDayLimit?.toString()?: "")

        requireView().findViewById<SeekBar>(R.id.sb_watch_sun).max = totalTimes
        requireView().findViewById<SeekBar>(R.id.sb_watch_sun).progress = progress

    }

}
