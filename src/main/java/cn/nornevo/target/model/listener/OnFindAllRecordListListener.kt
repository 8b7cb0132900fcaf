package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCardRecordBean

/**
 * Same shape as OnFindAllRecordListener, but the two are distinct types and not interchangeable.
 */
interface OnFindAllRecordListListener {

    fun onFindAllRecordListSuccess(list: MutableList<TodoCardRecordBean>)

    fun onFindAllRecordListFailed(errorCode: Int)

}
