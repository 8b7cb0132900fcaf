package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoBean
import com.avos.avoscloud.AVException

interface OnUpdateForeverUserCardNumListener {

    fun onUpdateForeverUserCardNumSuccess(todoBean: TodoBean)

    fun onUpdateForeverUserCardNumFailed(err: AVException)

}
