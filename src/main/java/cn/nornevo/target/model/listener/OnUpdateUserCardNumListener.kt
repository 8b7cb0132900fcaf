/*
 * Result of updating the user card num; failure passes the AVException.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnUpdateUserCardNumListener {

    fun onUpdateUserCardNumSuccess()

    fun onUpdateUserCardNumFailed(err: AVException)

}
