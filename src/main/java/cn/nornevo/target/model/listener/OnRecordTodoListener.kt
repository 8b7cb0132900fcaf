package cn.nornevo.target.model.listener

interface OnRecordTodoListener {

    /**
     * Success returns the card content; failure returns only an Int code.
     */
    fun onRecordTodoSuccess(cardContent: String)

    fun onRecordTodoFailed(errorCode: Int)

}
