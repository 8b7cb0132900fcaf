/*
 * Stores one boolean flag in the private "dataGet" preferences file, which every preference object
 * here shares under distinct keys. Reading before any write gives true. apply updates the
 * in-memory value at once and writes to disk in the background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object CheckConfigEmailPreference {
    private const val DATA = "dataGet"
    private const val IS_CHECK_CONFIG_EMAIL = "is_show_check_config_email"

    fun setIsCheckConfigEmail(context: Context, isShow: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(IS_CHECK_CONFIG_EMAIL, isShow)
        ed.apply()
    }

    fun getIsCheckConfigEmail(context: Context): Boolean {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(IS_CHECK_CONFIG_EMAIL, true)
    }
}
