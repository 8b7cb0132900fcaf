package cn.nornevo.target.model.listener

/**
 * The Int yyyyMMdd form sorts in date order, so days can be compared numerically.
 */
interface OnCardTodoListener {

    /**
     * @param todayDateString 返回yyyy-MM-dd的日期字符串
     * @param todayDateNum 返回yyyyMMdd的日期数字
     */
    fun onCardTodoSuccess(todayDateString: String, todayDateNum: Int)

    fun onCardTodoFailed(errorCode: Int)

}
