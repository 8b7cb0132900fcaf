/*
 * Login and registration outcomes together: login success yields the AVUser, registration success
 * carries nothing, and both failures give Int codes.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVUser

interface OnLoginListener {

    fun onLoginSuccess(avUser: AVUser)

    fun onLoginFailed(errorCode: Int)

    fun onRegisterSuccess()

    fun onRegisterFailed(errorCode: Int)

}
