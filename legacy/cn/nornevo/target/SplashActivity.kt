package cn.nornevo.target

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import cn.nornevo.target.ui.MainActivity
import cn.nornevo.target.ui.activity.LoginActivity
import cn.nornevo.target.util.Utils

import com.avos.avoscloud.AVUser

import java.util.Random

class SplashActivity : AppCompatActivity() {
    private var imageView: ImageView? = null
    /**
     * Delay before leaving the splash screen, in milliseconds: 3000 is three seconds.
     */
    private val SPLASH_DELAY_MILLIS = 3000
    // Created with the activity on the main thread, so the callback runs on the UI thread.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.requestWindow(this@SplashActivity)
        setContentView(R.layout.activity_splash)
        setRandomSplashImage()
        check()
    }

    // Shows one of ten splash images chosen at random
    private fun setRandomSplashImage() {
        imageView = findViewById<ImageView>(R.id.splash_image)
        val max = 10
        val min = 1
        val random = Random()
        // nextInt(10) yields 0..9, so r is 1..10; e.g. 0 gives p1 and 9 gives p10. The % max
        // changes nothing.
        val r = random.nextInt(max) % max + min
        // Exactly one branch below matches, since r is always in 1..10.
        if (r == 1) {
            imageView!!.setImageResource(R.mipmap.p1)
        }
        if (r == 2) {
            imageView!!.setImageResource(R.mipmap.p2)
        }
        if (r == 3) {
            imageView!!.setImageResource(R.mipmap.p3)
        }
        if (r == 4) {
            imageView!!.setImageResource(R.mipmap.p4)
        }
        if (r == 5) {
            imageView!!.setImageResource(R.mipmap.p5)
        }
        if (r == 6) {
            imageView!!.setImageResource(R.mipmap.p6)
        }
        if (r == 7) {
            imageView!!.setImageResource(R.mipmap.p7)
        }
        if (r == 8) {
            imageView!!.setImageResource(R.mipmap.p8)
        }
        if (r == 9) {
            imageView!!.setImageResource(R.mipmap.p9)
        }
        if (r == 10) {
            imageView!!.setImageResource(R.mipmap.p10)
        }
    }
    private fun check() {
        nextActivity()
    }

    // Opens the login screen when nobody is signed in, otherwise the main screen
    private fun nextActivity() {
        val intent = Intent(this, MainActivity::class.java)
        val login = Intent(this, LoginActivity::class.java)
        handler.postDelayed({
            // The signed-in user is read when the delay fires, not at launch.
            if(AVUser.getCurrentUser()==null){
                startActivity(login)
                // finish() drops the splash from the back stack so Back does not return to it.
                finish()
            }else {
                startActivity(intent)
                finish()
            }
        }, SPLASH_DELAY_MILLIS.toLong())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay, e.g. with Back, drops the pending jump to the next screen.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showNoInternetDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(resources.getString(R.string.splash_dialog_no_internet))
        // Only the OK button dismisses the dialog, and it closes the activity.
        dialog.setCancelable(false)
        dialog.setPositiveButton(resources.getString(R.string.app_ok)) { dialog, which -> finish() }
        dialog.show()
    }
}
