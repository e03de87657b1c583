/*
 * Marks the guide screen's view, adding no members of its own to Ui.
 */
package cn.com.norvarex.video.huoxbao.portal

import cn.com.norvarex.video.huoxbao.common.base.Ui

interface IGuideView : Ui {
}
