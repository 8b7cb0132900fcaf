package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoCompleteBean

interface OnFindAllTodoCompleteListener {

    fun onFindAllCompleteTodoSuccess(list: List<TodoCompleteBean>)

    fun onFindAllCompleteTodoFailed(errorCode: Int)

}
