/*
 * Callback pair reporting whether cleaning the user limit succeeded, or why it failed.
 */
package cn.nornevo.target.model.listener

interface OnCleanUserLimitListener {

    fun onCleanUserLimitSuccess()

    fun onCleanUserLimitFailed(err: String)

}
