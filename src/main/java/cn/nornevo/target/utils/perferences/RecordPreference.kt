/*
 * Stores one boolean flag under its own key in the shared private "dataGet" preferences file.
 * Reading before any write gives true, and apply writes to disk in the background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object RecordPreference {
    private const val DATA = "dataGet"
    private const val IS_SHOW_RECORD_PUT = "is_show_record_put"

    fun setIsShowRecord(context: Context, isShow: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(IS_SHOW_RECORD_PUT, isShow)
        ed.apply()
    }

    fun getIsShowRecord(context: Context): Boolean {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(IS_SHOW_RECORD_PUT, true)
    }
}
