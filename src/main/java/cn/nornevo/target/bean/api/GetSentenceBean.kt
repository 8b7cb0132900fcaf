package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET sentence and POST sentence: data is one sentence, in the same shape as the list
 * items.
 */
data class GetSentenceBean(

    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: GetSentenceDataListBean
)
