package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnDeleteForeverTodoListener {

    /**
     * Success returns a content string, while failure returns the raw AVException.
     */
    fun onDeleteForeverTodoSuccess(content:String)

    fun onDeleteForeverTodoFailed(err: AVException)

}
