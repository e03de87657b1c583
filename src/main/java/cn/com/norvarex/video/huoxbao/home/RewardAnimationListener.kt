/*
 * Cleans up a reward text view once its animation ends: the view returns to the offset held in the
 * shared translationY holder and is then hidden.
 */
package cn.com.norvarex.video.huoxbao.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.util.gone

import kotlin.jvm.internal.Ref

class RewardAnimationListener(private val items: List<*>, private val view: TextView, private val translationY: Ref.FloatRef, private val activity: VideoPlayActivity, private val coin: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        // The holder is read when the animation ends, so any value written into it before then is
        // used.
        view.translationY = translationY.element
        view.gone()
    }
}
