package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCardRecordBean
import com.avos.avoscloud.AVException

interface OnFindLastRecordListener {

    /**
     * Both beans are non-null even when isEmpty is true, so check isEmpty before trusting their
     * contents.
     */
    fun onFindLastRecordSuccess(isEmpty:Boolean,recordBean: TodoCardRecordBean,record_Bean_last: TodoCardRecordBean)

    fun onFindLastRecordFailed(err: AVException)

}
