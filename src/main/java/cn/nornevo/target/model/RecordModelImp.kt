package cn.nornevo.target.model

import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.model.listener.OnEditRecordListener
import cn.nornevo.target.model.listener.OnFindAllRecordListListener
import cn.nornevo.target.model.listener.OnFindAllRecordListener
import cn.nornevo.target.model.listener.OnFindRecordContentListener
import cn.nornevo.target.model.listener.OnSearchTodoRecordListener
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.SaveCallback

class RecordModelImp: RecordModel {
    //获取所有的todoCardRecord
    override fun findAllRecord(todoId: String, listener: OnFindAllRecordListener) {
        val avQuery = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQuery.whereEqualTo("todo", AVObject.createWithoutData("Todo", todoId))
        avQuery.findInBackground(object : FindCallback<TodoCardRecordBean>() {
            override fun done(results: MutableList<TodoCardRecordBean>?, e: AVException?) {
                if (e == null) {
                    listener.onFindAllRecordSuccess(results!!)

                } else {
                    listener.onFindAllRecordFailed(e.code)
                }
            }
        })
    }

    /**
     * An empty match is reported as success with the fixed text 未签到 in place of content, so the
     * listener always receives a string.
     */
    override fun searchTodoRecord(todoId: String, dayCode: Int, listener: OnSearchTodoRecordListener) {
        val avQueryTodoId = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQueryTodoId.whereEqualTo("todo", AVObject.createWithoutData("Todo", todoId))
        val avQueryDate = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQueryDate.whereEqualTo("card_date", dayCode)
        val avQueryTodoRecord = AVQuery.and(arrayListOf(avQueryTodoId, avQueryDate))
        avQueryTodoRecord.findInBackground(object : FindCallback<TodoCardRecordBean>() {
            override fun done(results: MutableList<TodoCardRecordBean>?, e: AVException?) {
                if (e == null) {
                    if (results!= null && results.size == 0) {
                        listener.onSearchTodoRecordSuccess("未签到")
                    } else {
                        listener.onSearchTodoRecordSuccess(results!![0].cardContent)
                    }
                } else {
                    listener.onSearchTodoRecordFailed(e.code)
                }
            }

        })
    }

    override fun findRecordContent(todoId: String, dayCode: Int, listener: OnFindRecordContentListener) {
        val avQueryTodoId = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQueryTodoId.whereEqualTo("todo", AVObject.createWithoutData("Todo", todoId))
        val avQueryDate = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQueryDate.whereEqualTo("card_date", dayCode)
        val avQueryTodoRecord = AVQuery.and(arrayListOf(avQueryTodoId, avQueryDate))
        avQueryTodoRecord.findInBackground(object : FindCallback<TodoCardRecordBean>() {
            override fun done(results: MutableList<TodoCardRecordBean>?, e: AVException?) {
                if (e == null) {
                    if (results!=null && results.size == 0) {
                        listener.onFindRecordContentFailed(404)
                    } else {
                        listener.onFindRecordContentSuccess(results!!)
                    }
                } else {
                    listener.onFindRecordContentFailed(e.code)
                }
            }
        })
    }

    override fun editRecord(cardContent: String, todoCardRecordId: String, listener: OnEditRecordListener) {
        // Only objectId and cardContent are set, so the save targets the existing record with that
        // id and writes its new content.
        val todoCardRecordBean = TodoCardRecordBean()
        todoCardRecordBean.objectId = todoCardRecordId
        todoCardRecordBean.cardContent = cardContent
        todoCardRecordBean.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    listener.onEditRecordSuccess()
                } else {
                    listener.onEditRecordFailed(e.code)
                }
            }
        })
    }

    override fun findAllRecordList(todoId: String, limit: Int, listener: OnFindAllRecordListListener) {
        val avQuery = AVQuery<TodoCardRecordBean>("TodoCardRecord")
        avQuery.whereEqualTo("todo", AVObject.createWithoutData("Todo", todoId))
        // No sort order is set, so which records fall within the limit depends on the order the
        // server returns them in.
        avQuery.setLimit(limit)
        avQuery.findInBackground(object : FindCallback<TodoCardRecordBean>() {
            override fun done(results: MutableList<TodoCardRecordBean>?, e: AVException?) {
                if (e == null) {
                    listener.onFindAllRecordListSuccess(results!!)
                } else {
                    listener.onFindAllRecordListFailed(e.code)
                }
            }
        })
    }
}
