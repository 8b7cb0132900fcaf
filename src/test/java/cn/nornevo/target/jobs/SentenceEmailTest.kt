/*
 * Drives the sentence list, the sentence writer and the e-mail reminder screens against the API
 * server that TestSupport.apiServer() sets up before each test. It reads that server back through
 * Retrofit clients from RetrofitFactory.retrofit. Screens are reached from MainActivity's drawer,
 * position 4 for sentences and 5 for e-mail, and followed with TestSupport.follow. Replies come
 * off the main thread, so settle alternates clock time and real sleeps until a condition holds.
 * Sentence tests compare the adapter's sentenceList with the server's own list. E-mail tests set
 * paid-user and address fields on the signed-in AVUser, then check the stored reminder or the code
 * 20016 returned when none exists.
 */
package cn.nornevo.target.jobs

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport
import cn.nornevo.target.TestSupport.idleFor
import cn.nornevo.target.TestSupport.pref
import cn.nornevo.target.bean.api.GetSentenceDataListBean
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.EmailRemindActivity
import cn.nornevo.target.controller.activity.PermanentEditionActivity
import cn.nornevo.target.controller.activity.SentenceActivity
import cn.nornevo.target.controller.activity.SentenceListActivity
import cn.nornevo.target.controller.activity.SettingActivity
import cn.nornevo.target.net.RetrofitFactory
import cn.nornevo.target.net.api.EmailApi
import cn.nornevo.target.net.api.SentenceApi
import com.avos.avoscloud.AVUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 13: sentences and e-mail reminders, through the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SentenceEmailTest {

    /**
     * Getters build a client on every use, so they follow whatever RetrofitFactory.retrofit holds
     * at that moment.
     */
    private val sentences get() = RetrofitFactory.retrofit.create(SentenceApi::class.java)
    private val emails get() = RetrofitFactory.retrofit.create(EmailApi::class.java)

    @Before
    fun server() { TestSupport.apiServer() }

    /**
     * Posts straight to the server as the given user, never anonymous; the !! fails the test if
     * the reply has no body.
     */
    private fun post(user: AVUser, content: String) =
        sentences.postSentence("auth", user.username, user.objectId, content, false).execute().body()!!.data

    /** Everything on the server, newest first. */
    private fun onServer(): List<String> = sentences.getSentenceList(0, 100000).execute().body()!!.data.list.map { it.content }

    /**
     * Reads the activity's backing list rather than the views, so rows not laid out still count.
     */
    private fun shown(list: SentenceListActivity): List<GetSentenceDataListBean> = list.sentenceList

    /** Waits for the API server's answers, letting the clock run so the list lays out and pages. */
    private fun settle(done: () -> Boolean = { true }) {
        // The short sleep before polling gives the request time to go out. Inside waitFor's block
        // each round idles 100 ms of clock, sleeps 20 ms of real time, idles again, then reports
        // done(). The default done returns true at once.
        Thread.sleep(50)
        TestSupport.waitFor { idleFor(100); Thread.sleep(20); idleFor(100); done() }
    }

    private fun openList(): SentenceListActivity {
        val main = TestSupport.launch().get()
        // Waiting until the swipe layout stops refreshing means the first page has arrived.
        TestSupport.drawer(main, 4)
        val list = TestSupport.follow(main, SentenceListActivity::class.java)
        settle { !list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        return list
    }

    /**
     * A scroll far larger than any list reaches the bottom, where the list asks for the next page.
     */
    private fun scrollDown(list: SentenceListActivity) = list.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 1_000_000)

    private fun refresh(list: SentenceListActivity) {
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        TestSupport.pullToRefresh(swipe)
        settle { !swipe.isRefreshing }
    }

    private fun itemMenu(list: SentenceListActivity, content: String): AlertDialog {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The row is found in the backing list and scrolled into view so a view holder exists. If
        // the content is absent, at is -1 and the holder lookup fails the test.
        val at = shown(list).indexOfFirst { it.content == content }
        rv.scrollToPosition(at); idleFor(100)
        rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.item_cardView).performClick()
        return TestSupport.lastDialog() as AlertDialog
    }

    @Test
    fun sentenceListPagesRefreshesSwitchesCopiesAndDeletes() {
        val user = TestSupport.signedInUser("写手")
        (1..12).forEach { post(user, "我的第${it}句") }
        val list = openList()
        // page after page until a page with counts 0
        settle { scrollDown(list); TestSupport.lastToast() == "已全部加载" }
        assertEquals(onServer(), shown(list).map { it.content })
        // At the end, scrolling down again asks for no page, and the menu prepared again keeps the list.
        val toasts = ShadowToast.shownToastCount()
        list.findViewById<RecyclerView>(R.id.recyclerView).apply { scrollBy(0, -500); scrollBy(0, 1_000_000) }
        settle()
        list.invalidateOptionsMenu(); settle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(onServer(), shown(list).map { it.content })

        // copy another's sentence
        val dialog = itemMenu(list, "千里之行，始于足下。")
        // Someone else's sentence offers only copy, and item 0 puts its text on the clipboard.
        assertEquals(listOf("复制"), (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it) })
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals("千里之行，始于足下。", TestSupport.clipboard())

        // only mine
        shadowOf(list).clickMenuItem(R.id.menu_sentence_list_user)
        settle { scrollDown(list); shown(list).size == 12 }
        assertEquals((12 downTo 1).map { "我的第${it}句" }, shown(list).map { it.content })

        // my own: copy or delete
        val mine = itemMenu(list, "我的第5句")
        // For one's own sentence, delete is item 0; clicking it removes the sentence from both the
        // server and the shown list.
        assertEquals(listOf("删除", "复制"), (0 until mine.listView.count).map { mine.listView.getItemAtPosition(it) })
        mine.listView.performItemClick(null, 0, 0)
        settle { scrollDown(list); shown(list).size == 11 }
        assertFalse("我的第5句" in onServer())
        assertFalse(shown(list).any { it.content == "我的第5句" })
        // one deleted meanwhile elsewhere: the server's message
        sentences.deleteSentence(shown(list)[0].id).execute()
        itemMenu(list, shown(list)[0].content).listView.performItemClick(null, 0, 0)
        settle { TestSupport.lastToast() == "没有这条句子" }

        // pull to refresh shows what came meanwhile, and the writer opens from the menu
        post(user, "新来的")
        refresh(list)
        assertEquals("新来的", shown(list).first().content)
        shadowOf(list).clickMenuItem(R.id.menu_sentence_list_send)
        assertEquals(SentenceActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /**
     * Opens the writer from the list's send item, fills text and the anonymous box, and presses
     * check, returning without waiting for the reply.
     */
    private fun writer(list: SentenceListActivity, content: String, anonymous: Boolean): SentenceActivity {
        shadowOf(list).clickMenuItem(R.id.menu_sentence_list_send)
        val writer = TestSupport.follow(list, SentenceActivity::class.java)
        writer.findViewById<EditText>(R.id.editContent).setText(content)
        writer.findViewById<CheckBox>(R.id.isAnonymous).isChecked = anonymous
        shadowOf(writer).clickMenuItem(R.id.activity_sentence_check)
        return writer
    }

    private fun authorShown(list: SentenceListActivity, at: Int): String {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rv.scrollToPosition(at); idleFor(100)
        return rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<TextView>(R.id.sentence_author).text.toString()
    }

    @Test
    fun writeSentence() {
        val user = TestSupport.signedInUser("诗人")
        val list = openList()
        // A named post stores the user's name as author with isAnonymous false, and after a
        // refresh the list shows that name.
        val writer = writer(list, "今天也要加油", false)
        settle { writer.isFinishing }
        assertEquals("发布成功", TestSupport.lastToast())
        val posted = sentences.postSentenceUserList(user.objectId, 0, 10).execute().body()!!.data.list.single()
        assertEquals(listOf("今天也要加油", "诗人", false), listOf(posted.content, posted.author, posted.isAnonymous))
        refresh(list)
        assertEquals("今天也要加油", shown(list).first().content)
        assertEquals("诗人", authorShown(list, 0))
    }

    @Test
    fun writerRefusesEmptyContentAndHidesTheNameOfAnonymousSentences() {
        val user = TestSupport.signedInUser("无名")
        val list = openList()
        // Blank text is refused before any request, so the writer stays open and no loading dialog
        // is left showing.
        val empty = writer(list, "   ", false)
        settle()
        assertEquals("内容不能为空", TestSupport.lastToast())
        assertFalse(empty.isFinishing)
        assertFalse(TestSupport.lastDialog()!!.isShowing)

        val anonymous = writer(list, "悄悄说一句", true)
        settle { anonymous.isFinishing }
        val posted = sentences.postSentenceUserList(user.objectId, 0, 10).execute().body()!!.data.list.single()
        // The server still stores the real author for an anonymous post; only the list shows the
        // anonymous label in place of the name.
        assertEquals(listOf("悄悄说一句", "无名", true), listOf(posted.content, posted.author, posted.isAnonymous))
        refresh(list)
        assertEquals("匿名", authorShown(list, 0))

        // the server out of reach: its error, and the text kept for another try
        TestSupport.apiServer().stop()
        try {
            val failed = writer(list, "再试一次", false)
            settle { !TestSupport.lastDialog()!!.isShowing }
            assertTrue(TestSupport.lastToast()!!.startsWith("Failed to connect"))
            assertFalse(failed.isFinishing)
            assertEquals("再试一次", failed.findViewById<EditText>(R.id.editContent).text.toString())
        } finally {
            // Calling apiServer() again in finally brings the server back even when an assertion
            // above fails.
            TestSupport.apiServer()
        }
    }

    private fun paidUser(email: String?, verified: Boolean): AVUser {
        val user = TestSupport.signedInUser("会员")
        // The reminder screen is reachable only with isPayUser set to 1, a set address and a
        // verified flag, so each test chooses the last two.
        user.put("isPayUser", 1)
        user.put("email", email)
        user.put("emailVerified", verified)
        TestSupport.save(user)
        return user
    }

    private fun openEmail(main: MainActivity): EmailRemindActivity {
        TestSupport.drawer(main, 5)
        val email = TestSupport.follow(main, EmailRemindActivity::class.java)
        // The screen shows a loading dialog while it fetches the current reminder; settle waits
        // until it is dismissed.
        settle { !TestSupport.lastDialog()!!.isShowing }
        return email
    }

    private fun EmailRemindActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun emailReminderCreateShowChangeAndClose() {
        val user = paidUser("me@example.com", true)
        val main = TestSupport.launch().get()
        var email = openEmail(main)
        assertEquals("还没有开启邮件通知", TestSupport.lastToast())
        assertEquals("me@example.com", email.text(R.id.emailAddress))

        email.findViewById<EditText>(R.id.editContent).setText("记得打卡")
        // Spinner position 1 is stored as timeType 2, and position 2 later as 3, one above the
        // position in both cases.
        email.findViewById<Spinner>(R.id.editSpinner).setSelection(1)
        idleFor(100)
        shadowOf(email).clickMenuItem(R.id.activity_email_check)
        settle { email.isFinishing }
        assertEquals("添加成功", TestSupport.lastToast())
        var saved = emails.getEmail(user.objectId).execute().body()!!.dataResponse
        assertEquals(listOf("记得打卡", "me@example.com", 2), listOf(saved.content, saved.emailAddress, saved.timeType))

        // Reopening loads the saved text, spinner position and last activation time from the
        // server.
        email = openEmail(main)
        assertEquals("记得打卡", email.text(R.id.editContent))
        assertEquals(1, email.findViewById<Spinner>(R.id.editSpinner).selectedItemPosition)
        assertEquals("上次激活：${saved.latestUpdate}", email.text(R.id.latestUpdateTextView))

        email.findViewById<EditText>(R.id.editContent).setText("每天都要打卡")
        email.findViewById<Spinner>(R.id.editSpinner).setSelection(2)
        idleFor(100)
        shadowOf(email).clickMenuItem(R.id.activity_email_check)
        // The server is polled until the new text shows, rather than waiting for the screen to
        // finish.
        settle { emails.getEmail(user.objectId).execute().body()!!.dataResponse.content == "每天都要打卡" }
        saved = emails.getEmail(user.objectId).execute().body()!!.dataResponse
        assertEquals(3, saved.timeType)

        shadowOf(email).clickMenuItem(R.id.activity_email_close)
        settle { email.isFinishing }
        assertEquals("已关闭", TestSupport.lastToast())
        // After closing, the server answers 20016 for this user, the same as before any reminder
        // was made.
        assertEquals(20016, emails.getEmail(user.objectId).execute().body()!!.code)
    }

    @Test
    fun emailReminderIsForPaidUsersOnly() {
        TestSupport.signedInUser()
        val main = TestSupport.launch().get()
        TestSupport.drawer(main, 5)
        // A non-paying user gets the upgrade dialog instead of the screen; its positive button
        // starts PermanentEditionActivity.
        val dialog = TestSupport.lastDialog() as AlertDialog
        assertEquals("邮件提醒是永久版的功能，现在升级永久版可随机减免哦~", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(PermanentEditionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the same from the settings
        val settings = TestSupport.open(SettingActivity::class.java)
        settings.pref("setting_email_remind")
        // The settings entry opens a new dialog with the same message, and must not start the
        // reminder screen.
        assertTrue(TestSupport.lastDialog() !== dialog && TestSupport.lastDialog()!!.isShowing)
        assertEquals(dialog.findViewById<TextView>(android.R.id.message)!!.text, (TestSupport.lastDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
        assertNotEquals(EmailRemindActivity::class.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
    }

    @Test
    fun emailReminderRefusesEmptyOrUnverifiedEmailAndEmptyContent() {
        val user = paidUser(null, false)
        val main = TestSupport.launch().get()
        val email = openEmail(main)
        // With no address or no verification, the address field shows the not-set text in place of
        // an address.
        assertEquals("还没有设置邮箱或邮箱尚未验证", email.text(R.id.emailAddress))
        email.findViewById<EditText>(R.id.editContent).setText("记得打卡")
        // The local save() presses check, settles and returns the last toast; TestSupport.save is
        // spelled out because this local function takes the short name.
        fun save(): String? { shadowOf(email).clickMenuItem(R.id.activity_email_check); settle(); return TestSupport.lastToast() }
        user.put("email", "me@example.com"); TestSupport.save(user)
        // An address that is set but not verified is still refused; once verified, blank content
        // is refused, and no reminder is stored.
        assertEquals("还没有设置邮箱或邮箱尚未验证", save())
        user.put("emailVerified", true); TestSupport.save(user)
        email.findViewById<EditText>(R.id.editContent).setText(" ")
        assertEquals("不能为空", save())
        assertEquals(20016, emails.getEmail(user.objectId).execute().body()!!.code)

        // Closing when no reminder exists only toasts and leaves the screen open.
        shadowOf(email).clickMenuItem(R.id.activity_email_close)
        assertEquals("还没有设置邮件提醒", TestSupport.lastToast())
        assertFalse(email.isFinishing)
    }
}
