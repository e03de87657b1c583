/*
 * Red-pack view callbacks; both have empty defaults, so an implementer overrides only what it
 * uses.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.common.base.Ui

interface IMainView : Ui {
    /**
     * 展示红包入口
     */
    fun showRedPack() {
    }

    /**
     * 显示红包结果
     */
    fun showRedPackResult(isReceived: Boolean, sunlightQuantity: Int) {
    }
}
