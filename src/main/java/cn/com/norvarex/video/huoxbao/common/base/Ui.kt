package cn.com.norvarex.video.huoxbao.common.base

import android.arch.lifecycle.g

/**
 * A view handed to BasePresenter must be able to show and hide loading.
 */
interface Ui : g {

    fun showLoading()

    fun hideLoading()

}
