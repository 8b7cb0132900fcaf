/*
 * Stores one boolean flag under its own key in the shared private "dataGet" preferences file.
 * Reading before any write gives false, and writes go to disk in the background through apply.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object ListDateDescPreference {
    private const val DATA = "dataGet"
    private const val LIST_DATE_DESC = "list_date_desc"

    fun setListDateDesc(context: Context, list_date_desc: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(LIST_DATE_DESC, list_date_desc)
        ed.apply()
    }

    fun getListDateDesc(context: Context): Boolean {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(LIST_DATE_DESC, false)
    }
}
