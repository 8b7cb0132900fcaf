/*
 * Drives the app's settings, start-up locks and theme colour end to end under Robolectric. Every
 * test signs a user in, and most then reach the settings screen from a launched main activity and
 * act on preferences by key. Each test then checks stored preference values, toasts, dialogs,
 * started intents and the colour ThemeUtils reports. Passcodes are typed on the on-screen key pad,
 * found by button label. Fingerprint scans are driven through Robolectric's fingerprint-manager
 * shadow. MainFragment.refreshList is static and outlives a test, so it is reset after each one.
 */
package cn.nornevo.target.jobs

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.drawer
import cn.nornevo.target.TestSupport.follow
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.launch
import cn.nornevo.target.TestSupport.pref
import cn.nornevo.target.TestSupport.rows
import cn.nornevo.target.TestSupport.save
import cn.nornevo.target.TestSupport.settings
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.FingerAuthenticateActivity
import cn.nornevo.target.controller.activity.LockActivity
import cn.nornevo.target.controller.activity.SetLockActivity
import cn.nornevo.target.controller.activity.SplashActivity
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.ListDateDescPreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.NoticePreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.utils.perferences.SentenceShowModePreference
import com.avos.avoscloud.AVUser
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** Issue 14: settings, passcode lock, fingerprint, theme colour. */
@RunWith(RobolectricTestRunner::class)
class SettingsLockThemeTest {

    /**
     * Runs before every test and grants the storage read and write permissions to the application
     * through its Robolectric shadow, so each test starts with both held.
     */
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        // The settings test expects this static flag to turn true; clearing it here keeps a true
        // left by one test from satisfying or skewing the assertions of the next.
        MainFragment.refreshList = false
    }

    /**
     * Depth-first, in child order, collects every Button under the view, including the view
     * itself; a view that is neither a Button nor a ViewGroup adds nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Types a code on the pad inside passcodeView by clicking, for each character, the first
     * button whose label equals it. For example, "123456" clicks the keys labelled 1 to 6 in turn.
     * A character with no matching key makes first{} throw NoSuchElementException. Pending work
     * runs once, after the last click.
     */
    private fun Activity.type(code: String) {
        val pad = buttons(findViewById(R.id.passcodeView))
        code.forEach { c -> pad.first { it.text == c.toString() }.performClick() }
        idle()
    }

    /**
     * Returns the shadow of the app's FingerprintManager after the device is made to report the
     * fingerprint feature, detected hardware and enrolled prints. Tests then call
     * authenticationSucceeds or authenticationFails on it to end a pending scan.
     */
    private fun fingerprintReader() = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).also {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        it.setIsHardwareDetected(true)
        it.setHasEnrolledFingerprints(true)
    }

    @Test
    fun settingsAreStoredAndTakeEffect() {
        signedInUser()
        val settings = settings(launch().get())
        settings.pref("setting_set_date_desc")
        settings.pref("setting_show_notice")
        settings.pref("setting_show_card_dialog")
        settings.pref("setting_nav_color")
        // Toggling the date-order preference both stores it and sets MainFragment.refreshList,
        // which asks the list to be rebuilt.
        assertTrue(ListDateDescPreference.getListDateDesc(app) && MainFragment.refreshList)
        assertTrue(NoticePreference.getIsShowNotice(app))
        // After the toggle the card-dialog switch is off, so this reads false while the other
        // three read true.
        assertFalse(RecordPreference.getIsShowRecord(app))
        assertTrue(NavColorPreference.getNavColorMode(app))
        // In the sentence mode dialog, clicking list position 1 is stored as mode 2: the stored
        // value is one more than the position.
        settings.pref("setting_show_sentence_mode")
        (lastDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(2, SentenceShowModePreference.getSentenceShowMode(app))
        settings.pref("setting_app_info")
        // Robolectric's nextStartedActivity takes the intent out of the queue. The app-details
        // intent carries a package: URI, whose scheme-specific part is the package name.
        val info = shadowOf(settings).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals(app.packageName, info.data!!.schemeSpecificPart)
        settings.pref("setting_show_widget_mode")
        assertTrue(lastDialog()!!.findViewById<View>(R.id.theme_transparent_radio) != null)
        // A fresh launch reads the navigation colour preference turned on above, so the new
        // settings window paints its navigation bar white.
        val again = settings(launch().get())
        assertEquals(Color.WHITE, again.window.navigationBarColor)
    }

    @Test
    fun passcodeIsSetAskedAtStartAndCleared() {
        signedInUser()
        val settings = settings(launch().get())
        // Choice 0 of the passcode preference opens SetLockActivity; choice 1, used further down,
        // clears the stored code.
        settings.pref("setting_open_password", 0)
        val set = follow(settings, SetLockActivity::class.java)
        // The same code is typed twice, as entry and then confirmation, before it is stored and
        // the screen finishes.
        set.type("123456")
        set.type("123456")
        assertEquals("123456", PasswordPreference.getOpenPassword(app))
        assertTrue(set.isFinishing)
        // With a code stored, a new launch goes to LockActivity, and the right code closes it.
        val lock = follow(launch().get(), LockActivity::class.java)
        lock.type("123456")
        assertTrue(lock.isFinishing)
        settings.pref("setting_open_password", 1)
        // Clearing leaves the stored code empty and reports with a toast that no code is needed at
        // the next start.
        assertEquals("", PasswordPreference.getOpenPassword(app))
        assertEquals("已清除，下次打开软件即不需要密码", lastToast())
    }

    @Test
    fun clearingThePasscodeWhenNoneIsSetSaysSo() {
        signedInUser()
        val settings = settings(launch().get())
        settings.pref("setting_open_password", 1)
        // With no code stored, the clear choice only reports through a toast that none is set.
        assertEquals("当前还没设置密码", lastToast())
    }

    @Test
    fun forgottenPasscodeSignsOutAndRestartsInDefaultTheme() {
        signedInUser()
        // The code is stored directly, so the launch goes straight to the lock screen without
        // using the set-up screen.
        PasswordPreference.setOpenPassword(app, "111111")
        val main = launch().get()
        val lock = follow(main, LockActivity::class.java)
        ThemeUtils.replaceTheme(lock, "#3F51B5")
        // Drops the intent queued after the theme change, so the next intent taken from the lock
        // belongs to the forgot-passcode click.
        shadowOf(lock).nextStartedActivity
        lock.findViewById<TextView>(R.id.forgetPassword).performClick()
        idle()
        // Forgetting the code signs the user out, empties the stored code, finishes both screens
        // and resets the colour set just above.
        assertNull(AVUser.getCurrentUser())
        assertEquals("", PasswordPreference.getOpenPassword(app))
        assertTrue(main.isFinishing && lock.isFinishing)
        // This is the same value ThemeUtils reports before any colour is restored in the cloud
        // test below.
        assertEquals(0xFFF44336.toInt(), ThemeUtils.theme())
        // The lock restarts MainActivity, which in turn goes on to SplashActivity.
        follow(follow(lock, MainActivity::class.java), SplashActivity::class.java)
    }

    @Test
    fun fingerprintIsSetAskedAtStartAndCleared() {
        signedInUser()
        val reader = fingerprintReader()
        val settings = settings(launch().get())
        // Leaving the set-up screen ends its scan: a later touch sets nothing.
        settings.pref("setting_open_password_finger", 0)
        // Builds the set-up screen from the queued intent and runs it through its whole lifecycle
        // to destroy, with no scan result in between.
        Robolectric.buildActivity(FingerAuthenticateActivity::class.java, shadowOf(settings).nextStartedActivity).setup().pause().stop().destroy()
        // The shadow throws IllegalStateException when no scan is pending, which shows the
        // destroyed screen's scan was stopped.
        assertThrows(IllegalStateException::class.java) { reader.authenticationSucceeds() }
        assertFalse(FingerAuthenticatePreference.getIsShowFingerAuthenticate(app))
        settings.pref("setting_open_password_finger", 0)
        val set = follow(settings, FingerAuthenticateActivity::class.java)
        reader.authenticationSucceeds()
        idle()
        assertTrue(FingerAuthenticatePreference.getIsShowFingerAuthenticate(app))
        assertEquals("设置指纹验证成功", lastToast())
        assertTrue(set.isFinishing)
        // With the fingerprint flag on, a fresh launch opens FingerAuthenticateActivity as the
        // start-up check.
        val get = follow(launch().get(), FingerAuthenticateActivity::class.java)
        reader.authenticationFails()
        idle()
        // A failed scan only shows a retry message and leaves the screen open; the later success
        // closes it.
        assertEquals("验证失败，请重试", get.findViewById<TextView>(R.id.text).text.toString())
        assertFalse(get.isFinishing)
        reader.authenticationSucceeds()
        idle()
        assertTrue(get.isFinishing)
        settings.pref("setting_open_password_finger", 1)
        assertFalse(FingerAuthenticatePreference.getIsShowFingerAuthenticate(app))
        assertEquals("已清除，下次打开软件即不需要指纹验证", lastToast())
        // A second clear, with nothing set, gives a different toast from the first.
        settings.pref("setting_open_password_finger", 1)
        assertEquals("当前还没设置指纹", lastToast())
    }

    @Test
    fun fingerprintAndPasscodeReplaceEachOther() {
        signedInUser()
        val reader = fingerprintReader()
        PasswordPreference.setOpenPassword(app, "111111")
        val main = launch().get()
        follow(main, LockActivity::class.java).type("111111")
        val settings = settings(main)
        settings.pref("setting_open_password_finger", 0)
        follow(settings, FingerAuthenticateActivity::class.java)
        reader.authenticationSucceeds()
        idle()
        // Setting a fingerprint while a passcode exists clears the passcode and says so in the
        // success toast.
        assertEquals("设置指纹验证成功，原密码以清除", lastToast())
        assertEquals("", PasswordPreference.getOpenPassword(app))
        settings.pref("setting_open_password", 0)
        val set = follow(settings, SetLockActivity::class.java)
        set.type("123456")
        set.type("123456")
        // Setting a passcode afterwards turns the fingerprint flag off, so at most one lock is
        // ever active.
        assertFalse(FingerAuthenticatePreference.getIsShowFingerAuthenticate(app))
        assertEquals("123456", PasswordPreference.getOpenPassword(app))
    }

    /**
     * Reads themeColor from the stored _User row whose username is tester. first{} throws
     * NoSuchElementException when no such row exists, and the result is null when the field is
     * unset.
     */
    private fun cloudThemeColor(): String? = rows("_User").first { it.getString("username") == "tester" }.getString("themeColor")

    @Test
    fun themeColourIsAppliedSavedAndKept() {
        signedInUser()
        val main = launch().get()
        // Picking the deep-blue swatch writes the colour string to the user's cloud row and
        // restarts the main screen.
        drawer(main, 3)
        lastDialog()!!.findViewById<View>(R.id.colorDeepBlue).performClick()
        idle()
        assertEquals("#3F51B5", cloudThemeColor())
        val restarted = follow(main, MainActivity::class.java)
        assertEquals(0xFF3F51B5.toInt(), ThemeUtils.theme())
        val drawerLayout = restarted.findViewById<DrawerLayout>(R.id.material_drawer_layout)
        // The drawer's status bar gets its own fixed value that goes with the chosen colour, while
        // the toolbar below is painted with the colour itself, "#3F51B5" read as 0xFF3F51B5.
        assertEquals(0xFF303F9F.toInt(), (drawerLayout.statusBarBackgroundDrawable as ColorDrawable).color)
        val toolbar = restarted.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(0xFF3F51B5.toInt(), (toolbar.background as ColorDrawable).color)
        // Re-initialising the default theme keeps the chosen colour instead of falling back.
        ThemeUtils.initDefaultTheme(app)
        assertEquals(0xFF3F51B5.toInt(), ThemeUtils.theme())
    }

    @Test
    fun themeColourIsRestoredFromCloudOnlyWhenSaved() {
        signedInUser()
        val settings = settings(launch().get())
        settings.pref("setting_set_cloud", 1)
        // With no themeColor saved, restoring from the cloud only shows a toast and leaves the
        // colour unchanged.
        assertEquals("未在云端找到主题数据", lastToast())
        assertEquals(0xFFF44336.toInt(), ThemeUtils.theme())
        AVUser.getCurrentUser().put("themeColor", "#009688")
        // After the field is saved, the same choice applies it: "#009688" becomes 0xFF009688, and
        // the settings screen restarts MainActivity.
        save(AVUser.getCurrentUser())
        settings.pref("setting_set_cloud", 1)
        assertEquals(0xFF009688.toInt(), ThemeUtils.theme())
        follow(settings, MainActivity::class.java)
    }
}
