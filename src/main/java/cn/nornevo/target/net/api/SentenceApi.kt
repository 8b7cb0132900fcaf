/*
 * Retrofit declarations for the sentence resource. There is a single-sentence GET, a paged list
 * GET with page and amount in the path, a paged per-user list sent as a form POST, a form POST
 * that creates a sentence, and a DELETE by id. Both list calls share GetSentenceListBean, and
 * creating a sentence returns the same bean as the single GET.
 */
package cn.nornevo.target.net.api

import cn.nornevo.target.bean.api.DeleteSentenceBean
import cn.nornevo.target.bean.api.GetSentenceBean
import cn.nornevo.target.bean.api.GetSentenceListBean

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SentenceApi {
    @GET("sentence")
    fun getSentence(): Call<GetSentenceBean>

    /**
     * Both page and amount are written into the path as plain integers, so the caller picks the
     * page numbering.
     */
    @GET("sentence/{page}/{amount}")
    fun getSentenceList(@Path("page") page: Int, @Path("amount") amount: Int): Call<GetSentenceListBean>

    /**
     * This carries the same paging values as getSentenceList, but inside a form body filtered by
     * userId.
     */
    @POST("sentence/user")
    @FormUrlEncoded
    fun postSentenceUserList(
        @Field("userId") userId: String,
        @Field("page") page: Int,
        @Field("amount") amount: Int
    ): Call<GetSentenceListBean>

    /**
     * The anonymous field is sent as the form text "true" or "false".
     */
    @POST("sentence")
    @FormUrlEncoded
    fun postSentence(
        @Field("auth") auth: String,
        @Field("author") author: String,
        @Field("authorId") authorId: String,
        @Field("content") content: String,
        @Field("anonymous") anonymous: Boolean
    ): Call<GetSentenceBean>

    @DELETE("sentence/{id}")
    fun deleteSentence(@Path("id") id: String): Call<DeleteSentenceBean>
}
