/*
 * Delivers the app pay message string, or an error string on failure.
 */
package cn.nornevo.target.model.listener

interface OnFindAppPayListener {

    fun onFindAppPayMessageSuceess(message: String)

    fun onFindAppPayMessageFailed(err: String)

}
