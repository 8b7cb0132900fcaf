/*
 * Image and file helpers. They re-encode bitmaps, map a Uri to a filesystem path, delete or write
 * files, and draw round text icons. They also download a payment QR code. In that flow,
 * saveQRCodeToGallery picks a URL, and downloadQRCodeFile enqueues an OkHttp request. On a 200
 * response, the body streams through downloadFileToLocal into a millisecond-named PNG in external
 * storage. The listener then gets the path or a failure message. Listener callbacks run on
 * OkHttp's background thread, not the main thread.
 */
package cn.nornevo.target.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView

import cn.nornevo.target.model.listener.OnDownloadPayQRCodeListener

import com.amulyakhare.textdrawable.TextDrawable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ImageUtils {

    /**
     * 质量压缩
     *
     * @param bitmap  源图片
     * @param quality 压缩质量，范围(0-100)
     * @return 压缩质量后的图片
     */
    fun compressByQuality(is_png: Boolean, bitmap: Bitmap, quality: Int): Bitmap {
        // The bitmap is encoded into memory and decoded back, so the returned Bitmap is a new
        // object. With PNG the quality value has no effect, because that format is lossless.
        val baos = ByteArrayOutputStream()
        if (is_png) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos)
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        }
        return BitmapFactory.decodeByteArray(
            baos.toByteArray(),
            0,
            baos.toByteArray().size
        )
    }

    /**
     * 由图片路径生成Bitmap
     */
    fun retPathImageToBitmap(path: String): Bitmap {
        return BitmapFactory.decodeFile(path)
    }

    fun retImagePathForUri(context: Context, uri: Uri): String? {
        var imagePath: String? = null
        val scheme = uri.scheme
        // A Uri with no scheme or a file scheme already holds the path. A content Uri is resolved
        // through the MediaStore DATA column, and any other scheme returns null.
        if (scheme == null) {
            imagePath = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            imagePath = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    // getColumnIndex returns -1 when the provider lacks the DATA column; in that
                    // case the path stays null. The cursor is closed either way.
                    if (columnIndex > -1) {
                        imagePath = cursor.getString(columnIndex)
                    }
                }
                cursor.close()
            }
        }
        return imagePath
    }

    /**
     * 删除图片
     */
    fun deleteFileWithPath(path: String): Boolean {
        val file = File(path)
        // This returns true whenever the file existed, whatever delete() reports.
        return if (file.exists()) { // 图片存在
            file.delete()
            true
        } else { // 图片不存在
            false
        }
    }

    /**
     * 将数据流写入本地
     *
     * @param buffer   字节数组
     * @param path     保存路径
     */
    fun writeBufferWithImagePath(buffer: ByteArray, path: String) {
        // 写到本地文件
        val fout = FileOutputStream(path)
        // An existing file at path is overwritten. Open and write failures propagate to the caller
        // as IOException.
        fout.write(buffer)
        fout.close()
    }

    fun setCardedImageIcon(imageView: ImageView, text: String, color: Int) {
        imageView.setImageDrawable(
            TextDrawable.builder().buildRound(
                text,
                color
            )
        )
    }

    fun saveQRCodeToGallery(isWechat: Boolean, listener: OnDownloadPayQRCodeListener) {
        if (isWechat) {
            downloadQRCodeFile(
                "http://203.0.113.10:7890/static/weixin.png",
                listener
            )
        } else {
            downloadQRCodeFile(
                "http://203.0.113.10:7890/static/alipay.png",
                listener
            )
        }
    }

    private fun downloadQRCodeFile(url: String, listener: OnDownloadPayQRCodeListener) {
        val request = Request.Builder()
            .url(url)
            .build()
        // A new client is built for every download, and enqueue returns at once. The result
        // arrives only through the listener.
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadPayQRCodeFailed(e.localizedMessage)
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                // A missing body throws NullPointerException inside the callback instead of
                // reaching the listener.
                if (response.code == 200) {
                    inputStream = response.body?.byteStream()
                    val storage = Environment.getExternalStorageDirectory()
                    // The file name is the current time in milliseconds, so repeated downloads do
                    // not overwrite each other.
                    val filePath = storage.path + "/" + System.currentTimeMillis().toString() + ".png"
                    if (inputStream == null) {
                        throw NullPointerException()
                    }
                    val isSuccess = downloadFileToLocal(inputStream, filePath)
                    if (isSuccess) {
                        listener.onDownloadPayQRCodeSuccess(filePath)
                    } else {
                        listener.onDownloadPayQRCodeFailed("decode file to local storage failed.")
                    }
                } else {
                    // For non-200 codes the response is closed first, and the failure message is
                    // just the status code, for example "404".
                    response.close()
                    listener.onDownloadPayQRCodeFailed(response.code.toString())
                }

            }

        })

    }

    fun downloadFileToLocal(inputStream: InputStream, path: String): Boolean {
        try {
            // Both streams sit in use blocks, so each is closed even when a read or write throws.
            inputStream.use { FileOutputStream(File(path)).use { fos ->
                var len: Int
                val bytes = ByteArray(1024)
                // This copies in 1 KB chunks until read returns -1 at end of stream. Only the len
                // bytes actually read are written.
                len = inputStream.read(bytes)
                while (len != -1){
                    fos.write(bytes, 0, len)
                    len = inputStream.read(bytes)
                }
            } }
            return true
        }catch (e: FileNotFoundException) {
            e.printStackTrace()
        }catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

}
