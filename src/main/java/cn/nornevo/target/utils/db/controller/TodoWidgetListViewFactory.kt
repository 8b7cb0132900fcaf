package cn.nornevo.target.utils.db.controller

import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoSQLiteBean
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.utils.perferences.WidgetShowModePreference

class TodoWidgetListViewFactory(context: Context) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Snapshot that every position index refers to; it is replaced only in onCreate and
     * onDataSetChanged, so counts and positions agree between reloads.
     */
    private val todoList = arrayListOf<TodoSQLiteBean>()

    private val mContext: Context = context

    override fun onCreate() {
        todoList.clear()
        todoList.addAll(WidgetProvider.todoWidgetSQLiteController.queryTodoList())
    }

    override fun onDataSetChanged() {
        todoList.clear()
        // The previous snapshot is cleared first, so rows deleted from the table also vanish from
        // the widget.
        todoList.addAll(WidgetProvider.todoWidgetSQLiteController.queryTodoList())
        Log.e("call", todoList.toString())
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews = RemoteViews(mContext.packageName, getWidgetItemTheme(mContext))
        // position must be below getCount, or the ArrayList throws IndexOutOfBoundsException.
        val todoSQLiteBean = todoList[position]
        remoteViews.setTextViewText(R.id.content, todoSQLiteBean.content)
        // sign 1 shows the signed icon and any other value the unsigned one. Both branches write
        // already/day, so already 3 and day 10 give "3/10".
        if (todoSQLiteBean.sign == 1) {
            remoteViews.setTextViewText(
                R.id.description,
                todoSQLiteBean.already.toString() + "/" + todoSQLiteBean.day
            )
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_widget_sign)
        } else {
            remoteViews.setTextViewText(
                R.id.description,
                todoSQLiteBean.already.toString() + "/" + todoSQLiteBean.day
            )
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_widget_no_sign)
        }

        return remoteViews
    }

    // Mode 2 uses the light item layout, every other mode the dark one
    private fun getWidgetItemTheme(context: Context): Int {
        val widgetShowMode: Int = WidgetShowModePreference.getWidgetShowMode(context)
        return when (widgetShowMode) {
            2 -> R.layout.layout_item_widget_light
            else -> R.layout.layout_item_widget_dark
        }
    }

    /**
     * A null view lets the host show its own default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun hasStableIds(): Boolean = false

    override fun getCount(): Int {
        return todoList.size
    }

    override fun onDestroy() {
        todoList.clear()
    }

    /**
     * Reports two view types, matching the two item layouts getWidgetItemTheme can pick.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Ids are list positions, so they are not stable: a row keeps its id only while the query
     * returns rows in the same order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
