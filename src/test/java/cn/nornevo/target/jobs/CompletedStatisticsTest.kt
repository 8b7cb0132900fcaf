/*
 * Drives the completed-goals screen and the statistics screen under Robolectric, reaching them the
 * way a signed-in user does and checking them against rows each test saves first. The complete
 * helper writes Complete rows for the current user. openCompleted and openStatistics navigate from
 * settings or from the main drawer, then idle long enough for the asynchronous loads to finish.
 * shown, pull and menuOf read the list rows, refresh the list and pick an item from a row's
 * dialog. The screens set static flags that live for the whole process, so reset puts them back
 * after every test.
 */
package cn.nornevo.target.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport
import cn.nornevo.target.TestSupport.pref
import cn.nornevo.target.controller.activity.PermanentEditionActivity
import cn.nornevo.target.controller.activity.RecordActivity
import cn.nornevo.target.controller.activity.SettingActivity
import cn.nornevo.target.controller.activity.StatisticsActivity
import cn.nornevo.target.controller.activity.TodoCompleteActivity
import cn.nornevo.target.controller.fragment.MainFragment
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 12: completed goals (from the settings) and statistics (from the drawer). */
@RunWith(RobolectricTestRunner::class)
class CompletedStatisticsTest {

    /**
     * Runs after every test because MainFragment.refreshList and RecordActivity.showAllMenu are
     * static. A value a screen changed here would otherwise carry into the next test.
     */
    @After
    fun reset() {
        MainFragment.refreshList = false
        RecordActivity.showAllMenu = true
    }

    private fun complete(title: String, days: Int, already: Int, todoId: String? = "todo-$title") {
        val row = AVObject("Complete")
        row.put("title", title); row.put("days", days); row.put("aready_days", already)
        row.put("avUser", AVUser.getCurrentUser())
        if (todoId != null) row.put("todoId", todoId)
        TestSupport.save(row)
    }

    /** Settings → "completed goals", as the user taps it in the preference list. */
    private fun openCompleted(): TodoCompleteActivity {
        val settings = TestSupport.open(SettingActivity::class.java)
        settings.pref("setting_ok_todo")
        val activity = TestSupport.follow(settings, TodoCompleteActivity::class.java)
        // The 400 ms idle lets the list's first load finish before any row is read.
        TestSupport.idleFor(400)
        return activity
    }

    /** Shown rows: title and "already/target" of each. */
    private fun shown(activity: TodoCompleteActivity): List<String> {
        // Waits again because a pull or a dialog action may still be reloading the list.
        TestSupport.idleFor(400)
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Robolectric runs no layout pass by itself, so the list is measured and laid out by hand
        // in a 1000×4000 box. The box is tall enough for every row these tests create. Without
        // this step childCount would be zero.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { item ->
            val p = item.findViewById<ProgressText>(R.id.setting_complete_tex_progress)
            // A row without the progress view is the empty-state item, so all its texts are joined
            // instead; this is how the empty-list string is read. For example, a row titled 跑步
            // with 30 of 30 days becomes "跑步 30/30".
            if (p == null) TestSupport.texts(item).joinToString() else
                item.findViewById<TextView>(R.id.setting_complete_title).text.toString() + " " + p.startText + "/" + p.endText
        }
    }

    /**
     * Fires the swipe-refresh listener, then waits 400 ms for the reload.
     */
    private fun pull(activity: TodoCompleteActivity) {
        TestSupport.pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout))
        TestSupport.idleFor(400)
    }

    /**
     * Clicking a row's card opens a list dialog, and choice picks its item. In these tests 0 opens
     * the records, 1 restarts the goal and 2 deletes it.
     */
    private fun menuOf(activity: TodoCompleteActivity, row: Int, choice: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerView)
        rv.getChildAt(row).findViewById<View>(R.id.item_cardView).performClick()
        TestSupport.dialogItem(choice)
    }

    /**
     * One list is walked through refresh, records, restart and delete in turn, so each step sees
     * the rows the previous step left.
     */
    @Test
    fun completedGoalsListRecordsRestartDeleteAndRefresh() {
        TestSupport.signedInUser()
        complete("跑步", 30, 30)
        complete("读书", 20, 20)
        val settings = TestSupport.open(SettingActivity::class.java)
        settings.pref("setting_ok_todo")
        val activity = TestSupport.follow(settings, TodoCompleteActivity::class.java)
        // pulled before the first load has shown its rows
        pull(activity)
        // The expected list holds each row once, so the early pull must replace the first load's
        // rows rather than append to them.
        assertEquals(listOf("跑步 30/30", "读书 20/20"), shown(activity))

        // pull to refresh shows a goal completed meanwhile
        complete("早起", 7, 7)
        pull(activity)
        // A row saved after the screen opened appears only after a pull, at the end, so the rows
        // keep the order they were saved in.
        assertEquals(listOf("跑步 30/30", "读书 20/20", "早起 7/7"), shown(activity))

        // records: RecordActivity of that goal, with the completed-goal menu
        menuOf(activity, 0, 0)
        val record = TestSupport.follow(activity, RecordActivity::class.java)
        assertEquals("todo-跑步", record.intent.getStringExtra("id"))
        val menu = shadowOf(record).optionsMenu
        assertTrue(menu.findItem(R.id.menu_activity_record_list) != null)
        assertNull(menu.findItem(R.id.menu_activity_record_change))

        // again: a new goal with its title and ten more days, gone from the completed list
        menuOf(activity, 1, 1)
        val todo = TestSupport.rows("Todo").single()
        assertEquals("读书", todo.getString("content"))
        assertEquals(30, todo.getInt("days"))
        assertEquals(20, todo.getInt("aready_days"))
        assertTrue(MainFragment.refreshList)
        assertEquals(listOf("跑步 30/30", "早起 7/7"), shown(activity))

        // delete after asking
        menuOf(activity, 1, 2)
        // Delete asks first; the positive button removes both the shown row and its stored
        // Complete row.
        val ask = TestSupport.lastDialog() as AlertDialog
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(listOf("跑步 30/30"), shown(activity))
        assertEquals(listOf("跑步"), TestSupport.rows("Complete").map { it.getString("title") })
    }

    @Test
    fun completedGoalsEmptyViewOtherUsersAndGoalsWithoutId() {
        // The row saved under the other user must not be listed, so the signed-in user sees only
        // the empty-state text.
        TestSupport.signedInUser("other")
        complete("别人的", 10, 10)
        TestSupport.signedInUser()
        val activity = openCompleted()
        assertEquals(listOf(activity.getString(R.string.list_complete_empty)), shown(activity))

        // a goal completed before 2.5.3 has no todo id: its records cannot be opened
        complete("旧目标", 5, 5, todoId = null)
        pull(activity)
        menuOf(activity, 0, 0)
        assertEquals("获取 id 失败\n或者是 2.5.3 版本前完成的目标", TestSupport.lastToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // answering "no" keeps it
        menuOf(activity, 0, 2)
        (TestSupport.lastDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button leaves the row on screen.
        TestSupport.idle()
        assertEquals(listOf("旧目标 5/5"), shown(activity))
    }

    /**
     * Opens drawer entry 2 of the main screen and follows the StatisticsActivity it starts. The
     * 1500 ms idle gives the screen's asynchronous loading time to fill in the numbers.
     */
    private fun openStatistics(): StatisticsActivity {
        val main = TestSupport.launch().get()
        TestSupport.drawer(main, 2)
        val activity = TestSupport.follow(main, StatisticsActivity::class.java)
        TestSupport.idleFor(1500)
        return activity
    }

    /**
     * Reads any TextView's text; it is used for the name and the phrase as well as the counters.
     */
    private fun number(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun statisticsShowsStoredCountsSharesAndClears() {
        val user = TestSupport.signedInUser("小明")
        complete("跑步", 30, 30)
        complete("读书", 20, 20)
        user.put("card_number", 12); user.put("forgetTodoNum", 3)
        TestSupport.save(user)
        val activity = openStatistics()
        assertEquals("小明", number(activity, R.id.authorNameTextView))
        // The counters are, in order, days since joining, card_number, the number of Complete rows
        // and forgetTodoNum. A user created during the test has been here 1 day, and the two
        // completes give 2.
        assertEquals(listOf("1", "12", "2", "3"),
            listOf(R.id.tv_days, R.id.tv_card, R.id.tv_todo, R.id.tv_forget_todo).map { number(activity, it) })

        shadowOf(activity).clickMenuItem(R.id.menu_activity_statistics_share)
        // Share starts a chooser whose EXTRA_INTENT carries the text; only the beginning of that
        // text is checked.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("小明 来到小目标已经 1 天了，打卡 12 次，完成目标 2 次"))

        // Opens the clean item's list dialog and clicks entry which. As the asserts below show, 0
        // clears card_number only and 1 clears forgetTodoNum. The 1500 ms idle lets the save and
        // the redraw finish.
        fun clear(which: Int) {
            shadowOf(activity).clickMenuItem(R.id.menu_activity_statistics_clean)
            (TestSupport.lastDialog() as AlertDialog).listView.performItemClick(null, which, 0)
            TestSupport.idleFor(1500)
        }
        clear(0)
        assertEquals("0", number(activity, R.id.tv_card))
        assertEquals("3", number(activity, R.id.tv_forget_todo))
        clear(1)
        assertEquals("0", number(activity, R.id.tv_forget_todo))
        // Reads the stored _User row, which proves both clears were saved and not only displayed.
        val stored = TestSupport.rows("_User").single { it.objectId == user.objectId }
        assertEquals(listOf(0, 0), listOf(stored.getInt("card_number"), stored.getInt("forgetTodoNum")))
    }

    @Test
    fun statisticsGreetsMembersAndSendsOthersToThePermanentEdition() {
        // A user without isPayUser gets a clickable phrase that opens PermanentEditionActivity.
        TestSupport.signedInUser()
        val free = openStatistics()
        free.findViewById<TextView>(R.id.authorDestructionTextView).performClick()
        assertEquals(PermanentEditionActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)

        // Same signed-in user, now saved with isPayUser 1. The second open therefore shows the
        // member greeting with the day count, and the phrase has no click listener.
        val user = AVUser.getCurrentUser()
        user.put("isPayUser", 1)
        TestSupport.save(user)
        val paid = openStatistics()
        assertEquals("尊敬的会员，我们已经相遇 1 天", number(paid, R.id.authorDestructionTextView))
        assertFalse(paid.findViewById<TextView>(R.id.authorDestructionTextView).hasOnClickListeners())
    }
}
