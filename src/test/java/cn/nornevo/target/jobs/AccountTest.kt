/*
 * Exercises account flows end to end through the screens: the intro leading to login, sign-up and
 * sign-in with their error messages, and password reset by e-mail. It also covers the account
 * popup menu on the drawer header, the e-mail question at start, and sign-out. Each test types
 * into the real views, clicks, and idles the main looper so backend callbacks run. It then checks
 * toasts, dialogs, the current AVUser and the rows the backend stored. Users that must already
 * exist are made with signedInUser and then signed out, so the login screen finds a stored account
 * and no current user. Sign-out is checked against every preference, file, theme value and widget
 * table it must reset.
 */
package cn.nornevo.target.jobs

import android.app.ProgressDialog
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.accountMenu
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.follow
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.idleFor
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.launch
import cn.nornevo.target.TestSupport.mainScreen
import cn.nornevo.target.TestSupport.open
import cn.nornevo.target.TestSupport.rows
import cn.nornevo.target.TestSupport.save
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.TestSupport.started
import cn.nornevo.target.TestSupport.texts
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.LockActivity
import cn.nornevo.target.controller.activity.LoginActivity
import cn.nornevo.target.controller.activity.ResetPassActivity
import cn.nornevo.target.controller.activity.SplashActivity
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.db.SQLiteController
import cn.nornevo.target.utils.perferences.*
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.LogInCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /** From the launcher through the intro to the login screen. */
    private fun loginScreen(): LoginActivity {
        // With no user, the launcher starts the intro. One second of main-thread clock lets its
        // button appear before the click.
        val splash = follow(launch().get(), SplashActivity::class.java)
        idleFor(1000)
        splash.findViewById<Button>(R.id.button).performClick()
        return follow(splash, LoginActivity::class.java)
    }

    private fun LoginActivity.submit(name: String, password: String) {
        findViewById<EditText>(R.id.activity_login_name).setText(name)
        findViewById<EditText>(R.id.activity_login_password).setText(password)
        findViewById<Button>(R.id.activity_login_button).performClick()
        idle()
    }

    /** A user that signed up earlier and signed out. */
    private fun existingUser(name: String, password: String = "secret", email: String? = null) {
        val user = signedInUser(name, password)
        if (email != null) {
            user.put("email", email)
            save(user)
        }
        AVUser.logOut()
    }

    /**
     * Only a ProgressDialog that is still showing counts, so one the code dismissed reads as
     * closed.
     */
    private fun progressShown() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }

    private fun canSignIn(name: String, password: String): Boolean {
        // Starts as a non-null error, so a callback that never ran reads as a failed sign-in
        // rather than a success.
        var error: AVException? = AVException(0, "")
        AVUser.logInInBackground(name, password, object : LogInCallback<AVUser>() {
            override fun done(user: AVUser?, e: AVException?) { error = e }
        })
        idle()
        return error == null
    }

    /** Types [text] into the shown name/password/e-mail dialog and confirms. */
    private fun answer(text: String) {
        // The EditText is found by R.id.editText inside the latest dialog, so one helper answers
        // the name, password and e-mail questions alike.
        val dialog = lastDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun introFadesInLinesThenButtonToLogin() {
        // Only created, not started, so the fade has not run yet: every line already has its text
        // and an AlphaAnimation, and the button is still invisible.
        val intro = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(launch().get()).nextStartedActivity).create()
        val splash = intro.get()
        val button = splash.findViewById<Button>(R.id.button)
        val lines = listOf(R.id.content_1, R.id.content_2, R.id.content_3, R.id.content_4,
            R.id.content_5, R.id.content_6, R.id.content_7).map { splash.findViewById<TextView>(it) }
        // All seven intro lines are checked together; a line with no text or no AlphaAnimation
        // fails the test.
        assertTrue(lines.all { it.animation is AlphaAnimation && it.text.isNotBlank() })
        assertEquals(View.INVISIBLE, button.visibility)
        // Shown, the fade plays on the main thread's clock; the button follows a second later.
        intro.start().resume().visible()
        // One second of main-thread clock after the screen is shown makes the button visible.
        idleFor(1000)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        follow(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signUpMakesTrialAccountAndSignsIn() {
        val login = loginScreen()
        login.submit("newbie", "pw1")
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Submitting an unknown name opens the register question; confirming it signs up with the
        // trial values and signs in.
        idle()
        val user = AVUser.getCurrentUser()
        assertEquals("newbie", user.username)
        assertEquals(3, user.getInt("OnTrial"))
        assertEquals(0, user.getInt("isPayUser"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginFormRefusesEmptyFieldsAndTakenName() {
        val login = loginScreen()
        val refused = app.getString(R.string.activity_login_error)
        // An empty name and a blank password give the same refused toast, and no user is signed
        // in.
        login.submit("", "pw")
        assertEquals(refused, lastToast())
        login.submit("someone", "  ")
        assertEquals(refused, lastToast())
        assertNull(AVUser.getCurrentUser())
        // Someone else takes the name while the register question is open.
        login.submit("taken", "pw")
        // The name is taken after the question opened and before it is confirmed, so the sign-up
        // fails with backend code 202, which is appended to the failure text.
        existingUser("taken")
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.activity_login_register_failed) + 202, lastToast())
        assertNull(AVUser.getCurrentUser())
    }

    @Test
    fun signInOpensMainScreenWithNameInDrawerHeader() {
        existingUser("alice")
        val login = loginScreen()
        login.submit("alice", "secret")
        assertTrue(login.isFinishing)
        // After a successful sign-in the progress dialog is closed and the login screen is
        // finishing.
        assertFalse(progressShown())
        val main = MainActivity.instance
        // The drawer header shows the user name and, for an unpaid user, the not-paid subtitle.
        assertEquals("alice", main.findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals(app.getString(R.string.activity_main_no_pay_user),
            main.findViewById<TextView>(R.id.header_sub_title).text.toString())
    }

    @Test
    fun signInErrorsGiveTheirMessagesAndCloseTheProgress() {
        existingUser("alice")
        val login = loginScreen()
        login.submit("alice", "wrong")
        // A wrong password gives code 210, which has its own text, and the progress closes.
        assertEquals(app.getString(R.string.activity_login_code_210), lastToast())
        assertFalse(progressShown())
        login.submit("nobody", "pw")
        assertFalse(progressShown())
        val dialog = lastDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // An unknown name opens a dialog instead of a toast, and still no user is signed in.
        assertTrue("没有找到此用户" in texts(dialog.window!!.decorView))
        assertNull(AVUser.getCurrentUser())
        // A code without its own text, such as a failed connection (100), is shown with the code.
        login.findViewById<Button>(R.id.activity_login_button).performClick()
        // The click shows the progress. onLoginFailed is then called directly with 100, which has
        // no text of its own, so the toast ends with the code and the progress closes.
        assertTrue(progressShown())
        login.onLoginFailed(100)
        assertEquals("登录失败，错误码：100", lastToast())
        assertFalse(progressShown())
    }

    @Test
    fun forgottenPasswordFromLoginMenuAndLockScreenSendsReset() {
        existingUser("alice", email = "a@x.org")
        val login = loginScreen()
        shadowOf(login).clickMenuItem(R.id.menu_activity_login_forget_password)
        val reset = follow(login, ResetPassActivity::class.java)
        reset.findViewById<EditText>(R.id.activity_reset_pass_edit).setText("a@x.org")
        shadowOf(reset).clickMenuItem(R.id.menu_activity_reset_pass_check)
        idle()
        assertEquals("重置密码邮件发送成功！", lastToast())
        assertTrue(reset.isFinishing)
        // The backend keeps the reset request as a row holding the address it was sent to.
        assertEquals("a@x.org", rows("_PasswordResetRequest").single().getString("email"))
        // A wrong passcode on the lock screen leads there too.
        signedInUser("bob")
        // With a passcode set, the main screen starts the lock screen. Six taps on 1 enter a wrong
        // passcode, and the lock screen then starts the reset screen.
        PasswordPreference.setOpenPassword(app, "123456")
        val main = launch().get()
        // started skips the earlier starts, such as the permission request, and returns the last
        // start of the lock screen.
        val lock = open(LockActivity::class.java, started(main, LockActivity::class.java)!!)
        repeat(6) { lock.button("1").performClick() }
        follow(lock, ResetPassActivity::class.java)
    }

    @Test
    fun resetRefusesEmptyAddressAndUnknownAddress() {
        val reset = follow(loginScreen().also { shadowOf(it).clickMenuItem(R.id.menu_activity_login_forget_password) },
            ResetPassActivity::class.java)
        // With the address field empty the error toast shows at once, before any backend call.
        shadowOf(reset).clickMenuItem(R.id.menu_activity_reset_pass_check)
        assertEquals(app.getString(R.string.activity_reset_pass_error), lastToast())
        reset.findViewById<EditText>(R.id.activity_reset_pass_edit).setText("none@x.org")
        shadowOf(reset).clickMenuItem(R.id.menu_activity_reset_pass_check)
        idle()
        // An address with no user gives that text; the progress closes and the screen stays open
        // for another try.
        assertEquals("找不到电子邮箱地址对应的用户", lastToast())
        assertFalse(progressShown())
        assertFalse(reset.isFinishing)
    }

    @Test
    fun accountMenuChangesNameAndPassword() {
        signedInUser("alice", "old")
        val main = mainScreen()
        main.accountMenu(R.id.menu_change_name)
        answer("alicia")
        assertEquals("alicia", main.findViewById<TextView>(R.id.header_title).text.toString())
        main.accountMenu(R.id.menu_change_password)
        answer("new")
        assertEquals("密码已修改，以后即用新密码登陆", lastToast())
        // Only the new password signs in. canSignIn uses the new name, so it also proves the name
        // change was stored.
        assertFalse(canSignIn("alicia", "old"))
        assertTrue(canSignIn("alicia", "new"))
    }

    @Test
    fun accountMenuRefusesTakenNameEmptyTextAndUnsetEmail() {
        existingUser("bob")
        signedInUser("alice")
        val main = mainScreen()
        main.accountMenu(R.id.menu_change_name)
        // A taken name is refused and leaves both the header and the current user's name as they
        // were.
        answer("bob")
        assertEquals("用户名已占用", lastToast())
        assertEquals("alice", main.findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals("alice", AVUser.getCurrentUser().username)
        main.accountMenu(R.id.menu_change_password)
        answer("")
        assertEquals("不能为空", lastToast())
        main.accountMenu(R.id.menu_verified_email)
        assertEquals("请先设置邮箱", lastToast())
        // After the refusals the menu still works: a valid new password goes through.
        main.accountMenu(R.id.menu_change_password)
        answer("new")
        assertEquals("密码已修改，以后即用新密码登陆", lastToast())
    }

    @Test
    fun emailIsAskedAtStartUntilSetThenVerified() {
        signedInUser("alice")
        val main = mainScreen(keepEmailDialog = true)
        // The e-mail question is open at start. Answering it stores the address and clears the
        // check flag, so a later launch asks no more.
        answer("a@x.org")
        assertEquals("a@x.org", AVUser.getCurrentUser().email)
        assertFalse(CheckConfigEmailPreference.getIsCheckConfigEmail(app))
        val dialogBefore = lastDialog()
        launch()
        // The latest dialog is still the one from before the second launch, which proves that
        // launch showed no new dialog.
        assertTrue(lastDialog() === dialogBefore)
        main.accountMenu(R.id.menu_change_email)
        answer("b@x.org")
        // Verification goes to the changed address, and the backend keeps one request row for it.
        main.accountMenu(R.id.menu_verified_email)
        assertEquals("验证邮件已发送至 b@x.org，请前往邮箱完成验证", lastToast())
        assertEquals("b@x.org", rows("_EmailVerifyRequest").single().getString("email"))
    }

    @Test
    fun logOutResetsPreferencesRemovesFilesAndRestartsAtIntro() {
        signedInUser("alice")
        val main = mainScreen()
        // A header image is written where UCropPreferences points, so sign-out has a file to
        // delete.
        val header = File(Environment.getExternalStorageDirectory(), "header.png").apply { writeText("img") }
        UCropPreferences.setUCropFilePath(app, header.path)
        ListDateDescPreference.setListDateDesc(app, true)
        NoticePreference.setIsShowNotice(app, true)
        RecordPreference.setIsShowRecord(app, false)
        IsFirstOpenTodoPreference.setIsFirstOpenTodo(app, false)
        FingerAuthenticatePreference.setIsShowFingerAuthenticate(app, true)
        PasswordPreference.setOpenPassword(app, "123456")
        CheckConfigEmailPreference.setIsCheckConfigEmail(app, false)
        ThemeUtils.replaceTheme(main, "#2196F3")
        WidgetProvider.todoWidgetSQLiteController.insertOrUpdateTodo(app, "read", 1, 10, 0)
        main.accountMenu(R.id.menu_logout)
        assertNull(AVUser.getCurrentUser())
        assertFalse(header.exists())
        // Every preference goes back to its default: some defaults are true, some false, some
        // empty or zero, as the asserts list them.
        assertEquals("", UCropPreferences.getUCropFilePath(app))
        assertFalse(ListDateDescPreference.getListDateDesc(app))
        assertFalse(NoticePreference.getIsShowNotice(app))
        assertTrue(RecordPreference.getIsShowRecord(app))
        assertTrue(IsFirstOpenTodoPreference.getIsFirstOpenTodo(app))
        assertFalse(FingerAuthenticatePreference.getIsShowFingerAuthenticate(app))
        assertEquals("", PasswordPreference.getOpenPassword(app))
        assertEquals(0, PermanentEditionPreference.getPermanentEditionDate(app))
        assertTrue(CheckConfigEmailPreference.getIsCheckConfigEmail(app))
        // The theme returns to the value the assert names, whatever color was set before.
        assertEquals(0xFFF44336.toInt(), ThemeUtils.theme())
        SQLiteController.database.rawQuery("select * from todo", null).use { assertEquals(0, it.count) }
        assertTrue(main.isFinishing)
        // Sign-out finishes the main screen and starts the app's launch intent. A new launch
        // without a user then leads to the intro.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component,
            shadowOf(main).nextStartedActivity.component)
        follow(launch().get(), SplashActivity::class.java)
    }

    private fun View.button(text: String): Button {
        // Depth-first search for the first Button whose text equals [text], in child order. The !!
        // below fails the test when no such button exists.
        fun find(v: View): Button? = when {
            v is Button && v.text == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(this)!!
    }

    /**
     * Searches from the window's decor view, so any button of the activity is found by its text,
     * e.g. the digit buttons of the lock screen.
     */
    private fun android.app.Activity.button(text: String) = window.decorView.button(text)
}
