/*
 * Name configuration result: success hands back the name, and failure an error string.
 */
package cn.nornevo.target.model.listener

interface OnConfigNameListener {

    fun onConfigNameSuccess(name:String)

    fun onConfigNameFailed(err:String)

}
