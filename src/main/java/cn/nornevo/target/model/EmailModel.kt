package cn.nornevo.target.model

import cn.nornevo.target.bean.api.PostEmailRequestBean
import cn.nornevo.target.bean.api.PutEmailRequestBean
import cn.nornevo.target.model.api.OnEmailApiMethodListener

/**
 * Email backup calls. Every result, success or failure, goes to the listener and is never
 * returned.
 */
interface EmailModel {
    /**
     * Get目标的备份Email
     * @param userId AVUser Id
     */
    fun getEmail(userId: String, listener: OnEmailApiMethodListener)

    /**
     * 按Put方法备份EMail
     * @param putEmailRequestBean 提交信息
     */
    fun putEmail(putEmailRequestBean: PutEmailRequestBean, listener: OnEmailApiMethodListener)

    /**
     * 按Post方法备份EMail
     * @param postEmailRequestBean 提交信息
     */
    fun postEmail(postEmailRequestBean: PostEmailRequestBean, listener: OnEmailApiMethodListener)

    /**
     * 删除目标指定的Email备份
     * @param id Email表对应的objectId
     */
    fun deleteEmail(id: String, listener: OnEmailApiMethodListener)
}
