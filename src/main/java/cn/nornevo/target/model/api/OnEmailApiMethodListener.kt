/*
 * Callbacks for posting, getting, putting and deleting an email; each has an empty default body,
 * so an implementer overrides only the outcomes it handles.
 */
package cn.nornevo.target.model.api

import cn.nornevo.target.bean.api.GetEmailResponseBean

interface OnEmailApiMethodListener {

    fun postEmailSuccess() {}


    fun postEmailFailed(msg: String) {}

    fun getEmailSuccess(emailResponseBean: GetEmailResponseBean) {}


    fun getEmailFailed(msg: String) {}

    fun putEmailSuccess() {}

    fun putEmailFailed(msg: String) {}

    fun deleteEmailSuccess() {}


    fun deleteEmailFailed(msg: String) {}
}
