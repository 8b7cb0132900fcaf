package cn.nornevo.target

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import cn.nornevo.target.controller.MainActivity
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.LogInCallback
import com.avos.avoscloud.SignUpCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer
import java.time.Duration

/** Shared steps of the tests: the clock of the main thread, the backend, screens and what they show. */
object TestSupport {

    /** Runs what is due on the main thread (callbacks of the stand-ins, posted work). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread's clock run on, for delayed work and animations. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles until [done] holds, for work that crosses threads (the API server); fails after 5 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in 5 s" }
            Thread.sleep(10)
        }
    }

    /** Starts the API server stand-in once per test JVM and points the app's setting at it. */
    fun apiServer(): ApiServer = ApiServer.shared()

    /** Signs up a user with the backend and signs it in, as a previous session would have left it. */
    fun signedInUser(name: String = "tester", password: String = "secret"): AVUser {
        val user = AVUser()
        user.put("username", name)
        user.put("password", password)
        user.put("OnTrial", 3)
        user.put("isPayUser", 0)
        var failure: AVException? = null
        user.signUpInBackground(object : SignUpCallback() {
            override fun done(e: AVException?) { failure = e }
        })
        idle()
        check(failure == null) { "sign-up failed: $failure" }
        AVUser.logInInBackground(name, password, object : LogInCallback<AVUser>() {
            override fun done(user: AVUser?, e: AVException?) { failure = e }
        })
        idle()
        check(failure == null) { "sign-in failed: $failure" }
        return AVUser.getCurrentUser()
    }

    /** Starts the launcher activity as the launcher does. */
    fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Starts the activity [from] asked for last, as the system would; fails when it asked for none. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
        check(intent.component?.className == type.name) { "started ${intent.component} instead of $type" }
        return open(type, intent)
    }

    /** Starts [type] with [intent]. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T {
        intent.setClass(RuntimeEnvironment.getApplication(), type)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts of the shown views under [view], in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
