package cn.nornevo.target.model.listener

interface OnUpdateTodoListener {

    /**
     * Success echoes every edited field plus cacheContent; failure is only an Int code.
     */
    fun onUpdateTodoSuccess(id: String, content: String, incentive: String, targetDays: Int, cacheContent: String)

    fun onUpdateTodoFailed(errorCode: Int)

}
