package cn.com.norvarex.video.huoxbao.common.view.animation

import android.animation.ObjectAnimator
import android.view.View

fun animAlpha(view: View, from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to)

fun fadeIn(view: View) = animAlpha(view, 0f, 1f)
/**
 * Starts from the current alpha, so a partly faded view fades on without first jumping to fully
 * opaque.
 */
fun fadeOut(view: View) = animAlpha(view, view.alpha, 0f)

fun translationX(view: View, from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", from, to)!!
fun translationY(view: View, from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to)!!
