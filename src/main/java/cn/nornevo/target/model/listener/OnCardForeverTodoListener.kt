package cn.nornevo.target.model.listener

interface OnCardForeverTodoListener {

    /**
     * Only success carries a position; failure gives just a message, so it cannot name the item.
     */
    fun onCardForeverTodoSuccess(position: Int)

    fun onCardForeverTodoFailed(err: String)

}
