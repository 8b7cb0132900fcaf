/*
 * Stores one boolean flag under its own key in the shared private "dataGet" preferences file.
 * Reading before any write gives false, and apply writes to disk in the background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object NoticePreference {
    private const val DATA = "dataGet"
    private const val IS_SHOW_NOTICE_PUT = "is_show_notice_put"

    fun setIsShowNotice(context: Context, isShow: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(IS_SHOW_NOTICE_PUT, isShow)
        ed.apply()
    }

    fun getIsShowNotice(context: Context): Boolean {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(IS_SHOW_NOTICE_PUT, false)
    }
}
