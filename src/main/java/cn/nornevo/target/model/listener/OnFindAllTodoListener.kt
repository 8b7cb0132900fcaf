package cn.nornevo.target.model.listener

import cn.nornevo.target.bean.TodoBean

/**
 * Unlike the other listeners, these method names lack the on prefix; failure passes a String.
 */
interface OnFindAllTodoListener {

    fun findAllTodoSuccess(findTodoBeanList: List<TodoBean>)

    fun findAllTodoFailed(error: String)

}
