/*
 * Source-only lint constraint that allows just SHARE_TYPE_WEB as a share type value.
 */
package cn.com.norvarex.video.huoxbao.share

import android.support.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
        SHARE_TYPE_WEB
)
annotation class ShareType
