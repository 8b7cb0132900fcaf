/*
 * Reply of POST email; Gson maps code, data and message by name, and data is a plain string.
 */
package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

data class PostEmailResponseBean (
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: String,
    @SerializedName("message")
    val message: String
)
