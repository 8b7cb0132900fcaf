/*
 * Stores one boolean flag in the shared private "dataGet" preferences file. It reads true until
 * setIsFirstOpenTodo stores false, so a fresh install counts as a first open.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object IsFirstOpenTodoPreference {
    private const val DATA = "dataGet"
    private const val IS_FIRST_OPEN_TODO = "is_first_open_todo"

    fun setIsFirstOpenTodo(context: Context, isFirstOpen: Boolean) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putBoolean(IS_FIRST_OPEN_TODO, isFirstOpen)
        ed.apply()
    }

    fun getIsFirstOpenTodo(context: Context): Boolean {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getBoolean(IS_FIRST_OPEN_TODO, true)
    }
}
