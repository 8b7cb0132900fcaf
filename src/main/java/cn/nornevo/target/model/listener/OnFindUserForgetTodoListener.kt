package cn.nornevo.target.model.listener

interface OnFindUserForgetTodoListener {

    /**
     * Success yields a single Int; failure yields a message string.
     */
    fun onFindUserForgetTodoSuccess(num:Int)

    fun onFindUserForgetTodoFailed(err:String)

}
