package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCardRecordBean
import com.avos.avoscloud.AVException

interface OnFindLastRecordListener {

    /**
     * Both beans are null when isEmpty is true, so check isEmpty before using them.
     */
    fun onFindLastRecordSuccess(isEmpty:Boolean,recordBean: TodoCardRecordBean?,previousRecordBean: TodoCardRecordBean?)

    fun onFindLastRecordFailed(err: AVException)

}
