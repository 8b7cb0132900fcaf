/*
 * Stores one boolean flag in the shared private "dataGet" preferences file. The setter chains
 * edit, put and apply in a single expression, and reading defaults to false.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context

object NavColorPreference {
    private const val DATA = "dataGet"
    private const val NAV_COLOR = "nav_color"

    fun setNavColorMode(context: Context, navColor: Boolean) {
        context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
            .edit().putBoolean(NAV_COLOR, navColor).apply()
    }

    fun getNavColorMode(context: Context): Boolean {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(NAV_COLOR, false)
    }
}
