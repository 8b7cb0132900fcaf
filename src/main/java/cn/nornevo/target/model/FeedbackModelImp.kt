/*
 * Saves one feedback entry as a new cloud object and reports the save result to the listener. On
 * failure, the listener receives the backend's numeric error code.
 */
package cn.nornevo.target.model

import cn.nornevo.target.model.listener.OnFeedbackListener

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SaveCallback

class FeedbackModelImp : FeedbackModel {

    override fun feedback(
        content: String, contact: String,
        userName: String, user: AVUser, listener: OnFeedbackListener
    ) {
        AVObject("Feed").also { feed ->
            feed.put("content", content)
            // An empty contact is left out of the record instead of being stored as an empty
            // field.
            if (contact != "") feed.put("contact", contact)
            feed.put("username", userName)
            // Stores a reference to the user object, which links the entry to that account.
            feed.put("avUser", user)
            feed.saveInBackground(object : SaveCallback() {
                override fun done(avException: AVException?) {
                    when (avException) {
                        null -> {
                            listener.onFeedbackSuccess()
                        }
                        else -> {
                            listener.onFeedbackFailed(avException.code)
                        }
                    }
                }
            })
        }
    }

}
