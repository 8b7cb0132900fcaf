/*
 * Gson envelope whose "data" JSON key is parsed into the nested GetEmailDataResponseBean as
 * dataResponse.
 */
package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

data class GetEmailResponseBean(
        @SerializedName("code")
        val code: Int,
        @SerializedName("message")
        val message: String,
        @SerializedName("data")
        val dataResponse: GetEmailDataResponseBean
)
