/*
 * Keeps one process-wide list of activities behind a lazily created singleton, so screens can be
 * finished together. Activities join with addActivity; removeActivity drops one and finishes it,
 * clearAll finishes every listed activity, and clearOther finishes those whose simple class name
 * is not MainActivity.
 */
package cn.nornevo.target.util

import android.app.Activity

class ActivityManager private constructor() {
    var mActivities: MutableList<Activity> = ArrayList()

    fun addActivity(activity: Activity) {
        // The contains check keeps each activity in the list at most once.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity)
        }
    }

    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            if (mActivities.contains(activity)) {
                mActivities.remove(activity)
            }
            activity.finish()
        }
    }

    fun clearAll() {
        for (activity in mActivities) {
            activity.finish()
        }
    }

    fun clearOther() {
        for (activity in mActivities) {
            if (activity.javaClass.getSimpleName() != "MainActivity") {
                activity.finish()
            }
        }
    }

    companion object {
        var mActivityManager: ActivityManager? = null

        val instance: ActivityManager
            get() {
                // mActivityManager stays null until instance is first read.
                if (mActivityManager == null) {
                    mActivityManager = ActivityManager()
                }
                return mActivityManager as ActivityManager
            }
    }
}
