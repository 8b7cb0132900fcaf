package cn.nornevo.target.model.listener

interface OnSaveTodoCompleteListener {

    fun onSaveTodoCompleteSuccess()

    /**
     * Failure arrives as a String, not an AVException as in the forever variant.
     */
    fun onSaveTodoCompleteFailed(error: String)

}
