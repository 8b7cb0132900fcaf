/*
 * Gson target for one email record. Each property maps to the JSON key of the same name; timeType
 * and latestUpdate are integers, and createAt is kept as a raw string.
 */
package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

data class GetEmailDataResponseBean(

    @SerializedName("id")
    val id: String,

    @SerializedName("userId")
    val userId: String,

    @SerializedName("username")
    val username: String,

    @SerializedName("emailAddress")
    val emailAddress: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("timeType")
    val timeType: Int,

    @SerializedName("latestUpdate")
    val latestUpdate: Int,

    @SerializedName("createAt")
    val createAt: String
)
