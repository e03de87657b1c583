/*
 * Click listener that passes a click on to doClick only when more than 600 ms have passed since
 * the last accepted click.
 */
package cn.com.norvarex.video.huoxbao.model

import android.view.View

private const val MIN_CLICK_DELAY_TIME = 600L
/**
 * File-level, so shared by all implementations: an accepted click on one view blocks clicks on
 * every other view.
 */
private var lastClickTime = 0L

interface BaseClickListener : View.OnClickListener {
    fun doClick(v: View)
    //与上次点击间隔不超过MIN_CLICK_DELAY_TIME时忽略本次点击
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            doClick(v)
        }
    }
}
