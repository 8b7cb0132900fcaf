/*
 * Stores one boolean flag under its own key in the shared private "dataGet" preferences file. It
 * reads false until setIsShowFingerAuthenticate stores true, and apply writes to disk in the
 * background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object FingerAuthenticatePreference {
    private const val DATA = "dataGet"
    private const val IS_SHOW_FINGER_AUTHENTICATE = "is_show_finger_authenticate"

    fun setIsShowFingerAuthenticate(context: Context, isShow: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(IS_SHOW_FINGER_AUTHENTICATE, isShow)
        ed.apply()
    }

    fun getIsShowFingerAuthenticate(context: Context): Boolean {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(IS_SHOW_FINGER_AUTHENTICATE, false)
    }
}
