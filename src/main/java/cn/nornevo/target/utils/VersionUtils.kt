/*
 * Reads the versionCode of this app's own installed package through PackageManager.
 */
package cn.nornevo.target.utils

import android.content.Context

object VersionUtils {

    /**
     * 当前安装的版本号（versionCode）
     */
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
