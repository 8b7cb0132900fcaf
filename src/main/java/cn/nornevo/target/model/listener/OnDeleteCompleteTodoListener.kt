package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnDeleteCompleteTodoListener {

    fun onDeleteCompleteTodoSuccess()

    /**
     * Failure hands over the SDK's AVException itself, not a code or message.
     */
    fun onDeleteCompleteTodoFailed(err: AVException)

}
