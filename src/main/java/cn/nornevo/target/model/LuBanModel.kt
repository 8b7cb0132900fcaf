package cn.nornevo.target.model

import android.net.Uri

import cn.nornevo.target.model.listener.OnLuBanListener

import io.multimoon.colorful.CAppCompatActivity

/**
 * Compresses an image with Luban; the compressed file's path comes back through the listener.
 */
interface LuBanModel {

    /**
     * 鲁班压缩图片，并返回压缩后的路径
     * @param activity CAppCompatActivity
     * @param fileUri 图像Uri
     * @param listener 提交监听
     */
    fun handleImageGetPath(
        activity: CAppCompatActivity,
        fileUri: Uri,
        listener: OnLuBanListener
    )

}
