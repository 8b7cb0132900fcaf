package cn.nornevo.target.model

import cn.nornevo.target.model.listener.OnEditRecordListener
import cn.nornevo.target.model.listener.OnFindAllRecordListListener
import cn.nornevo.target.model.listener.OnFindAllRecordListener
import cn.nornevo.target.model.listener.OnFindRecordContentListener
import cn.nornevo.target.model.listener.OnSearchTodoRecordListener

interface RecordModel {
    fun findAllRecord(todoId: String, listener: OnFindAllRecordListener)
    fun searchTodoRecord(todoId: String, dayCode: Int, listener: OnSearchTodoRecordListener)
    fun findRecordContent(todoId: String, dayCode: Int, listener: OnFindRecordContentListener)
    fun editRecord(cardContent: String, todoCardRecordId: String, listener: OnEditRecordListener)
    /**
     * limit caps how many records are returned.
     */
    fun findAllRecordList(todoId: String, limit: Int, listener: OnFindAllRecordListListener)
}
