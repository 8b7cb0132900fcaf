package cn.nornevo.target.bean.api

/**
 * The fields of POST email, in the order EmailApi.postEmail takes them.
 */
data class PostEmailRequestBean(val auth: String,
                                val username: String,
                                val userId: String,
                                val email: String,
                                val content: String,
                                val timeType: Int)
