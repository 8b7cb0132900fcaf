/*
 * Callbacks reporting success or failure for sentence requests: get, post and delete a single
 * sentence, fetch a sentence list, and post a user sentence list. Every method has an empty
 * default body, so any outcome left unoverridden is ignored.
 */
package cn.nornevo.target.model.api

import cn.nornevo.target.bean.api.GetSentenceBean
import cn.nornevo.target.bean.api.GetSentenceListBean

interface OnSentenceApiMethodListener {

    fun getSentenceSuccess(getSentenceBean: GetSentenceBean) {}

    fun getSentenceFailed(msg: String) {}

    fun postSentenceSuccess(getSentenceBean: GetSentenceBean) {}

    fun postSentenceFailed(msg: String) {}

    fun deleteSentenceSuccess() {}

    fun deleteSentenceFailed(msg: String) {}

    fun getSentenceListSuccess(getSentenceListBean:GetSentenceListBean) {}

    fun getSentenceListFailed(msg: String) {}

    fun postUserSentenceListSuccess(getUserSentenceBean: GetSentenceListBean) {}

    fun postUserSentenceListFailed(msg: String) {}
}
