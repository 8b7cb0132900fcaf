/*
 * Compresses an image picked by content Uri with the Luban library, writing the result into the
 * external storage root. The outcome comes back through OnLuBanListener: on success, the new
 * file's path, a path resolved from the original Uri, and the new file's name; on failure, the
 * error's text.
 */
package cn.nornevo.target.model

import android.net.Uri
import android.os.Environment
import cn.nornevo.target.model.listener.OnLuBanListener
import cn.nornevo.target.utils.ImageUtils
import io.multimoon.colorful.CAppCompatActivity
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LuBanModelImp: LuBanModel {
    override fun handleImageGetPath(activity: CAppCompatActivity, fileUri: Uri, listener: OnLuBanListener) {
        val storage = Environment.getExternalStorageDirectory()
        Luban.with(activity).load(fileUri)
            .setTargetDir(storage.path)
            .setCompressListener(object : OnCompressListener{
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    listener.onLuBanSuccess(file!!.path, ImageUtils.retImagePathForUri(activity, fileUri)!!, file.name)
                }

                override fun onError(e: Throwable?) {
                    // Kotlin's toString on a nullable value turns a null error into the text
                    // "null".
                    listener.onLuBanFailed(e.toString())
                }
            }).launch()
    }
}
