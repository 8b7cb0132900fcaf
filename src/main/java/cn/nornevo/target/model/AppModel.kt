/*
 * Declares the app-level lookups, a payment message and update info, each reported to a listener.
 */
package cn.nornevo.target.model

import cn.nornevo.target.model.listener.OnFindAppPayListener
import cn.nornevo.target.model.listener.OnFindAppUpdateListener

interface AppModel {

    /**
     * AppPayMessage
     */
    fun findAppPayMessage(listener: OnFindAppPayListener)

    /**
     * 查找更新信息
     */
    fun findUpdate(listener: OnFindAppUpdateListener)

}
