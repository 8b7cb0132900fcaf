package cn.nornevo.target.utils.db.controller

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * 为桌面小部件的列表提供数据
 */
class TodoWidgetListViewController : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TodoWidgetListViewFactory(applicationContext)
    }
}
