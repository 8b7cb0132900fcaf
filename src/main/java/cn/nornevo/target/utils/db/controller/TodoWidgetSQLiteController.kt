package cn.nornevo.target.utils.db.controller

import android.content.Context
import android.content.Intent
import android.database.Cursor
import cn.nornevo.target.bean.TodoSQLiteBean
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.utils.db.SQLiteController

class TodoWidgetSQLiteController {

    /**
     * The table check runs only when isCreatedDatabase is false, meaning database was not yet
     * opened in this process or its file is gone.
     */
    init {
        if (!SQLiteController.isCreatedDatabase()) {
            SQLiteController.createDatabase()
            if (!SQLiteController.isCreatedTable("todo", "content")) {
                createTodosTable()
            }
        }
    }

    /**
     * queryTodoList reads these columns by index in this order: content 0, already 1, day 2, sign
     * 3.
     */
    private fun createTodosTable() {
        SQLiteController.database.execSQL("create table todo (" +
                "content text, " +
                "already integer, " +
                "day integer, " +
                "sign integer)")
    }

    /**
     * Removes every row but sends no broadcast, so the widget keeps its old rows until another
     * refresh.
     */
    fun deleteAllTodos() {
        SQLiteController.database.execSQL("delete from todo")
    }

    /**
     * Upsert keyed on content: an existing row has its already, day and sign overwritten,
     * otherwise a new row is added. Both paths bind values as arguments, broadcast a widget
     * refresh and return true.
     */
    fun insertOrUpdateTodo(context: Context, content: String, already: Int, day: Int, sign: Int): Boolean {
        if (todoIsAdded(content)) {
            // 更新数据
            SQLiteController.database.execSQL("update todo set already = ?, day = ?, sign = ? where content = ?", arrayOf(already, day, sign, content))
            refreshWidgetProvider(context)
            return true
        } else {
            // 插入
            SQLiteController.database.execSQL("insert into todo (content, already, day, sign) values (?, ?, ?, ?)", arrayOf(content, already, day, sign))
            refreshWidgetProvider(context)
            return true
        }
    }

    fun queryTodoList(): MutableList<TodoSQLiteBean> {
        val cursor: Cursor = SQLiteController.database.rawQuery("select * from todo", null)
        val mutableList = mutableListOf<TodoSQLiteBean>()
        try {
            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val content = cursor.getString(0)
                val already = cursor.getInt(1)
                val day = cursor.getInt(2)
                val sign = cursor.getInt(3)
                mutableList.add(TodoSQLiteBean(content, already, day, sign))
                cursor.moveToNext()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor.close()
        }
        return mutableList
    }

    /**
     * True when at least one row has exactly this content.
     */
    fun todoIsAdded(content: String): Boolean {
        val cursor: Cursor = SQLiteController.database.rawQuery("select * from todo where content = ?", arrayOf(content))
        return cursor.use { it.count != 0 }
    }

    fun removeTodo(context: Context, content: String) {
        SQLiteController.database.execSQL("delete from todo where content = ?", arrayOf(content))
        refreshWidgetProvider(context)
    }

    private fun refreshWidgetProvider(context: Context) {
        // An explicit intent aimed at WidgetProvider, so only that receiver gets the update
        // action.
        val intent = Intent(context, WidgetProvider::class.java)
        intent.action = WidgetProvider.ACTION_UPDATE_WIDGET
        context.sendBroadcast(intent)
    }

}
