/*
 * Stores one file path string in the shared private "dataGet" preferences file. The getter returns
 * the empty string when no path has been stored, and apply writes to disk in the background.
 */
package cn.nornevo.target.utils.perferences

import android.content.Context

object UCropPreferences {

    private const val DATA = "dataGet"
    private const val UCROP_FILE_PATH_PUT = "ucrop_file_path_put"

    fun setUCropFilePath(context: Context, path: String) {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        val ed = sp.edit()
        ed.putString(UCROP_FILE_PATH_PUT, path)
        ed.apply()
    }

    fun getUCropFilePath(context: Context): String {
        val sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE)
        return sp.getString(UCROP_FILE_PATH_PUT, "")!!
    }


}
