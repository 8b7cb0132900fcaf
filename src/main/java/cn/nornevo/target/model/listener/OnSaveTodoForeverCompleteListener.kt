package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnSaveTodoForeverCompleteListener {

    fun onSaveTodoForeverCompleteSuccess(todoId: String)

    fun onSaveTodoForeverCompleteFailed(err: AVException)

}
