/*
 * Stores one integer mode under its own key in the shared private "dataGet" preferences file.
 * Reading before any write gives 1, and apply writes to disk in the background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context
import android.content.SharedPreferences

object SentenceShowModePreference {
    private const val DATA = "dataGet"
    private const val SENTENCE_SHOW_MODE = "sentence_show_mode"

    fun setSentenceShowMode(context: Context, mode: Int) {
        val sp: SharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed: SharedPreferences.Editor = sp.edit()
        ed.putInt(SENTENCE_SHOW_MODE, mode)
        ed.apply()
    }

    fun getSentenceShowMode(context: Context): Int {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getInt(SENTENCE_SHOW_MODE, 1)
    }

}
