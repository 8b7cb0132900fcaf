package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCardRecordBean

/**
 * Same shape as OnFindAllRecordListListener, but the two are distinct types and not
 * interchangeable.
 */
interface OnFindAllRecordListener {

    fun onFindAllRecordSuccess(list: MutableList<TodoCardRecordBean>)

    fun onFindAllRecordFailed(errorCode: Int)

}
