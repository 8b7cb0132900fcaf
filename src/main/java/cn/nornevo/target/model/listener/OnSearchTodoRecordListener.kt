package cn.nornevo.target.model.listener

interface OnSearchTodoRecordListener {

    /**
     * The search result comes back as one String, not a list of records.
     */
    fun onSearchTodoRecordSuccess(content: String)

    fun onSearchTodoRecordFailed(errorCode: Int)

}
