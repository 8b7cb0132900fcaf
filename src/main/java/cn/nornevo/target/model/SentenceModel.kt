package cn.nornevo.target.model

import cn.nornevo.target.bean.api.PostSentenceData
import cn.nornevo.target.model.api.OnSentenceApiMethodListener

/**
 * Declares the sentence operations, each reporting its outcome through the same
 * OnSentenceApiMethodListener type instead of returning a value, so one listener implementation
 * can serve them all.
 */
interface SentenceModel {
    fun getSentence(apiMethodListener: OnSentenceApiMethodListener)
    fun postSentence(postSentenceData: PostSentenceData, apiMethodListener: OnSentenceApiMethodListener)
    fun getSentenceList(page: Int, amount: Int, apiMethodListener: OnSentenceApiMethodListener)
    fun postUserSentenceList(userId: String, page: Int, amount: Int, apiMethodListener: OnSentenceApiMethodListener)
    fun deleteSentence(id: String, apiMethodListener: OnSentenceApiMethodListener)
}
