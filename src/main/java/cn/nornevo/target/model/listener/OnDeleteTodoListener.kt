package cn.nornevo.target.model.listener

interface OnDeleteTodoListener {

    fun onDeleteTodoSuccess()

    fun onDeleteTodoFailed(errorCode: Int)

}
