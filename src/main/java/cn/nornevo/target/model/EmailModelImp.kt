/*
 * Puts the Retrofit EmailApi behind EmailModel. Each method enqueues one asynchronous call and
 * turns its outcome into one success or failed callback on the listener. All four share one rule:
 * success needs HTTP 200 and a body whose code is 0. Anything else fails with a text: the
 * transport error, the HTTP status, or the body's message or code.
 */
package cn.nornevo.target.model

import cn.nornevo.target.bean.api.DeleteEmailResponseBean
import cn.nornevo.target.bean.api.GetEmailResponseBean
import cn.nornevo.target.bean.api.PostEmailRequestBean
import cn.nornevo.target.bean.api.PostEmailResponseBean
import cn.nornevo.target.bean.api.PutEmailRequestBean
import cn.nornevo.target.bean.api.PutEmailResponseBean
import cn.nornevo.target.model.api.OnEmailApiMethodListener
import cn.nornevo.target.net.RetrofitFactory
import cn.nornevo.target.net.api.EmailApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailModelImp : EmailModel {

    /**
     * Built once per model instance from the shared RetrofitFactory client; paths and parameter
     * names are defined in EmailApi.
     */
    private val emailApi = RetrofitFactory.retrofit.create(EmailApi::class.java)

    override fun getEmail(userId: String, listener: OnEmailApiMethodListener) {
        emailApi.getEmail(userId)
            .enqueue(object : Callback<GetEmailResponseBean> {
                override fun onFailure(call: Call<GetEmailResponseBean>, t: Throwable) {
                    // A throwable without a message is passed on by its class name.
                    listener.getEmailFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<GetEmailResponseBean>,
                    response: Response<GetEmailResponseBean>
                ) {
                    // A non-200 status ignores any body; for example, HTTP 404 fails with the text
                    // "404".
                    if (response.code() == 200) {
                        // HTTP 200 alone is not success, because the body's own code must also be
                        // 0. A null body falls to the else branch, where body()?.code.toString()
                        // yields "null".
                        if (response.body() != null && response.body()!!.code == 0) {
                            // Only getEmail passes the parsed body on; the other three methods
                            // report success without data.
                            listener.getEmailSuccess(response.body()!!)
                        } else {
                            listener.getEmailFailed(response.body()?.code.toString())
                        }
                    } else {
                        listener.getEmailFailed(response.code().toString())
                    }
                }
            })
    }

    override fun putEmail(putEmailRequestBean: PutEmailRequestBean, listener: OnEmailApiMethodListener) {
        // Arguments are positional, so their order must match the parameters of EmailApi.putEmail.
        emailApi.putEmail(
            putEmailRequestBean.id,
            putEmailRequestBean.userId,
            putEmailRequestBean.username,
            putEmailRequestBean.content,
            putEmailRequestBean.email,
            putEmailRequestBean.timeType
        ).enqueue(object : Callback<PutEmailResponseBean> {
            override fun onFailure(call: Call<PutEmailResponseBean>, t: Throwable) {
                listener.putEmailFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(
                call: Call<PutEmailResponseBean>,
                response: Response<PutEmailResponseBean>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        listener.putEmailSuccess()
                    } else {
                        // Here the failure text is the body's message, else its code as getEmail
                        // gives it.
                        listener.putEmailFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    // For example, HTTP 500 gives the failure text "500".
                    listener.putEmailFailed(response.code().toString())
                }
            }
        })
    }

    override fun postEmail(postEmailRequestBean: PostEmailRequestBean, listener: OnEmailApiMethodListener) {
        // Also positional, in the order of EmailApi.postEmail; unlike putEmail, this call sends
        // auth and no record id.
        emailApi.postEmail(
            postEmailRequestBean.auth,
            postEmailRequestBean.username,
            postEmailRequestBean.userId,
            postEmailRequestBean.email,
            postEmailRequestBean.content,
            postEmailRequestBean.timeType
        ).enqueue(object : Callback<PostEmailResponseBean> {
            override fun onFailure(call: Call<PostEmailResponseBean>, t: Throwable) {
                listener.postEmailFailed(t.localizedMessage ?: t.toString())
            }

            override fun onResponse(
                call: Call<PostEmailResponseBean>,
                response: Response<PostEmailResponseBean>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body()!!.code == 0) {
                        listener.postEmailSuccess()
                    } else {
                        // The message comes first and the code second, so a body with code 2 and a
                        // null message fails with "2".
                        listener.postEmailFailed(response.body()?.message ?: response.body()?.code.toString())
                    }
                } else {
                    listener.postEmailFailed(response.code().toString())
                }
            }
        })
    }

    override fun deleteEmail(id: String, listener: OnEmailApiMethodListener) {
        // The record is addressed by its Email-table objectId, not by the user.
        emailApi.deleteEmail(id)
            .enqueue(object : Callback<DeleteEmailResponseBean> {
                override fun onFailure(call: Call<DeleteEmailResponseBean>, t: Throwable) {
                    listener.deleteEmailFailed(t.localizedMessage ?: t.toString())
                }

                override fun onResponse(
                    call: Call<DeleteEmailResponseBean>,
                    response: Response<DeleteEmailResponseBean>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null && response.body()!!.code == 0) {
                            listener.deleteEmailSuccess()
                        } else {
                            listener.deleteEmailFailed(response.body()?.message ?: response.body()?.code.toString())
                        }
                    } else {
                        listener.deleteEmailFailed(response.code().toString())
                    }
                }
            })
    }

}
