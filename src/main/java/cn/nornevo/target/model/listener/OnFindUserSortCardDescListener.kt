/*
 * Delivers the user list as raw AVObject entries, or an error message on failure.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVObject

interface OnFindUserSortCardDescListener {

    fun onFindUserCardDescSuccess(userList: List<AVObject>)

    fun onFindUserCardDescFailed(err: String)

}
