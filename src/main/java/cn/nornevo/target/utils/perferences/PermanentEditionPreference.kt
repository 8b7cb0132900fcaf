/*
 * Stores one integer in the shared private "dataGet" preferences file; reading before any write
 * gives 0.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context

object PermanentEditionPreference {

    private const val DATA = "dataGet"
    private const val PERMANENT_DATE = "permanent_date"

    fun setPermanentEditionDate(context: Context, dateInt: Int) {
        context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
                .edit().apply {
                    putInt(PERMANENT_DATE, dateInt)
                }.apply()
    }

    fun getPermanentEditionDate(context: Context): Int {
        return context.getSharedPreferences(DATA, Context.MODE_PRIVATE).getInt(PERMANENT_DATE, 0)
    }

}
