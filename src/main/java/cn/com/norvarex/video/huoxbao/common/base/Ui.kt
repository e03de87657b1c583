/*
 * A lifecycle owner that can show and hide a loading indicator.
 */
package cn.com.norvarex.video.huoxbao.common.base

import android.arch.lifecycle.LifecycleOwner

interface Ui : LifecycleOwner {

    fun showLoading()

    fun hideLoading()

}
