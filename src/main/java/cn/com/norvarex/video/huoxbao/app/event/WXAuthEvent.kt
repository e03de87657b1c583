/*
 * Event carrying a WXAccessData value, which may be null.
 */
package cn.com.norvarex.video.huoxbao.app.event

import cn.com.norvarex.video.huoxbao.share.WXAccessData

class WXAuthEvent(val accessToken: WXAccessData?)
