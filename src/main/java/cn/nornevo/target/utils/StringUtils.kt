/*
 * Puts the text on the system clipboard as a plain-text clip labelled "text", replacing the
 * previous primary clip.
 */
package cn.nornevo.target.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object StringUtils {

    /**
     * 复制到系统剪贴板，提示由调用者显示
     */
    fun copyToSystemClipManager(context: Context, text: String) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
