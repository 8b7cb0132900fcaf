/*
 * Gson target for a response with the same code, data and message shape.
 */
package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

data class DeleteSentenceBean(

    @SerializedName("code")
    val code: Int,

    @SerializedName("data")
    val data: Any,

    @SerializedName("message")
    val message: String
)
