package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCardRecordBean

interface OnFindRecordContentListener {

    /**
     * Success returns a list of records, possibly several; failure is an Int code.
     */
    fun onFindRecordContentSuccess(list: MutableList<TodoCardRecordBean>)

    fun onFindRecordContentFailed(errorCode: Int)

}
