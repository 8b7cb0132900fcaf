package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoBean

interface OnUpdateTodoAndDeleteRecordListener {

    /**
     * One success covers both the update and the record deletion; failure is a single String.
     */
    fun onUpdateTodoAndDeleteRecordSuccess(todoBean: TodoBean)

    fun onUpdateTodoAndDeleteRecordFailed(err: String)

}
