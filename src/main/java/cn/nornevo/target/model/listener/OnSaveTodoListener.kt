package cn.nornevo.target.model.listener

interface OnSaveTodoListener {

    fun onSaveTodoSuccess()

    fun onSaveTodoFailed(errorCode: Int)

}
