/*
 * Success and failure callbacks for adding to the user forget num, with an error string on
 * failure.
 */
package cn.nornevo.target.model.listener

interface OnAddUserForgetNumListener {

    fun onAddUserForgetNumSuccess()

    fun onAddUserForgetNumFailed(err: String)

}
