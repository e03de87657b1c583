/*
 * Extension helpers that build ObjectAnimators on a view's alpha and translation properties. They
 * do not start them, so callers set the duration and call start().
 */
package cn.com.norvarex.video.huoxbao.common.view.animation

import android.animation.ObjectAnimator
import android.view.View

fun View.animAlpha(from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(this, "alpha", from, to)

fun View.fadeIn() = animAlpha(0f, 1f)
/**
 * Starts from the current alpha, so a half-faded view fades out without first jumping to opaque.
 */
fun View.fadeOut() = animAlpha(alpha, 0f)

fun View.translationX(from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(this, "translationX", from, to)!!
fun View.translationY(from: Float, to: Float): ObjectAnimator = ObjectAnimator.ofFloat(this, "translationY", from, to)!!
