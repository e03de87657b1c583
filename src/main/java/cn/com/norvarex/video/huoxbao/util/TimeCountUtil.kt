package cn.com.norvarex.video.huoxbao.util

import android.os.CountDownTimer

/**
 * A count-down of millisInFuture that ticks every countDownInterval; callers give onTick and
 * onFinish.
 */
abstract class TimeCountUtil(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval)
