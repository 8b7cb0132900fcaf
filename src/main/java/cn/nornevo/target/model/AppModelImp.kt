/*
 * Fetches single fixed records from the cloud backend and hands each result to the caller's
 * listener. Both methods return at once and the callback runs later. On an error, the listener
 * receives the exception's string form.
 */
package cn.nornevo.target.model

import cn.nornevo.target.model.listener.OnFindAppPayListener
import cn.nornevo.target.model.listener.OnFindAppUpdateListener

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.GetCallback

class AppModelImp : AppModel {

    override fun findUpdate(listener: OnFindAppUpdateListener) {
        // The record is addressed only by class name and objectId; fetchInBackground fills in its
        // fields before done is called.
        AVObject.createWithoutData("Update", "5a82be5e0b616000382d4181")
            .fetchInBackground(object : GetCallback<AVObject>() {
                override fun done(avObject: AVObject?, avException: AVException?) {
                    if (avException == null) {
                        if (avObject == null) throw NullPointerException()
                        listener.onFindAppUpdateSuccess(avObject)
                    } else {
                        listener.onFindAppUpdateFailed(avException.toString())
                    }
                }
            })
    }

    override fun findAppPayMessage(listener: OnFindAppPayListener) {
        AVObject.createWithoutData("payUtil", "5aec6afba22b9d0044381cc3").also { avObject ->
            avObject.fetchInBackground(object : GetCallback<AVObject>() {
                override fun done(avObject: AVObject?, avException: AVException?) {
                    if (avException == null) {
                        // Only the message field of the fetched record is passed on to the
                        // listener.
                        val message = avObject!!.getString("message")
                        listener.onFindAppPayMessageSuceess(message)
                    } else {
                        listener.onFindAppPayMessageFailed(avException.toString())
                    }
                }
            })
        }
    }

}
