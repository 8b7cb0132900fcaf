/*
 * Retrofit declarations for the server's email resource. Records are created with a form POST,
 * changed with a form PUT and removed with a DELETE, each addressed by record id in the path. A
 * user's records are read with a GET on the same path pattern using the user id. Every method
 * returns an unstarted Call, which the caller must execute or enqueue.
 */
package cn.nornevo.target.net.api

import cn.nornevo.target.bean.api.DeleteEmailResponseBean
import cn.nornevo.target.bean.api.GetEmailResponseBean
import cn.nornevo.target.bean.api.PostEmailResponseBean
import cn.nornevo.target.bean.api.PutEmailResponseBean

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface EmailApi {
    @POST("email")
    @FormUrlEncoded
    fun postEmail(
        @Field("auth") auth: String,
        @Field("username") username: String,
        @Field("userId") userId: String,
        @Field("email") email: String,
        @Field("content") content: String,
        @Field("timeType") timeType: Int
    ): Call<PostEmailResponseBean>

    @DELETE("email/{id}")
    fun deleteEmail(@Path("id") id: String): Call<DeleteEmailResponseBean>

    /**
     * The same fields as postEmail go into the form except auth, and the record is picked by the
     * id path segment.
     */
    @PUT("email/{id}")
    @FormUrlEncoded
    fun putEmail(
        @Path("id") id: String,
        @Field("userId") userId: String,
        @Field("username") username: String,
        @Field("content") content: String,
        @Field("email") email: String,
        @Field("timeType") timeType: Int
    ): Call<PutEmailResponseBean>

    /**
     * This shares the email/{…} pattern with DELETE and PUT, but the segment here is a user id, so
     * only the HTTP verb tells the routes apart.
     */
    @GET("email/{userId}")
    fun getEmail(@Path("userId") userId: String): Call<GetEmailResponseBean>
}
