package cn.nornevo.target

import android.app.Application

import cn.nornevo.target.db.Complete
import cn.nornevo.target.db.Todo
import cn.nornevo.target.util.ActivityManager

import com.avos.avoscloud.AVOSCloud
import com.avos.avoscloud.AVObject

class TargetApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AVOSCloud.initialize(this, APP_ID, APP_KEY)
        AVObject.registerSubclass(Todo::class.java)
        AVObject.registerSubclass(Complete::class.java)

        // The returned instance is discarded; only the call itself matters here.
        ActivityManager.getInstance()
    }
    companion object {

        private var APP_ID = "YOUR_LEANCLOUD_APP_ID"
        private var APP_KEY = "YOUR_LEANCLOUD_APP_KEY"
    }
}
