/*
 * File save result: success gives a url string, and failure the AVException.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnSaveFileListener {

    fun onSaveFileSuccess(url: String)

    fun onSaveFileFailed(err: AVException)

}
