/*
 * Builds MainActivity under Robolectric and lets the main looper run, then keeps building, with
 * its intent, whatever activity the current one started, until one starts nothing. The last
 * activity's view tree has its animations cleared and its texts printed, and it is then drawn into
 * a bitmap saved as target/screen.png. ApiServer.shared() is called first so the server is up
 * before the first request.
 */
package cn.nornevo.target

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import cn.nornevo.target.controller.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.api.ApiServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (see README): runs the app from its launcher activity with the API server
 * stand-in, follows the activities it starts, prints the texts the screen shows and saves a PNG.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        ApiServer.shared()
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // idleFor advances the paused main looper's clock by five seconds and runs what was
        // posted, such as the Retrofit replies that RetrofitFactory posts to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        while (true) {
            // nextStartedActivity takes the intent off the list, so each started activity is
            // followed once.
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
        val root = activity.window.decorView
        endAnimations(root)
        println("== " + activity.javaClass.name)
        TestSupport.texts(root).forEach { println(it) }
        // createBitmap rejects a zero size, so a view that was never laid out still gives a 1×1
        // picture.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to " + png.absolutePath)
    }

    /** The picture shows where the fades and list animations end. */
    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) {
            // Clearing the layout animation stops a group from animating its children again on the
            // next layout.
            view.layoutAnimation = null
            (0 until view.childCount).forEach { endAnimations(view.getChildAt(it)) }
        }
    }
}
