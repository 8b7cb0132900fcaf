/*
 * Shows a full-screen intro made of an image and seven text lines that fade in together. A button
 * then appears and fades in one second later. Tapping the button starts LoginActivity and closes
 * the splash. Pressing back closes both the splash and the activity held in MainActivity.instance.
 */
package cn.nornevo.target.controller.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.nornevo.target.R
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.utils.AnimationUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.perferences.NavColorPreference
import io.multimoon.colorful.CAppCompatActivity

class SplashActivity : CAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if(NavColorPreference.getNavColorMode(this)){
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        // A translucent status bar plus the immersive-sticky, fullscreen and hidden-navigation
        // flags let the layout cover the system bars. A swipe brings the bars back only for a
        // moment.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val option = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_splash)
        init()
    }

    private fun init() {
        val imageView = findViewById<ImageView>(R.id.imageView)
        // Decodes the full splash bitmap from resources each time this activity is created.
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, R.mipmap.splash))
        val content1 = findViewById<TextView>(R.id.content_1)
        val content2 = findViewById<TextView>(R.id.content_2)
        val content3 = findViewById<TextView>(R.id.content_3)
        val content4 = findViewById<TextView>(R.id.content_4)
        val content5 = findViewById<TextView>(R.id.content_5)
        val content6 = findViewById<TextView>(R.id.content_6)
        val content7 = findViewById<TextView>(R.id.content_7)
        val button = findViewById<Button>(R.id.button)
        // Hidden at first, so the button cannot be tapped before its delayed fade-in.
        button.setVisibility(View.INVISIBLE)
        val fadeInViews: ArrayList<View> = ArrayList<View>()
        fadeInViews.add(content1)
        fadeInViews.add(content2)
        fadeInViews.add(content3)
        fadeInViews.add(content4)
        fadeInViews.add(content5)
        fadeInViews.add(content6)
        fadeInViews.add(content7)
        // All seven text views go into one list, so they are animated as a group with 1000 as the
        // duration argument.
        AnimationUtils.showSplashAnimation(fadeInViews, 1000)
        // Handler() is bound to the main thread's looper here, so the runnable runs on the UI
        // thread after 1000 ms. This matches the 1000 passed to the text animation.
        Handler().postDelayed({
            button.visibility = View.VISIBLE
            val fadeInButton = java.util.ArrayList<View>()
            fadeInButton.add(button)
            AnimationUtils.showSplashAnimation(fadeInButton, 1000)
        }, 1000)
        button.setOnClickListener(View.OnClickListener {
            // Passes true and the LoginActivity class to IntentUtils.start. finish then removes
            // the splash, so going back from the login screen does not return here.
            IntentUtils.start(this@SplashActivity, true, LoginActivity::class.java)
            finish()
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Also finishes the activity referenced by MainActivity.instance, so leaving the splash
        // leaves that screen too.
        MainActivity.instance.finish()
        finish()
    }
}
