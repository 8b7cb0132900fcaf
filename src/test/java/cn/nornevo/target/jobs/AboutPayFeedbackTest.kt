/*
 * Drives the About, feedback and permanent-edition screens and the update dialog from a signed-in
 * main screen. Each test checks what a screen shows, what it stores with the backend and which
 * activity or intent it starts. Screens are reached by clicking drawer positions 8, 9 and 10 and
 * following the intent the main activity started. The update tests write the Update row before
 * launch, and the main screen reads it at start to decide whether to show the dialog. The paid
 * flag is reset after every test, so a purchase cannot carry over into the next one.
 */
package cn.nornevo.target.jobs

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.drawer
import cn.nornevo.target.TestSupport.follow
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.launch
import cn.nornevo.target.TestSupport.rows
import cn.nornevo.target.TestSupport.save
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.TestSupport.started
import cn.nornevo.target.TestSupport.texts
import cn.nornevo.target.TestSupport.waitFor
import cn.nornevo.target.config.AppConfig
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.AboutActivity
import cn.nornevo.target.controller.activity.FeedbackActivity
import cn.nornevo.target.controller.activity.PermanentEditionActivity
import cn.nornevo.target.utils.perferences.CheckConfigEmailPreference
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.billing.Billing
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class AboutPayFeedbackTest {

    /**
     * Runs after every test, whatever its result, so Billing.paid always starts false.
     */
    @After
    fun unpaid() { Billing.paid = false }

    /** Signed in, e-mail already set, on the main screen. */
    private fun mainScreen(): MainActivity {
        // Clearing the e-mail check flag keeps the e-mail question from opening at start, so the
        // latest dialog is whatever the test itself brings up.
        CheckConfigEmailPreference.setIsCheckConfigEmail(app, false)
        return launch().get()
    }

    /**
     * Always writes the same Update row by its fixed id, so each call replaces the ver and must
     * values the app reads at start.
     */
    private fun setUpdate(ver: String, must: Boolean) = save(AVObject.createWithoutData("Update", "5a82be5e0b616000382d4181")
        .apply { put("ver", ver); put("must", must) })

    private fun FeedbackActivity.send(content: String, contact: String) {
        findViewById<EditText>(R.id.edit_text).setText(content)
        findViewById<EditText>(R.id.editContact).setText(contact)
        // The check item of the options menu sends the form; the idle lets the save callback show
        // its toast and close the screen.
        shadowOf(this).clickMenuItem(R.id.activity_feed_menu_check)
        idle()
    }

    @Test
    fun feedbackIsSavedWithUserName() {
        val user = signedInUser("alice")
        val main = mainScreen()
        drawer(main, 8)
        val feedback = follow(main, FeedbackActivity::class.java)
        feedback.send("crash", "qq 123")
        assertEquals(app.getString(R.string.activity_feed_success), lastToast())
        assertTrue(feedback.isFinishing)
        val feed = rows("Feed").single()
        // Content is stored with a category prefix and a tab before the text. Without a chip click
        // the prefix of the first category is used.
        assertEquals("建议：\tcrash", feed.getString("content"))
        assertEquals("qq 123", feed.getString("contact"))
        // The row also carries the sender's name and a pointer to the sender, matched here by
        // objectId.
        assertEquals("alice", feed.getString("username"))
        assertEquals(user.objectId, feed.getAVObject<AVObject>("avUser").objectId)
    }

    @Test
    fun feedbackRefusesEmptyContentAndLeavesOutBlankContact() {
        signedInUser("alice")
        drawer(mainScreen(), 8)
        // The main screen was not kept in a local, so MainActivity.instance is the activity the
        // drawer click started from.
        val feedback = follow(MainActivity.instance, FeedbackActivity::class.java)
        // Whitespace-only content counts as empty: the empty toast shows and no row is saved.
        feedback.send(" ", "")
        assertEquals(app.getString(R.string.activity_feed_empty), lastToast())
        assertTrue(rows("Feed").isEmpty())
        // chipView2 picks the other category, which changes the prefix stored before the content.
        feedback.findViewById<View>(R.id.chipView2).performClick()
        feedback.send("typo", " ")
        val feed = rows("Feed").single()
        assertEquals("错误：\ttypo", feed.getString("content"))
        // A blank contact is left out of the row, so the field reads as null rather than as an
        // empty string.
        assertNull(feed.getString("contact"))
    }

    @Test
    fun aboutShowsHeaderAndSharesLink() {
        signedInUser()
        val main = mainScreen()
        drawer(main, 9)
        val about = follow(main, AboutActivity::class.java)
        val texts = texts(about)
        assertTrue(texts.containsAll(listOf("关于小目标和我们", AppConfig.BLOG_NAME + " " + AppConfig.BLOG_URL)))
        // Searches every view, hidden ones too, for an ImageView whose drawable came from
        // R.drawable.icon.
        assertTrue(about.window.decorView.all().any { it is ImageView && shadowOf(it.drawable).createdFromResId == R.drawable.icon })
        shadowOf(about).clickMenuItem(R.id.activity_about_share_menu)
        // The share menu starts a chooser; the share intent is the chooser's EXTRA_INTENT, and its
        // text must end with AppConfig.APP_URL.
        val share = shadowOf(about).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(AppConfig.APP_URL))
    }

    @Test
    fun permanentEditionShowsMessageAndPaymentAnswersUnpaid() {
        signedInUser()
        val main = mainScreen()
        drawer(main, 10)
        val pay = follow(main, PermanentEditionActivity::class.java)
        assertTrue(texts(pay).contains("永久版一次购买，永久使用全部功能，不再受试用次数限制。"))
        pay.findViewById<Button>(R.id.button_forever).performClick()
        idle()
        // The amount asked for must lie between 1001 and 1199. The payment does not complete, so
        // the unfinished toast shows and isPayUser stays 0.
        assertTrue(Billing.lastAmount!! in 1001..1199)
        assertEquals("支付未完成", lastToast())
        assertEquals(0, AVUser.getCurrentUser().getInt("isPayUser"))
        // The header's subtitle opens it too.
        main.findViewById<TextView>(R.id.header_sub_title).performClick()
        follow(main, PermanentEditionActivity::class.java)
    }

    @Test
    fun noTrialLeftOpensPermanentEditionAndLeavingItEndsTheApp() {
        val user = signedInUser()
        // With no trial uses left, the main screen starts the permanent-edition screen from a
        // check that crosses threads, hence waitFor.
        user.put("OnTrial", 0)
        save(user)
        val main = mainScreen()
        var toPay: Intent? = null
        waitFor {
            // started drains the start queue on every round, so a match found earlier is kept
            // through ?: instead of being replaced by null.
            toPay = started(main, PermanentEditionActivity::class.java) ?: toPay
            toPay != null
        }
        val pay = Robolectric.buildActivity(PermanentEditionActivity::class.java, toPay).setup()
        idle()
        // The home menu item finishes the screen.
        shadowOf(pay.get()).clickMenuItem(android.R.id.home)
        assertTrue(pay.get().isFinishing)
        // Destroying the finished screen then calls Runtime.exit with status 1, which exitStatusOf
        // catches.
        assertEquals(1, exitStatusOf { pay.destroy() })
        // With trial days left, leaving it keeps the app.
        user.put("OnTrial", 2)
        save(user)
        // A fresh screen built with trial uses left makes no exit call on destroy.
        val again = Robolectric.buildActivity(PermanentEditionActivity::class.java).setup()
        assertNull(exitStatusOf { again.destroy() })
    }

    @Test
    fun newerVersionShowsUpdateDialogToItsUrl() {
        // The Update row asks for version 2 with must=true, so the dialog at start names the app
        // and cannot be cancelled.
        setUpdate("2", must = true)
        signedInUser()
        mainScreen()
        val dialog = lastDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Target 1.0", "目标打卡、日迹记录与统计。")))
        assertFalse(shadowOf(dialog as Dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button starts ACTION_VIEW from the application, so the intent is read from
        // the application's shadow and not from the activity's.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://app.example/", open.dataString)
    }

    @Test
    fun updateDialogOnlyAboveInstalledVersionAndCancelableUnlessMust() {
        signedInUser()
        mainScreen()
        // Without an Update row no dialog is shown. After must=false is written, a new launch
        // shows a cancelable one.
        assertNull(lastDialog())
        setUpdate("2", must = false)
        mainScreen()
        assertTrue(shadowOf(lastDialog()!!).isCancelable)
    }

    /**
     * Flattens the view tree depth first, each view before its children. Unlike texts, it also
     * includes hidden views.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /** Runs [block] with Runtime.exit refused; the status it was called with, or null when it was not. */
    private fun exitStatusOf(block: () -> Unit): Int? {
        // A local exception type marks exit calls, so they can be told apart from any other
        // SecurityException in a cause chain.
        class Exit(val status: Int) : SecurityException()
        val guard = object : SecurityManager() {
            override fun checkExit(status: Int) { throw Exit(status) }
            /**
             * Every other permission check passes, so the guard only stops exit.
             */
            override fun checkPermission(perm: Permission) {}
        }
        System.setSecurityManager(guard)
        try {
            block()
            return null
        } catch (e: Throwable) {
            // The exit may come back wrapped by lifecycle calls, so the whole cause chain is
            // searched. Any throwable without an Exit in it is rethrown unchanged.
            return generateSequence(e) { it.cause }.filterIsInstance<Exit>().firstOrNull()?.status ?: throw e
        } finally {
            // The guard is removed in every case, so later code runs without it.
            System.setSecurityManager(null)
        }
    }
}
