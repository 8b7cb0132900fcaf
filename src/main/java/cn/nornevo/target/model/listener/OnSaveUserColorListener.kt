/*
 * Saving the user color returns the color string, or else the AVException.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnSaveUserColorListener {

    fun onSaveUserColorSuccess(color:String)

    fun onSaveUserColorFailed(err: AVException)

}
