/*
 * Sends the text as a plain-text ACTION_SEND wrapped in a chooser, so the user can pick any app
 * that accepts text.
 */
package cn.nornevo.target.utils

import android.app.Activity
import android.content.Intent

object ShareUtils {

    // 分享文字
    fun shareText(activity: Activity, text: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        shareIntent.type = "text/plain"
        activity.startActivity(Intent.createChooser(shareIntent, "Share to..."))
    }
}
