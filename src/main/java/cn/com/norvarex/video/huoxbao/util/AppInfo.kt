/*
 * Reads the running app's own package metadata through PackageManager: the version code, the
 * version name and the label, plus an update check against a server version string. Each call
 * looks up the package by its own name and keeps no state between calls.
 */
package cn.com.norvarex.video.huoxbao.util

import android.content.Context

/**
 * 获取版本信息
 */
class AppInfo {


    companion object {
        /**
         * 获取版本号
         *
         * @param context
         * @return 当前应用的版本号
         */
        fun getVersionCode(context: Context): Int {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            return info.versionCode
        }

        /**
         * 获取版本名称
         *
         * @param context
         * @return 当前应用的版本名称
         */
        fun getVersionName(context: Context): String {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            return info.versionName
        }

        fun needUpdateApk(serviceVersion: String, context: Context): Boolean {
            val localVersion = getVersionName(context)
            // Any difference counts as needing an update, not just a higher server version; a
            // server "1.2" against a local "1.3" still returns true.
            return (serviceVersion != localVersion)
        }

        fun getAppName(context: Context): String {
            // This default is returned when the label lookup, or the cast of the label to String,
            // throws.
            var appName = "示例视频"
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
                appName = packageManager.getApplicationLabel(packageInfo) as String

            } catch (e: Exception) {

            }

            return appName
        }
    }
}
