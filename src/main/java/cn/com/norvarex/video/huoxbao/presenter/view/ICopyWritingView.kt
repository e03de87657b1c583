/*
 * Ui contract for a screen that shows copywriting info, possibly null.
 */
package cn.com.norvarex.video.huoxbao.presenter.view

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.CopyData

interface ICopyWritingView : Ui {
    fun setCopyWritingInfo(info: CopyData?)
}
