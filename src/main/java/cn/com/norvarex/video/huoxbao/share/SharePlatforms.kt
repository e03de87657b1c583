/*
 * Source-only lint constraint that limits a String parameter to the three WeChat platform keys; it
 * leaves nothing behind at runtime.
 */
package cn.com.norvarex.video.huoxbao.share

import android.support.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
        SHARE_WECHAT,
        SHARE_WECHAT_MIN,
        SHARE_WECHAT_MOMENTS
)
annotation class SharePlatforms
