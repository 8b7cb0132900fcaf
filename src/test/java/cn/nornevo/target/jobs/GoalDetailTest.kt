package cn.nornevo.target.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.apiServer
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.dayCode
import cn.nornevo.target.TestSupport.fetch
import cn.nornevo.target.TestSupport.fetchOrNull
import cn.nornevo.target.TestSupport.follow
import cn.nornevo.target.TestSupport.goal
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.idleFor
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.launch
import cn.nornevo.target.TestSupport.open
import cn.nornevo.target.TestSupport.punch
import cn.nornevo.target.TestSupport.record
import cn.nornevo.target.TestSupport.records
import cn.nornevo.target.TestSupport.rows
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.TestSupport.texts
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.controller.activity.AddRecordActivity
import cn.nornevo.target.controller.activity.RecordActivity
import cn.nornevo.target.controller.activity.TodoActivity
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.db.controller.TodoWidgetSQLiteController
import cn.nornevo.target.utils.perferences.IsFirstOpenTodoPreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.views.CustomButtonView
import cn.nornevo.target.views.FloatTextProgressBar
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.DeleteCallback
import com.liulishuo.magicprogresswidget.MagicProgressCircle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 10: a goal's detail screen (TodoActivity), opened as the list opens it. */
@RunWith(RobolectricTestRunner::class)
class GoalDetailTest {

    /**
     * Clearing refreshList here lets a test prove that the screen under test set it, not an
     * earlier test.
     */
    @Before fun setUp() { apiServer(); signedInUser(); MainFragment.refreshList = false }

    /**
     * Restores the three static fields the detail, record and add-record screens change.
     */
    @After fun tearDown() { MainFragment.refreshList = false; RecordActivity.showAllMenu = true; AddRecordActivity.type = true }

    @Test fun showsTheGoalTappedInTheList() {
        // 3 of 10 days gives the 30% text, progress 30 on the bar and 0.3 on the circle. A last
        // punch one day ago reads as yesterday.
        goal("读书", days = 10, already = 3, cardDaysAgo = 1, incentive = "加油", deleteWhenUnPunched = true)
        val main = launch()
        main.get().findViewById<View>(R.id.item_cardView).performClick()
        val a = follow(main.get(), TodoActivity::class.java)
        idleFor(2000)
        val shown = texts(a)
        assertTrue(shown.containsAll(listOf("读书", "加油", "30%")))
        assertTrue(shown.any { it.startsWith("上次打卡：昨天") })
        // Only checks that some date follows the label, since the label alone is shorter than 10
        // characters.
        assertTrue(shown.any { it.startsWith("创建日期：") && it.length > 10 })
        assertEquals(30, a.findViewById<FloatTextProgressBar>(R.id.activity_todo_floatProgressBar).progress)
        assertEquals(0.3f, a.findViewById<MagicProgressCircle>(R.id.activity_todo_magic_progress).percent, 0.001f)
        val numbers = a.findViewById<ProgressText>(R.id.activity_todo_progressText)
        assertEquals(3 to 10, numbers.startText to numbers.endText)
        assertEquals("打卡", button(a).getButtonText())
        // deleteWhenUnPunched is set, but the last punch was yesterday, so no day was missed and
        // the deletion dialog must not appear. No dialog at all also passes.
        assertFalse(lastDialog()?.let { texts(it.window!!.decorView).contains("由于昨天未打卡，此目标将会被删除") } ?: false)
    }

    @Test fun punchCountsTheDayAndOpensTheRecord() {
        val todo = goal("跑步", days = 5, already = 1, cardDaysAgo = 1)
        // A goal at 1 of 5 days, last punched yesterday, first shows a one-time explanation
        // dialog. Confirming it stores aready_days 2 and today's card_date. It also moves the
        // user's OnTrial from 3 to 2 and card_number to 1, and opens AddRecordActivity with the
        // goal id.
        val a = punch(openGoal(todo))
        val question = lastDialog() as AlertDialog
        assertTrue(texts(question.window!!.decorView).any { it.startsWith("每天只能打一次卡") })
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(AddRecordActivity::class.java.name, started.component!!.className)
        assertEquals(todo.objectId, started.getStringExtra("id"))
        val stored = fetch("Todo", todo.objectId)
        assertEquals(2, stored.getInt("aready_days"))
        assertEquals(DateUtils.getSysTodayDateInt(), stored.getInt("card_date"))
        val user = AVUser.getCurrentUser()
        assertEquals(2 to 1, user.getInt("OnTrial") to user.getInt("card_number"))
        assertEquals("已打卡", button(a).getButtonText())
        // The first-open flag is now false, so the explanation dialog does not show again.
        assertFalse(IsFirstOpenTodoPreference.getIsFirstOpenTodo(app))
        assertTrue(MainFragment.refreshList)
    }

    @Test fun punchWithoutRecordSettingSavesPlaceholderAndTheLastDayCompletes() {
        // With records off and the first-open flag already false, the punch goes straight through.
        // No record screen starts and a placeholder record text is saved. Because 2 of 2 days are
        // reached, a completion dialog appears.
        RecordPreference.setIsShowRecord(app, false)
        IsFirstOpenTodoPreference.setIsFirstOpenTodo(app, false)
        val todo = goal("早起", days = 2, already = 1, cardDaysAgo = 1)
        val a = punch(openGoal(todo))
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(listOf("这一天没有打卡日迹哦"), records(todo.objectId).map { it.getString("card_content") })
        val done = lastDialog() as AlertDialog
        assertTrue(texts(done.window!!.decorView).contains("目标完成"))
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val complete = rows("Complete").single()
        assertEquals("早起" to 2, complete.getString("title") to complete.getInt("aready_days"))
        assertNull(fetchOrNull("Todo", todo.objectId))
        assertEquals(0, AVUser.getCurrentUser().getInt("forgetTodoNum"))
        assertTrue(a.isFinishing)
    }

    @Test fun tappingAgainCancelsTodaysPunch() {
        val todo = goal("写字", days = 10, already = 3, cardDaysAgo = 0)
        // Cancelling today's punch turns 3 days into 2 and moves card_date back to the day of the
        // earlier record. It deletes today's record, and the last-punch text then reads yesterday.
        record(todo, 1, "昨天写了"); record(todo, 0, "今天写了")
        val a = openGoal(todo)
        assertEquals("已打卡", button(a).getButtonText())
        button(a).performClick()
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val stored = fetch("Todo", todo.objectId)
        assertEquals(2 to dayCode(1), stored.getInt("aready_days") to stored.getInt("card_date"))
        assertEquals(listOf("昨天写了"), records(todo.objectId).map { it.getString("card_content") })
        assertEquals("打卡", button(a).getButtonText())
        assertTrue(texts(a).any { it.startsWith("上次打卡：昨天") })

        // The only record of a goal restarted with its days: no punch before it.
        val only = goal("画画", days = 10, already = 3, cardDaysAgo = 0)
        record(only, 0, "今天画了")
        val b = openGoal(only)
        button(b).performClick()
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val cleared = fetch("Todo", only.objectId)
        // With no earlier record to go back to, card_date becomes 0 and card_new_date null, and
        // the last-punch text says no time could be found.
        assertEquals(listOf(2, 0, null), listOf(cleared.getInt("aready_days"), cleared.getInt("card_date"), cleared.getString("card_new_date")))
        assertTrue(records(only.objectId).isEmpty())
        assertTrue(texts(b).contains("上次打卡：找不到上次打卡的时间"))
    }

    @Test fun aGoalRemovedElsewhereReportsTheErrorCodeAndCancelIsRefusedBelowOneDay() {
        val todo = goal("写字", days = 10, already = 0)
        val a = openGoal(todo)
        todo.deleteInBackground(object : DeleteCallback() { override fun done(e: AVException?) {} }); idle()
        punch(a)
        assertEquals("打卡失败，错误码：101", lastToast())
        // The failed punch can be tried again.
        assertEquals("打卡", button(a).getButtonText())
        // Counting toasts proves the second failed punch shows a new toast instead of leaving the
        // old one on screen.
        val toasts = ShadowToast.shownToastCount()
        punch(a)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("打卡失败，错误码：101", lastToast())
        // Tapping the content opens the edit dialog; its save fails in the same way.
        a.findViewById<View>(R.id.activity_todo_content).performClick()
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("修改目标失败，错误码：101", lastToast())
        val once = goal("练琴", days = 10, already = 1, cardDaysAgo = 0)
        // With one day done and today punched, tapping the button is refused by a toast alone,
        // before any dialog.
        button(openGoal(once)).performClick(); idle()
        assertEquals("不能再取消打卡啦", lastToast())
    }

    @Test fun menuEditSavesTheGoalAndTheListShowsIt() {
        // The theme is changed, the incentive emptied and add tapped once, so days goes from 5 to
        // 6. The stored row, the title view, the hidden incentive view and a reopened edit dialog
        // all show the new values.
        val todo = goal("看书", days = 5, already = 2, cardDaysAgo = 1, incentive = "坚持")
        val main = launch()
        main.get().findViewById<View>(R.id.item_cardView).performClick()
        val a = follow(main.get(), TodoActivity::class.java)
        shadowOf(a).clickMenuItem(R.id.menu_detail_edit)
        val dialog = lastDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.detail_edit_theme)!!.setText("看完一本书")
        dialog.findViewById<EditText>(R.id.detail_edit_excition)!!.setText("")
        dialog.findViewById<View>(R.id.detail_edit_add)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val stored = fetch("Todo", todo.objectId)
        assertEquals(Triple("看完一本书", "", 6), Triple(stored.getString("content"), stored.getString("excition"), stored.getInt("days")))
        assertEquals("看完一本书", a.findViewById<TextView>(R.id.activity_todo_content).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_todo_incentive).visibility)
        shadowOf(a).clickMenuItem(R.id.menu_detail_edit)
        assertEquals("看完一本书", (lastDialog() as AlertDialog).findViewById<EditText>(R.id.detail_edit_theme)!!.text.toString())
        a.finish()
        // Cycling the main activity through restart must show the edited title in its list.
        main.pause().stop().restart().start().resume(); idle()
        assertTrue(texts(main.get().findViewById<View>(R.id.recyclerView)).contains("看完一本书"))
    }

    @Test fun editRefusesEmptyContentAndDaysBelowThoseDone() {
        // Days 3 with 2 done: the first minus reaches 2, and the second would go below the days
        // done and is refused by a toast. An empty theme then blocks the save, so the row keeps 看书
        // and 3.
        val todo = goal("看书", days = 3, already = 2, cardDaysAgo = 1)
        val a = openGoal(todo)
        a.findViewById<View>(R.id.activity_todo_content).performClick()
        var dialog = lastDialog() as AlertDialog
        dialog.findViewById<View>(R.id.detail_edit_minus)!!.performClick()
        dialog.findViewById<View>(R.id.detail_edit_minus)!!.performClick(); idle()
        assertEquals("目标天数不能少于已打卡的天数", lastToast())
        dialog.findViewById<EditText>(R.id.detail_edit_theme)!!.setText("")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("目标内容不能为空", lastToast())
        assertEquals("看书" to 3, fetch("Todo", todo.objectId).let { it.getString("content") to it.getInt("days") })
        a.findViewById<View>(R.id.activity_todo_content).performClick()
        dialog = lastDialog() as AlertDialog
        dialog.findViewById<View>(R.id.detail_edit_minus)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // A fresh edit dialog and one minus tap followed by saving still leave the stored days at
        // 3.
        assertEquals(3, fetch("Todo", todo.objectId).getInt("days"))
    }

    @Test fun menuGivesUpRecordsSharesAndSendsToWidget() {
        val todo = goal("冥想", days = 7, already = 2, cardDaysAgo = 1)
        record(todo, 1, "坐了十分钟")
        val a = openGoal(todo)
        shadowOf(a).clickMenuItem(R.id.menu_detail_record)
        val rec = shadowOf(a).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, rec.component!!.className)
        assertEquals(listOf(todo.objectId, "冥想"), listOf(rec.getStringExtra("id"), rec.getStringExtra("content")))
        shadowOf(a).clickMenuItem(R.id.menu_detail_share)
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("tester 已经在小目标上完成了 2 次打卡"))
        shadowOf(a).clickMenuItem(R.id.menu_detail_send_widget); idle()
        assertEquals("已添加", lastToast())
        assertTrue(TodoWidgetSQLiteController().todoIsAdded("冥想"))
        shadowOf(a).clickMenuItem(R.id.menu_detail_send_widget); idle()
        assertEquals("已移除", lastToast())
        shadowOf(a).clickMenuItem(R.id.menu_detail_give)
        assertTrue(texts(lastDialog()!!.window!!.decorView).any { it.contains("这个目标会被删除（打卡日迹仍会保留）") })
        (lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertNull(fetchOrNull("Todo", todo.objectId))
        assertEquals(1, records(todo.objectId).size)
        assertEquals(1, AVUser.getCurrentUser().getInt("forgetTodoNum"))
        assertTrue(a.isFinishing && MainFragment.refreshList)
    }

    @Test fun menuTopsAndUntops() {
        val todo = goal("喝水", days = 7, already = 0)
        val a = openGoal(todo)
        // Topping stores top true, finishes the screen and flags the list. Reopened from the
        // stored row, the menu item reads cancel-top, and a second click stores false.
        shadowOf(a).clickMenuItem(R.id.menu_detail_top); idle()
        assertEquals(true, fetch("Todo", todo.objectId).get("top"))
        assertTrue(a.isFinishing && MainFragment.refreshList)
        val b = openGoal(fetch("Todo", todo.objectId) as TodoBean)
        assertEquals("取消置顶", shadowOf(b).optionsMenu.findItem(R.id.menu_detail_top).title.toString())
        shadowOf(b).clickMenuItem(R.id.menu_detail_top); idle()
        assertEquals(false, fetch("Todo", todo.objectId).get("top"))
    }

    @Test fun aMissedDayWithDeleteWhenUnPunchedOffersOnlyDeletion() {
        val todo = goal("背单词", days = 7, already = 2, cardDaysAgo = 2, deleteWhenUnPunched = true)
        val a = openGoal(todo)
        val dialog = lastDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("由于昨天未打卡，此目标将会被删除"))
        assertNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).takeIf { it.visibility == View.VISIBLE })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertNull(fetchOrNull("Todo", todo.objectId))
        assertTrue(a.isFinishing)
    }

    // --- helpers ---

    private fun button(a: TodoActivity) = a.findViewById<CustomButtonView>(R.id.activity_todo_card_button)

    /** Opens the detail screen with the extras MainFragment puts when a goal of the list is tapped. */
    private fun openGoal(t: TodoBean): TodoActivity {
        // top is cast to Boolean, which throws when the bean holds no top value, so any bean
        // passed here must carry one.
        val i = Intent().putExtra("id", t.objectId).putExtra("content", t.content).putExtra("excition", t.incentive)
            .putExtra("aready_days", t.alreadyDay).putExtra("days", t.targetDay).putExtra("card_new_date", t.cardDateStr)
            .putExtra("card_date", t.cardDateNum).putExtra("deleteWhenUnPunched", t.deleteWhenUnPunched)
            .putExtra("create_date", DateUtils.retDateToString(t.createdAt)).putExtra("top", t.get("top") as Boolean)
        return open(TodoActivity::class.java, i)
    }
}
