/*
 * Creates the activity's WatchRewardViewModel and subscribes to its reward LiveData, so each
 * non-null coin value plays the reward animation and null values are ignored.
 */
package cn.com.norvarex.video.huoxbao.home

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders

import cn.com.norvarex.video.huoxbao.home.model.WatchRewardViewModel

class WatchViewModelInit(private val activity: VideoPlayActivity) : () -> WatchRewardViewModel {
    override fun invoke(): WatchRewardViewModel {
        // The model is scoped to the activity, and the observer is bound to the activity's
        // lifecycle.
        return ViewModelProviders.of(activity).get(WatchRewardViewModel::class.java).also {
            it.mRewardLiveData.observe(activity, Observer<Int> { coin ->
                coin?.let { activity.showRewardAnimation(coin) }
            })
        }
    }
}
