@file:JvmName("Platform")

package cn.com.taldavia.common.platform

import cn.com.taldavia.common.util.SdkVersion

fun isSdkAtLeast(sdkInt: Int): Boolean = SdkVersion.isAtLeast(sdkInt)
