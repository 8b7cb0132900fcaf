/*
 * Starts activities and outside apps through intents: screens of this app with or without a scene
 * transition, a restart from the launcher activity, a web link, a QQ chat and this app's settings
 * page, plus a dialog that leads to PermanentEditionActivity.
 */
package cn.nornevo.target.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import cn.nornevo.target.controller.activity.PermanentEditionActivity

object IntentUtils {

    fun start(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }

    /**
     * withTransition 为 true 时使用共享元素过渡动画启动
     */
    fun start(activity: Activity, withTransition: Boolean, cls: Class<*>) {
        val intent = Intent(activity, cls)
        if (withTransition) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
        } else {
            activity.startActivity(intent)
        }
    }

    fun startIntent(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }

    /**
     * 重新启动App：打开启动页Activity并关闭当前的
     */
    fun restart(activity: Activity) {
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and the
        // !! then throws.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        // CLEAR_TOP removes the activities above the launcher activity if it is already in the
        // task, and finishing the current one afterwards closes it in either case.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        activity.finish()
    }

    fun goUrl(context: Context, url: String) {
        // Uri.parse does not check the text; when no app handles the link, startActivity throws
        // ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * 通过QQ联系开发者，未安装QQ时提示
     */
    fun goToQQForContactMe(activity: Activity) {
        // The package check comes first, so the chat link is sent only when QQ is installed.
        if (checkApkExist(activity, "com.tencent.mobileqq")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")))
        } else {
            ToastUtils.showToast(activity, "本机未安装QQ应用")
        }
    }

    //检测是否安装了某个应用
    private fun checkApkExist(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun goAppInfo(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    /**
     * 邮件提醒属于永久版，非永久版用户选择它时弹出此对话框
     */
    fun showDisCountEmailDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle("永久版功能")
                .setMessage("邮件提醒是永久版的功能，现在升级永久版可随机减免哦~")
                .setPositiveButton("了解永久版") { _, _ -> start(activity, PermanentEditionActivity::class.java) }
                .setNegativeButton("取消", null)
                .show()
    }
}
