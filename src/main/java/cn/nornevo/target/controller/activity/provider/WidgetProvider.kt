package cn.nornevo.target.controller.activity.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import cn.nornevo.target.R
import cn.nornevo.target.utils.db.controller.TodoWidgetListViewController
import cn.nornevo.target.utils.db.controller.TodoWidgetSQLiteController
import cn.nornevo.target.utils.perferences.WidgetShowModePreference

/**
 * 微件类
 */
class WidgetProvider : AppWidgetProvider() {

    companion object {

        // 广播接收到的Action
        const val ACTION_WIDGET_LIST_CLICK = "cn.nornevo.target.action.APPWIDGET_LIST_CLICK"
        /**
         * Sent to this provider to redraw every placed instance; onReceive routes it to
         * redrawWidgets.
         */
        const val ACTION_UPDATE_WIDGET = "cn.nornevo.target.action.UPDATE_WIDGET"

        /**
         * Kept in the companion because the system creates a new provider instance per broadcast,
         * so every instance reads and clears through this one controller.
         */
        val todoWidgetSQLiteController = TodoWidgetSQLiteController()

    }

    // 当创建这个AppWidgetProvider时，使用上次设置的时间自动更新就会被触发。
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach {
            drawWidget(context, it)
        }
    }

    // Called when the last widget is removed; all widgets show the same goals.
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        todoWidgetSQLiteController.deleteAllTodos()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super turns the standard widget broadcasts into calls to onUpdate, onDisabled and the
        // other callbacks, so only the custom actions need matching below.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_UPDATE_WIDGET -> redrawWidgets(context)
            ACTION_WIDGET_LIST_CLICK -> {
            }
        }
    }

    /**
     * 刷新所有微件
     */
    private fun redrawWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Ids are looked up by this provider's component, so the redraw covers every placed widget
        // rather than a single id.
        appWidgetManager.getAppWidgetIds(
            ComponentName(context, WidgetProvider::class.java)
        ).forEach { drawWidget(context, it) }
    }

    // 微件大小或位置发生变化时调用
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        drawWidget(context, appWidgetId)
    }

    private fun drawWidget(context: Context, appWidgetId: Int) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val remoteViews = RemoteViews(context.packageName, getWidgetTheme(context))
        // Hidden first so that the text becomes visible only in the empty branch below.
        remoteViews.setViewVisibility(R.id.tv, View.GONE)
        val widgetList = todoWidgetSQLiteController.queryTodoList()
        if (widgetList.isNotEmpty()) {
            // The rows are supplied by the component this intent names; widgetList is used here
            // only to choose between the list and the empty text.
            remoteViews.setRemoteAdapter(
                R.id.listView,
                Intent(context, TodoWidgetListViewController::class.java)
            ) // 更新微件项目布局
        } else {
            remoteViews.setViewVisibility(R.id.tv, View.VISIBLE)
        }
        val appIntent = Intent(context, WidgetProvider::class.java)
        appIntent.action = ACTION_WIDGET_LIST_CLICK
        // Request code 0 and the fixed action give every widget the same broadcast, so a tap
        // anywhere on the layout arrives in onReceive as ACTION_WIDGET_LIST_CLICK.
        val appPendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, 0)
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, appPendingIntent)
        // 更新微件
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        // 刷新微件项目布局
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView)
    }

    private fun getWidgetTheme(context: Context): Int {
        // Mode 1 and any other value, for example 0 or 4, use the transparent layout.
        return when (WidgetShowModePreference.getWidgetShowMode(context)) {
            1 -> R.layout.layout_widget_transparent
            2 -> R.layout.layout_widget_light
            3 -> R.layout.layout_widget_dark
            else -> R.layout.layout_widget_transparent
        }
    }

}
