/*
 * Keeps one shared SQLite database in a file at the external storage root, and reports whether
 * that database and a given table column exist. createDatabase must succeed before anything reads
 * database, because reading the lateinit property earlier throws. isCreatedDatabase is the check
 * callers use before relying on it.
 */
package cn.nornevo.target.utils.db

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import java.io.File

object SQLiteController {
    private const val fileName = "app_target_database.db"

    /**
     * Set only by createDatabase, and left uninitialized if opening the file throws there.
     */
    lateinit var database: SQLiteDatabase

    /**
     * True once createDatabase has opened the file at the external storage root and that file
     * still exists.
     */
    fun isCreatedDatabase(): Boolean {
        val databaseFile = File(Environment.getExternalStorageDirectory(), fileName)
        return ::database.isInitialized && databaseFile.exists()
    }

    /**
     * Runs a query that returns no rows, so only the column names are read. Returns false when the
     * table or column is missing, or when any exception is thrown, which includes reading database
     * before it is initialized.
     */
    fun isCreatedTable(table: String, column: String): Boolean {
        try {
            val sql = "select * from $table limit 0"
            val cursor = database.rawQuery(sql, null)
            // getColumnIndex gives -1 for a column the result does not have; use closes the cursor
            // either way.
            return cursor.use { it != null && it.getColumnIndex(column) != -1 }
        } catch (e: Exception) {
            return false
        }
    }

    @SuppressLint("SdCardPath")
    fun createDatabase() {
        try {
            // Opens the file if it exists and creates it otherwise; a RuntimeException is printed
            // and leaves database unset.
            database = SQLiteDatabase.openOrCreateDatabase(
                File(
                    Environment.getExternalStorageDirectory(),
                    fileName
                ), null
            )
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
