/*
 * App update lookup result, handing over the raw AVObject instead of a parsed bean.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVObject

interface OnFindAppUpdateListener {

    fun onFindAppUpdateSuccess(update: AVObject)

    fun onFindAppUpdateFailed(err: String)

}
