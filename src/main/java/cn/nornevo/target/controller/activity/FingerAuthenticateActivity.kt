/*
 * Shows a fingerprint scan screen that runs in one of two modes, read from the static type, which
 * must be set before the activity starts or reading it throws. In SET mode the screen has up
 * navigation, and in GET mode it has a logout menu item, and pressing back also closes
 * MainActivity.instance. onCreate starts one scan through FingerprintManagerCompat with a callback
 * that receives this activity, the status text view and the mode. The shared cancellationSignal is
 * cancelled in onDestroy so the scan does not outlive the screen.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import cn.nornevo.target.R
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.ImageUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import cn.nornevo.target.utils.perferences.UCropPreferences

import com.avos.avoscloud.AVUser
import com.google.android.material.appbar.AppBarLayout

import io.multimoon.colorful.CAppCompatActivity

@Suppress("PrivatePropertyName", "MemberVisibilityCanBePrivate")
class FingerAuthenticateActivity : CAppCompatActivity() {

    /**
     * 顶部toolbar
     */
    private lateinit var toolbar: Toolbar

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var image: ImageView

    private lateinit var text: TextView

    /**
     * Assigned in onCreate before authenticate is called.
     */
    private lateinit var manager: FingerprintManagerCompat

    /** Ends the pending scan when the screen is destroyed. */
    private val cancellationSignal = CancellationSignal()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        // Hides the navigation bar in sticky immersive mode for the whole scan screen.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_finger_auth)
        initToolbar()
        initImageController()
        manager = FingerprintManagerCompat.from(this)
        // Both branches make the same call and differ only in the mode given to the callback. Any
        // outcome of the scan is handled there, not in this activity.
        when (type) {
            TYPE.SET -> {
                // No crypto object is passed; the scan is cancelled in onDestroy. The callback
                // receives the mode to decide what a match means.
                manager.authenticate(
                    null,
                    0,
                    cancellationSignal,
                    FingerAuthenticateCallBack(this, text, TYPE.SET),
                    null
                )
            }
            TYPE.GET -> {
                manager.authenticate(
                    null,
                    0,
                    cancellationSignal,
                    FingerAuthenticateCallBack(this, text, TYPE.GET),
                    null
                )
            }
        }
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.activity_finger_toolbar_title)
        appBarLayout = findViewById(R.id.app_bar)
        // Removing the state list animator drops the app bar's elevation animation.
        appBarLayout.stateListAnimator = null
        setSupportActionBar(toolbar)
        // This runs after the preference check in onCreate, so the navigation bar ends up this
        // light grey in both cases.
        window.navigationBarColor = Color.parseColor("#FAFAFA")
        // Only SET mode shows an up arrow, so GET mode offers no in-app way back.
        when (type) {
            TYPE.SET -> {
                supportActionBar?.setDisplayShowHomeEnabled(true)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            else -> {}
        }
    }

    private fun initImageController() {
        image = findViewById(R.id.image)
        text = findViewById(R.id.text)
        image.setColorFilter(Color.WHITE)
    }

    /**
     * The logout menu is inflated only in GET mode.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (type == TYPE.GET) {
            menuInflater.inflate(R.menu.activity_finger_authenticate_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                finish()
            }
            // Signs out and resets the stored password, the fingerprint flag and the theme to a
            // fixed colour string. It also deletes any stored cropped image file and clears its
            // path, then closes MainActivity.instance and this screen.
            item.itemId == R.id.activity_finger_authenticate_menu -> {
                AVUser.logOut()
                LeanCloudFactory.refresh()
                PasswordPreference.setOpenPassword(this, "")
                FingerAuthenticatePreference.setIsShowFingerAuthenticate(this, false)
                ThemeUtils.replaceTheme(this, "fff44336")
                // The delete is skipped when no path is stored, so an empty path is never passed
                // to deleteFileWithPath.
                if (UCropPreferences.getUCropFilePath(this).isNotEmpty()) {
                    ImageUtils.deleteFileWithPath(UCropPreferences.getUCropFilePath(this))
                    UCropPreferences.setUCropFilePath(this, "")
                }
                MainActivity.instance.finish()
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * In GET mode, back closes MainActivity.instance as well, so the app cannot be reached without
     * passing the scan. In SET mode, back behaves as usual.
     */
    override fun onBackPressed() {
        when (type) {
            TYPE.GET -> {
                MainActivity.instance.finish()
                finish()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Cancelling here stops the pending authenticate call that was started in onCreate.
     */
    override fun onDestroy() {
        cancellationSignal.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Global mode flag that callers set before launching. It is shared by every instance and
         * is read in onCreate, initToolbar, the menu handlers and onBackPressed.
         */
        lateinit var type: TYPE
    }

    enum class TYPE {
        SET, GET
    }

}
