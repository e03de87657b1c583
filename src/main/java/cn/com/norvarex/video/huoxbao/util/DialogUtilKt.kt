/*
 * An extension shows a LoadingProgressDialog on the receiving FragmentManager under LOADING_TAG
 * and returns it. The file also defines the tags both dialog helpers use.
 */
@file:JvmName("DialogUtilKt")

package cn.com.norvarex.video.huoxbao.util

import android.support.v4.app.FragmentManager

import cn.com.norvarex.video.huoxbao.common.view.dialog.LoadingProgressDialog

fun FragmentManager.showLoadingProgress(): LoadingProgressDialog {
    return LoadingProgressDialog().apply {
        // Inside apply, this is the dialog, so the labelled receiver names the manager.
        show(this@showLoadingProgress, LOADING_TAG)
    }
}

const val LOADING_TAG = "loading"
const val RED_PACK_TAG = "redPack"
