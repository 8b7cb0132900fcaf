/*
 * Password reset outcome; failure carries only an integer error code.
 */
package cn.nornevo.target.model.listener

interface OnResetPasswordListener {

    fun onResetPasswordSuccess()

    fun onResetPasswordFailed(errorCode:Int)

}
