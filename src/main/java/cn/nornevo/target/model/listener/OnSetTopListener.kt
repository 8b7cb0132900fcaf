/*
 * Set-top operation result, reporting failure with an error string only.
 */
package cn.nornevo.target.model.listener

interface OnSetTopListener {

    fun onSetTopSuccess()

    fun onSetTopFailed(err:String)

}
