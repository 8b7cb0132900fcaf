/*
 * Groups an email request's ids, username, content, address and integer timeType into one
 * immutable value.
 */
package cn.nornevo.target.bean.api

data class PutEmailRequestBean(val id:String,
                               val userId:String,
                               val username:String,
                               val content:String,
                               val email:String,
                               val timeType:Int)
