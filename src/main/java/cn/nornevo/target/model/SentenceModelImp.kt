/*
 * Implements SentenceModel by sending each request as an asynchronous Retrofit call through one
 * SentenceApi proxy and reporting the result to an OnSentenceApiMethodListener. Every method
 * follows the same path: enqueue the call, then in the callback report success only for a 200
 * reply whose body has code 0. Network failures, other statuses and nonzero body codes are
 * reported as failures with a single String message. Successes pass the parsed body, except
 * deleteSentence, which passes nothing. Methods return at once, and results arrive later through
 * the listener.
 */
package cn.nornevo.target.model

import cn.nornevo.target.bean.api.DeleteSentenceBean
import cn.nornevo.target.bean.api.GetSentenceBean
import cn.nornevo.target.bean.api.GetSentenceListBean
import cn.nornevo.target.bean.api.PostSentenceData
import cn.nornevo.target.model.api.OnSentenceApiMethodListener
import cn.nornevo.target.net.RetrofitFactory
import cn.nornevo.target.net.api.SentenceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SentenceModelImp : SentenceModel {
    /**
     * Built once per instance from the shared RetrofitFactory.retrofit. Retrofit generates the
     * SentenceApi implementation from that interface's annotations, and every method below goes
     * through this proxy.
     */
    private val sentenceApi : SentenceApi = RetrofitFactory.retrofit.create(SentenceApi::class.java)

    override fun getSentence(apiMethodListener: OnSentenceApiMethodListener) {
        // enqueue runs the request in the background and returns immediately. Exactly one of
        // onFailure or onResponse is later invoked for the call, so the listener hears one outcome
        // per request.
        sentenceApi.getSentence().enqueue(object : Callback<GetSentenceBean> {
            // Reached when no HTTP response was obtained, for example a network error; the
            // exception's message is passed on, or its class name when it has none.
            override fun onFailure(call: Call<GetSentenceBean>, t: Throwable) {
                apiMethodListener.getSentenceFailed(t.localizedMessage ?: t.toString())
            }
            override fun onResponse(call: Call<GetSentenceBean>, response: Response<GetSentenceBean>) {
                // Retrofit calls onResponse for every HTTP reply, error statuses included, so the
                // status is checked here. Only exactly 200 passes, so another 2xx reply such as
                // 201 or 204 also takes the failure branch.
                if (response.code() == 200) {
                    // A 200 reply can still be a failure: the body's code must be 0, otherwise the
                    // body's message is passed on, or its code ("null" without a body).
                    if (response.body() != null && response.body()!!.code == 0) {
                        apiMethodListener.getSentenceSuccess(response.body()!!)
                    } else {
                        apiMethodListener.getSentenceFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    // The failure message is just the numeric status: a 404 reply reports "404",
                    // and the error body is not read.
                    apiMethodListener.getSentenceFailed(response.code().toString())
                }
            }
        })
    }

    override fun postSentence(postSentenceData: PostSentenceData, apiMethodListener: OnSentenceApiMethodListener) {
        // The PostSentenceData fields are passed by position, so their order must match the
        // parameters of SentenceApi.postSentence. The reply is parsed as a GetSentenceBean, the
        // same type getSentence uses.
        sentenceApi.postSentence(
                postSentenceData.auth,
                postSentenceData.author,
                postSentenceData.authorId,
                postSentenceData.content,
                postSentenceData.anonymous
        ).enqueue(object : Callback<GetSentenceBean> {
            override fun onFailure(call: Call<GetSentenceBean>, t: Throwable) {
                apiMethodListener.postSentenceFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(call: Call<GetSentenceBean>, response: Response<GetSentenceBean>) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        apiMethodListener.postSentenceSuccess(response.body()!!)
                    } else {
                        // Example: a 200 reply whose body has code 3 and a null message reports
                        // "3". If the message were "bad auth", that text would be reported
                        // instead.
                        apiMethodListener.postSentenceFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    apiMethodListener.postSentenceFailed(response.code().toString())
                }
            }
        })
    }

    /**
     * page and amount are forwarded unchanged and are not checked here, so zero or negative values
     * reach the request as given.
     */
    override fun getSentenceList(page: Int, amount: Int, apiMethodListener: OnSentenceApiMethodListener) {
        sentenceApi.getSentenceList(page,amount).enqueue(object : Callback<GetSentenceListBean> {
            override fun onFailure(call: Call<GetSentenceListBean>, t: Throwable) {
                apiMethodListener.getSentenceListFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(call: Call<GetSentenceListBean>, response: Response<GetSentenceListBean>) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        apiMethodListener.getSentenceListSuccess(response.body()!!)
                    } else {
                        apiMethodListener.getSentenceListFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    apiMethodListener.getSentenceListFailed(response.code().toString())
                }
            }
        })
    }

    override fun deleteSentence(id: String, apiMethodListener: OnSentenceApiMethodListener) {
        sentenceApi.deleteSentence(id).enqueue(object: Callback<DeleteSentenceBean> {
            override fun onFailure(call: Call<DeleteSentenceBean>, t: Throwable) {
                apiMethodListener.deleteSentenceFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(call: Call<DeleteSentenceBean>, response: Response<DeleteSentenceBean>) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        // The DeleteSentenceBean is inspected only for its code, so a successful
                        // deletion hands the listener no data.
                        apiMethodListener.deleteSentenceSuccess()
                    } else {
                        apiMethodListener.deleteSentenceFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    apiMethodListener.deleteSentenceFailed(response.code().toString())
                }
            }
        })
    }

    override fun postUserSentenceList(userId: String, page: Int, amount: Int, apiMethodListener: OnSentenceApiMethodListener) {
        // Calls SentenceApi.postSentenceUserList, whose name differs from this method's. It shares
        // GetSentenceListBean and the same body checks with getSentenceList, but reports through
        // the postUserSentenceList callbacks.
        sentenceApi.postSentenceUserList(userId, page, amount).enqueue(object : Callback<GetSentenceListBean> {
            override fun onFailure(call: Call<GetSentenceListBean>, t: Throwable) {
                apiMethodListener.postUserSentenceListFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(call: Call<GetSentenceListBean>, response: Response<GetSentenceListBean>) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        apiMethodListener.postUserSentenceListSuccess(response.body()!!)
                    } else {
                        apiMethodListener.postUserSentenceListFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    apiMethodListener.postUserSentenceListFailed(response.code().toString())
                }
            }

        })
    }
}
