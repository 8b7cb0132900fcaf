package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET sentence/{page}/{amount} and POST sentence/user.
 */
data class GetSentenceListBean(

    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: GetSentenceListDataBean
)
