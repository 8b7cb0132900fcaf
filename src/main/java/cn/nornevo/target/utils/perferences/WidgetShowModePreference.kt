package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object WidgetShowModePreference {
    private const val DATA = "dataGet"
    private const val WIDGET_SHOW_MODE = "widget_show_mode"

    /**
     * Any Int is stored. The widget factory only treats 2 specially.
     */
    fun setWidgetShowMode(context: Context, mode: Int) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putInt(WIDGET_SHOW_MODE, mode)
        ed.apply()
    }

    fun getWidgetShowMode(context: Context): Int {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        // Default 1, which the widget item layout maps to the dark theme.
        return sp.getInt(WIDGET_SHOW_MODE, 1)
    }

}
