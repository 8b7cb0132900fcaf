/*
 * Feedback submission outcome, with failures reported by an integer error code.
 */
package cn.nornevo.target.model.listener

interface OnFeedbackListener {

    fun onFeedbackSuccess()

    fun onFeedbackFailed(errorCode: Int)

}
