/*
 * Stores one string under its own key in the shared private "dataGet" preferences file. The getter
 * returns the empty string when nothing has been stored, and apply writes to disk in the
 * background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object PasswordPreference {
    private const val DATA = "dataGet"
    private const val OPEN_PASSWORD_PUT = "open_password_put"

    fun setOpenPassword(context: Context, pass: String) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putString(OPEN_PASSWORD_PUT, pass)
        ed.apply()
    }

    fun getOpenPassword(context: Context): String {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getString(OPEN_PASSWORD_PUT, "")!!
    }
}
