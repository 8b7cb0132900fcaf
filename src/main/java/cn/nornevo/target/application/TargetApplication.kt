/*
 * Runs once when the app process starts: it connects the LeanCloud SDK with the app's id and key,
 * registers the three bean subclasses, turns off SDK debug logging, then calls ThemeUtils for the
 * default theme.
 */
package cn.nornevo.target.application

import android.app.Application

import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.bean.TodoCompleteBean
import cn.nornevo.target.utils.ThemeUtils

import com.avos.avoscloud.AVOSCloud
import com.avos.avoscloud.AVObject

class TargetApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        AVOSCloud.initialize(
            this,
            "YOUR_LEANCLOUD_APP_ID",
            "YOUR_LEANCLOUD_APP_KEY"
        )

        AVObject.registerSubclass(TodoBean::class.java)
        AVObject.registerSubclass(TodoCardRecordBean::class.java)
        AVObject.registerSubclass(TodoCompleteBean::class.java)

        AVOSCloud.setDebugLogEnabled(false)

        ThemeUtils.initDefaultTheme(this)
    }
}
