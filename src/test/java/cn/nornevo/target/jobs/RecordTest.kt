/*
 * Exercises a goal's punch records: writing one after a punch in AddRecordActivity,
 * RecordActivity's calendar and menu, RecordListActivity's list, and EditRecordActivity's edit.
 * Tests create goals and records through TestSupport and open screens with intents carrying "id"
 * and "content". They then check the records fetched back, the texts on screen and the last toast.
 * MainFragment.refreshList, RecordActivity.showAllMenu and AddRecordActivity.type live on the
 * classes and outlive a test, so tearDown resets them. It also restores the default time zone,
 * which one test moves.
 */
package cn.nornevo.target.jobs

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.calendarDaysAgo
import cn.nornevo.target.TestSupport.dayCode
import cn.nornevo.target.TestSupport.follow
import cn.nornevo.target.TestSupport.goal
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.idleFor
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.open
import cn.nornevo.target.TestSupport.punch
import cn.nornevo.target.TestSupport.record
import cn.nornevo.target.TestSupport.records
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.TestSupport.texts
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.controller.activity.AddRecordActivity
import cn.nornevo.target.controller.activity.EditRecordActivity
import cn.nornevo.target.controller.activity.RecordActivity
import cn.nornevo.target.controller.activity.RecordListActivity
import cn.nornevo.target.controller.activity.TodoActivity
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.perferences.IsFirstOpenTodoPreference
import com.haibin.calendarview.CalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Issue 11: punch records — written after a punch, the calendar, the list and the edit. */
@RunWith(RobolectricTestRunner::class)
class RecordTest {

    @Before fun setUp() {
        signedInUser()
        IsFirstOpenTodoPreference.setIsFirstOpenTodo(app, false)
    }

    /**
     * Captured when the test instance is made, before any test moves the zone, so tearDown can put
     * it back.
     */
    private val zone = TimeZone.getDefault()

    /**
     * One test sets showAllMenu to false, and the screens may change the other flags; without this
     * reset a later test would start from that state.
     */
    @After fun tearDown() { MainFragment.refreshList = false; RecordActivity.showAllMenu = true; AddRecordActivity.type = true; TimeZone.setDefault(zone) }

    @Test fun theRecordWrittenAfterAPunchIsSavedForThatDay() {
        // The clock is read when the record is written: a zone moved after DateUtils' first use shows in the record.
        DateUtils.curTime
        // The new zone always differs from the current one: at a raw offset of 18,000,000 ms
        // (UTC+5) it becomes GMT-05:00, a ten-hour shift, otherwise GMT+05:00. The record's date
        // must then follow Calendar.getInstance() in the new zone.
        TimeZone.setDefault(TimeZone.getTimeZone(if (zone.rawOffset == 5 * 3600_000) "GMT-05:00" else "GMT+05:00"))
        val todo = goal("跑步")
        // Taken before writing, so the record's "time" may match this minute or the one after
        // writing, which covers the clock crossing a minute mid-test.
        val before = SimpleDateFormat("HH:mm").format(Date())
        val write = punchAndWrite(todo)
        write.findViewById<EditText>(R.id.editText).setText("跑了五公里")
        shadowOf(write).clickMenuItem(R.id.menu_activity_add_record_check); idle()
        val r = records(todo.objectId).single()
        val now = Calendar.getInstance()
        assertEquals(listOf("跑了五公里", "跑步", now.get(Calendar.YEAR).toString(), (now.get(Calendar.MONTH) + 1).toString(),
            now.get(Calendar.DAY_OF_MONTH).toString()),
            listOf("card_content", "content", "year", "month", "day").map { r.getString(it) })
        // card_date must equal DateUtils' integer form of today, the same form the calendar's day
        // codes are compared with.
        assertEquals(DateUtils.getSysTodayDateInt(), r.getInt("card_date"))
        assertTrue(r.getString("time") in setOf(before, SimpleDateFormat("HH:mm").format(now.time)))
    }

    @Test fun writingRefusesEmptyTextAndBackTwiceSavesThePlaceholder() {
        val todo = goal("跑步")
        val write = punchAndWrite(todo)
        // Whitespace-only text counts as empty and is refused with the length rule's toast, and
        // nothing is saved.
        write.findViewById<EditText>(R.id.editText).setText("  ")
        shadowOf(write).clickMenuItem(R.id.menu_activity_add_record_check); idle()
        assertEquals("日迹不能为空，且不能超过 50 个字", lastToast())
        // The first back only warns and keeps the screen; the second saves the placeholder text as
        // the day's record and finishes.
        back(write)
        assertEquals("再按一次返回即退出，本次日迹不会保存", lastToast())
        assertTrue(records(todo.objectId).isEmpty() && !write.isFinishing)
        back(write)
        assertEquals(listOf("这一天没有打卡日迹哦"), records(todo.objectId).map { it.getString("card_content") })
        assertTrue(write.isFinishing)
    }

    @Test fun theCalendarMarksTheDaysAndShowsTheSelectedRecord() {
        val todo = goal("读书")
        // The second argument is days ago, so records fall on two days ago and today, and
        // schemeDate's keys are those two day codes as strings.
        record(todo, 2, "第一章"); record(todo, 0, "第二章")
        val cal = openCalendar(todo)
        val view = cal.findViewById<CalendarView>(R.id.calendarView)
        assertEquals(setOf(dayCode(2).toString(), dayCode(0).toString()), view.schemeDate.keys)
        // On opening, the calendar shows the total count and today's record with its date.
        assertTrue(texts(cal).containsAll(listOf("共 2 次签到", "第二章", dateText(0))))
        // Calendar.MONTH is zero-based while scrollToCalendar takes the month from 1, hence the
        // plus one.
        view.scrollToCalendar(calendarDaysAgo(2).get(Calendar.YEAR), calendarDaysAgo(2).get(Calendar.MONTH) + 1,
            calendarDaysAgo(2).get(Calendar.DAY_OF_MONTH)); idle()
        assertTrue(texts(cal).containsAll(listOf("第一章", dateText(2))))
        view.scrollToCalendar(calendarDaysAgo(1).get(Calendar.YEAR), calendarDaysAgo(1).get(Calendar.MONTH) + 1,
            calendarDaysAgo(1).get(Calendar.DAY_OF_MONTH)); idle()
        // Yesterday has no record, so the text reads unpunched and the change menu only toasts
        // that there is nothing to edit.
        assertEquals("未签到", cal.findViewById<TextView>(R.id.record_text).text.toString())
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_change); idle()
        assertEquals("这一天没有日迹内容", lastToast())
        // The get item brings the view back to the latest record, which the following change uses.
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_get); idle()
        assertEquals("第二章", cal.findViewById<TextView>(R.id.record_text).text.toString())
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_list)
        val list = shadowOf(cal).nextStartedActivity
        // The list item starts RecordListActivity with the goal's id as the "id" extra.
        assertEquals(RecordListActivity::class.java.name to todo.objectId, list.component!!.className to list.getStringExtra("id"))
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_change); idle()
        val edit = shadowOf(cal).nextStartedActivity
        // The editor receives the shown record's text and its formatted date as extras.
        assertEquals(listOf("第二章", dateText(0)), listOf(edit.getStringExtra("card_content"), edit.getStringExtra("card_date")))
    }

    @Test fun aCompletedGoalsCalendarGoesToItsLastRecordWithoutEdit() {
        val todo = goal("读书")
        record(todo, 3, "最后一天")
        // With showAllMenu off, the calendar opens on the last record (three days ago) and its
        // menu has no change item.
        RecordActivity.showAllMenu = false
        val cal = open(RecordActivity::class.java, Intent().putExtra("id", todo.objectId).putExtra("content", "读书"))
        assertTrue(texts(cal).containsAll(listOf("最后一天", dateText(3))))
        assertEquals(null, shadowOf(cal).optionsMenu.findItem(R.id.menu_activity_record_change))
    }

    @Test fun theListShowsRecordsNewestFirst() {
        val todo = goal("读书")
        record(todo, 1, "昨天读了"); record(todo, 0, "今天读了")
        val list = open(RecordListActivity::class.java, Intent().putExtra("id", todo.objectId).putExtra("content", "读书"))
        // 700 ms of clock time pass before the list is read, so its load has been applied.
        idleFor(700)
        val shown = texts(list.findViewById<RecyclerView>(R.id.recyclerView))
        // Each day label comes before its record text and today comes first, proving newest-first
        // order.
        assertEquals(listOf("今天", "今天读了", "昨天", "昨天读了"), shown.filter { it.startsWith("今天") || it.startsWith("昨天") })
        // Today's weekday name, formatted in the default locale, also appears in the list.
        assertTrue(shown.contains(SimpleDateFormat("EEEE").format(java.util.Date())))
    }

    @Test fun theListShowsTheEmptyViewWithoutRecords() {
        val list = open(RecordListActivity::class.java, Intent().putExtra("id", goal("读书").objectId).putExtra("content", "读书"))
        idleFor(700)
        assertEquals("还没有日迹", lastToast())
        // Without records, the empty view's string is the only text in the RecyclerView.
        assertEquals(listOf(app.getString(R.string.list_record_empty)), texts(list.findViewById<RecyclerView>(R.id.recyclerView)))
    }

    @Test fun anEditedRecordIsSavedAndShownInTheCalendar() {
        val todo = goal("读书")
        record(todo, 0, "第二章")
        val cal = openCalendar(todo)
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_change); idle()
        val edit = follow(cal, EditRecordActivity::class.java)
        edit.findViewById<EditText>(R.id.editText).setText("第二章读完了")
        // Saving replaces the record's text on the server, finishes the editor and updates the
        // calendar's text without reopening it.
        shadowOf(edit).clickMenuItem(R.id.menu_activity_record_ok); idle()
        assertEquals("第二章读完了", records(todo.objectId).single().getString("card_content"))
        assertTrue(edit.isFinishing)
        assertEquals("第二章读完了", cal.findViewById<TextView>(R.id.record_text).text.toString())
    }

    @Test fun editingRefusesEmptyTextAndBackTwiceLeavesUnsaved() {
        val todo = goal("读书")
        record(todo, 0, "第二章")
        val cal = openCalendar(todo)
        shadowOf(cal).clickMenuItem(R.id.menu_activity_record_change); idle()
        val edit = follow(cal, EditRecordActivity::class.java)
        // Empty text is refused; the first back warns and keeps the editor, and the second leaves
        // it with the record unchanged.
        edit.findViewById<EditText>(R.id.editText).setText("")
        shadowOf(edit).clickMenuItem(R.id.menu_activity_record_ok); idle()
        assertEquals("日迹不能为空，且不能超过 50 个字", lastToast())
        back(edit)
        assertEquals("再按一次返回即退出，本次修改不会保存", lastToast())
        assertFalse(edit.isFinishing)
        back(edit)
        assertTrue(edit.isFinishing)
        assertEquals("第二章", records(todo.objectId).single().getString("card_content"))
    }

    // --- helpers ---

    private fun back(a: android.app.Activity) {
        // A down then an up event, like a real key press; idle() lets the activity handle it
        // before the caller checks toasts.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); idle()
    }

    /** Punches the goal on its detail screen (record setting on) and follows to the record screen. */
    private fun punchAndWrite(todo: TodoBean): AddRecordActivity {
        // The extras supply every value the detail screen reads; this one starts with aready_days
        // 0. punch then acts on the detail screen, and follow returns the record writer it
        // started.
        val detail = open(TodoActivity::class.java, Intent().putExtra("id", todo.objectId).putExtra("content", todo.content)
            .putExtra("excition", "").putExtra("aready_days", 0).putExtra("days", 10).putExtra("card_date", 0)
            .putExtra("create_date", DateUtils.retDateToString(todo.createdAt)).putExtra("top", false))
        return follow(punch(detail), AddRecordActivity::class.java)
    }

    /** The calendar, as the detail screen's menu opens it. */
    private fun openCalendar(todo: TodoBean): RecordActivity {
        // Same extras as in punchAndWrite but with aready_days 2; the detail menu's record item
        // starts the calendar, which follow returns.
        val detail = open(TodoActivity::class.java, Intent().putExtra("id", todo.objectId).putExtra("content", todo.content)
            .putExtra("excition", "").putExtra("aready_days", 2).putExtra("days", 10).putExtra("card_date", 0)
            .putExtra("create_date", DateUtils.retDateToString(todo.createdAt)).putExtra("top", false))
        shadowOf(detail).clickMenuItem(R.id.menu_detail_record)
        return follow(detail, RecordActivity::class.java)
    }

    /**
     * Builds the year, month and day text the screens show; Calendar.MONTH 2 becomes 3 because the
     * field is zero-based.
     */
    private fun dateText(daysAgo: Int) = calendarDaysAgo(daysAgo).let { "${it.get(Calendar.YEAR)} 年 ${it.get(Calendar.MONTH) + 1} 月 ${it.get(Calendar.DAY_OF_MONTH)} 日" }
}
