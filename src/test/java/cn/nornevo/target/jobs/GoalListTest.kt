package cn.nornevo.target.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport
import cn.nornevo.target.TestSupport.clipboard
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.lastToast
import cn.nornevo.target.TestSupport.popupItem
import cn.nornevo.target.TestSupport.pullToRefresh
import cn.nornevo.target.TestSupport.rows
import cn.nornevo.target.TestSupport.save
import cn.nornevo.target.TestSupport.started
import cn.nornevo.target.TestSupport.texts
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.common.Common
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.*
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.ProcessUtils
import cn.nornevo.target.utils.perferences.*
import com.avos.avoscloud.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar

/** Issue 9: the goal list of the main screen: adding, the list, punching, the card dialog, trial, sentence. */
@RunWith(RobolectricTestRunner::class)
class GoalListTest {

    /**
     * Set by start; follow and the lifecycle calls in the tests use it, so start must run first.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * A getter, so each use asks DateUtils for the day again.
     */
    private val today get() = DateUtils.getSysTodayDateInt()
    /**
     * The widget's SQLite controller held by WidgetProvider. Its rows outlive a single test, so
     * reset empties it.
     */
    private val widget get() = WidgetProvider.todoWidgetSQLiteController

    @After
    fun reset() {
        MainFragment.refreshList = false
        // 2 is the show-all choice of the filter dialog, as the filter test shows.
        Common.selectedTodoClassification = 2
        AddRecordActivity.type = true
        ProcessUtils.dialog = null
        widget.deleteAllTodos()
    }

    /** A goal of the signed-in user; [card] is the last punch day (0: never punched). */
    private fun goal(content: String, type: Int = 1, top: Boolean = false, day: Int = 2, card: Int = 0, deleteUnPunched: Boolean = false) {
        // targetDay is always 10 and the incentive empty. card 0 means never punched, so the date
        // string is null; otherwise a fixed string is stored and cardDateNum carries the real day.
        // type 1 is the open-ended kind and 0 the days kind.
        val g = TodoBean()
        g.content = content; g.incentive = ""; g.todoType = type; g.targetDay = 10; g.alreadyDay = day
        g.cardDateNum = card; g.cardDateStr = if (card == 0) null else "2020-01-01 08:00"
        g.deleteWhenUnPunched = deleteUnPunched; g.user = AVUser.getCurrentUser()
        if (top) g.put("top", true)
        // The ordering assertions of the list tests depend on these creation times.
        save(g); Thread.sleep(3) // distinct creation times
    }

    /**
     * Reads the stored _User row rather than the cached current user, so it shows what the screens
     * saved.
     */
    private fun user(key: String) = rows("_User").first { it.objectId == AVUser.getCurrentUser().objectId }.getInt(key)

    private fun start(): MainActivity {
        main = TestSupport.launch()
        settle()
        return main.get()
    }

    /** The pull-to-refresh delay, the list query and the user fetch on its own thread. */
    private fun settle() {
        // 1100 ms covers the refresh delay. Eight 40 ms sleeps, each followed by idle, then let
        // work on other threads post its results to the main looper, about 320 ms more.
        TestSupport.idleFor(1100)
        repeat(8) { Thread.sleep(40); idle() }
    }

    /**
     * Launches the intent the main activity started for type; the !! fails the test when no such
     * activity was started.
     */
    private fun <T : Activity> follow(type: Class<T>) = TestSupport.open(type, started(main.get(), type)!!)

    /**
     * Goes through the static MainFragment.instance, so after a recreate it reads the newest
     * fragment.
     */
    private val recycler get() = MainFragment.instance.view.findViewById<RecyclerView>(R.id.recyclerView)

    private fun items() = (0 until recycler.childCount).map { recycler.getChildAt(it) }

    /** The goal titles the list shows, in order. */
    private fun shown() = items().mapNotNull { it.findViewById<TextView>(R.id.main_todo_content)?.text?.toString() }

    /**
     * Matches by suffix, so a topped row whose text gains a prefix (置顶：B) is still found by B.
     */
    private fun card(title: String): View = items()
        .first { it.findViewById<TextView>(R.id.main_todo_content)?.text?.endsWith(title) == true }.findViewById(R.id.item_cardView)

    private fun tap(title: String) { card(title).performClick(); idle() }

    /**
     * Defaults to the standard message view of an alert dialog.
     */
    private fun text(d: Dialog, id: Int = android.R.id.message) = d.findViewById<TextView>(id).text.toString()

    private fun edit(id: Int, value: String, d: Dialog = lastDialog()!!) = d.findViewById<EditText>(id).setText(value)

    /**
     * Clicks positive, then idles so the click's work has run before the next assert.
     */
    private fun positive(d: Dialog = lastDialog()!!) { (d as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); idle() }

    /** Clicks [item] of the card dialog's more-menu. */
    private fun menu(cardDialog: Dialog, item: Int): Dialog {
        // Returns the same card dialog so a test can keep acting on it after the popup item has
        // run.
        cardDialog.findViewById<Button>(R.id.card_more).performClick()
        popupItem(item)
        return cardDialog
    }

    /** Opens the card dialog of a goal punched today and clicks [item] of its more-menu. */
    private fun more(title: String, item: Int): Dialog { tap(title); return menu(lastDialog()!!, item) }

    // ---- 1. adding

    @Test
    fun addGoalsRefusingEmptyContentAndPastDate() {
        TestSupport.signedInUser()
        val act = start()
        shadowOf(act).clickMenuItem(R.id.activity_main_add)
        var add = follow(AddActivity::class.java)
        add.findViewById<EditText>(R.id.activity_add_content).setText("   ")
        shadowOf(add).clickMenuItem(R.id.menu_activity_add_add); idle()
        // Content of blanks only is refused.
        assertEquals("目标内容不能为空", lastToast())
        add.findViewById<View>(R.id.activity_add_input).performClick()
        val picker = lastDialog() as DatePickerDialog
        val past = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }
        picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH))
        picker.getButton(BUTTON_POSITIVE).performClick(); idle()
        // A date three days back is refused.
        assertEquals("请选择今天之后的日期", lastToast())
        add.findViewById<EditText>(R.id.activity_add_content).setText("Read")
        for (b in listOf(R.id.activity_add_minus, R.id.activity_add_add, R.id.activity_add_add)) add.findViewById<View>(b).performClick()
        shadowOf(add).clickMenuItem(R.id.menu_activity_add_add); idle()
        assertTrue(add.isFinishing)
        // Pause and resume make the list reload with the new goal.
        main.pause().resume(); settle()
        assertEquals(listOf("Read"), shown())

        shadowOf(act).clickMenuItem(R.id.activity_main_add)
        add = follow(AddActivity::class.java)
        add.findViewById<EditText>(R.id.activity_add_content).setText("Run")
        add.findViewById<EditText>(R.id.activity_add_incentive).setText("cake")
        add.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        add.findViewById<CheckBox>(R.id.deleteWhenUnPunchedCheckBox).isChecked = true
        // Ticking deleteWhenUnPunched warns by toast that it cannot be undone.
        assertEquals("勾选后将不能取消", lastToast())
        shadowOf(add).clickMenuItem(R.id.menu_activity_add_add); idle()
        main.pause().resume(); settle()
        assertEquals(listOf("Read", "Run"), shown())
        // Rows come back in save order, so Read comes first.
        val (read, run) = rows("Todo").map { it as TodoBean }
        assertEquals(listOf(0, 3, AVUser.getCurrentUser().objectId), listOf(read.todoType, read.targetDay, read.user.objectId))
        assertEquals(listOf(1, "cake", true), listOf(run.todoType, run.incentive, run.deleteWhenUnPunched))
    }

    // ---- 2. the list

    @Test
    fun listShowsOwnGoalsTopFirstOrNewestFirstOnRefresh() {
        TestSupport.signedInUser("other")
        goal("Theirs")
        TestSupport.signedInUser()
        val act = start()
        // The other user's goal must not appear, so the first view shows the empty text.
        assertTrue(texts(act).any { it.startsWith("还没有目标") })
        goal("A"); goal("B", top = true); goal("C")
        val swipe = MainFragment.instance.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(swipe); settle()
        // By default the topped goal comes first with its prefix, then the rest oldest first. With
        // ListDateDescPreference on, the order is newest first regardless of top (C, B, A).
        assertEquals(listOf("置顶：B", "A", "C"), shown())
        assertFalse(swipe.isRefreshing)
        ListDateDescPreference.setListDateDesc(act, true)
        pullToRefresh(swipe); settle()
        assertEquals(listOf("C", "置顶：B", "A"), shown())
        // A row reused for another goal shows only that goal's punch state, and its progress bar.
        goal("Done", card = today); goal("Days", type = 0)
        pullToRefresh(swipe); settle()
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(recycler, adapter.getItemViewType(0))
        // One holder is bound to Done (punched today), then to Days (type 0). After the second
        // bind main_todo_img is gone and the punch view and progress bar are visible, so no state
        // from Done remains.
        adapter.bindViewHolder(row, shown().indexOf("Done"))
        adapter.bindViewHolder(row, shown().indexOf("Days"))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(R.id.main_todo_img, R.id.main_todo_card,
            R.id.floatTextProgressBar).map { row.itemView.findViewById<View>(it).visibility })
        // Recreated, e.g. on rotation, the screen keeps one list.
        main.recreate(); settle()
        // Recreating must not add a second MainFragment.
        assertEquals(1, main.get().fragmentManager.fragments.count { it is MainFragment })
    }

    @Test
    fun filterShowsOneKindOrAll() {
        TestSupport.signedInUser()
        goal("Days", type = 0); goal("Open"); goal("Top", type = 0, top = true)
        val act = start()
        // Opens the classification dialog and picks choice: 0 shows days goals, 1 open goals and 2
        // all. The dialog closes after each pick.
        fun filter(choice: Int): Dialog {
            shadowOf(act).clickMenuItem(R.id.activity_main_classical); idle()
            val d = lastDialog() as AlertDialog
            d.listView.performItemClick(null, choice, 0L); TestSupport.idleFor(200)
            return d
        }
        for ((choice, expected) in listOf(0 to listOf("置顶：Top", "Days"), 1 to listOf("Open"), 2 to listOf("置顶：Top", "Days", "Open"))) {
            assertFalse(filter(choice).isShowing)
            assertEquals(expected, shown())
        }
        // Punching from the filtered list acts on the goal tapped, though the reload lists them all.
        filter(1)
        tap("Open")
        // Open had 2 days, so the punch makes 3, and AddRecordActivity receives its content.
        TestSupport.idleFor(1100)
        assertEquals("Open", text(lastDialog()!!, R.id.content))
        assertTrue(text(lastDialog()!!, R.id.cardText).startsWith("打卡成功，共打卡 3 天"))
        assertEquals("Open", started(main.get(), AddRecordActivity::class.java)!!.getStringExtra("content"))
    }

    // ---- 3. punching an open-ended goal

    @Test
    fun punchCountsDayAndTrialThenOpensRecordScreen() {
        TestSupport.signedInUser()
        // A last punch yesterday does not trigger deleteWhenUnPunched. The punch raises 2 days to
        // 3, stores today's card_date, moves OnTrial from 3 to 2 and sets card_number to 1.
        goal("Open", day = 2, card = DateUtils.plusDateForDay(-1), deleteUnPunched = true)
        start()
        tap("Open")
        TestSupport.idleFor(1100)
        val g = rows("Todo").single()
        assertEquals(listOf(3, today), listOf(g.getInt("aready_days"), g.getInt("card_date")))
        assertEquals(listOf(2, 1), listOf(user("OnTrial"), user("card_number")))
        assertTrue(text(lastDialog()!!, R.id.cardText).startsWith("打卡成功，共打卡 3 天"))
        assertTrue(text(lastDialog()!!, R.id.top).startsWith("上次打卡：今天"))

        val record = follow(AddRecordActivity::class.java)
        record.findViewById<EditText>(R.id.editText).setText("good day")
        shadowOf(record).clickMenuItem(R.id.menu_activity_add_record_check); idle()
        assertEquals("日迹已保存", lastToast())
        assertTrue(record.isFinishing)
        assertEquals(listOf("good day"), rows("TodoCardRecord").map { it.getString("card_content") })

        // A second tap on the same day only shows the already-punched text and leaves the days at
        // 3.
        tap("Open")
        assertTrue(text(lastDialog()!!, R.id.cardText).startsWith("今天已打卡，共打卡 3 天"))
        assertEquals(3, rows("Todo").single().getInt("aready_days"))
    }

    @Test
    fun paidUserPunchesNewGoalWithRecordOffSavingPlaceholder() {
        // For a paying user OnTrial stays 3 while card_number rises. With records off, a
        // placeholder record is saved and no record screen starts.
        TestSupport.signedInUser().apply { put("isPayUser", 1); save(this) }
        goal("Fresh", day = 0, deleteUnPunched = true)
        val act = start()
        RecordPreference.setIsShowRecord(act, false)
        tap("Fresh")
        TestSupport.idleFor(1100)
        assertEquals(listOf(3, 1), listOf(user("OnTrial"), user("card_number")))
        assertEquals(listOf("这一天没有打卡日迹哦"), rows("TodoCardRecord").map { it.getString("card_content") })
        assertNull(started(main.get(), AddRecordActivity::class.java))
    }

    @Test
    fun missedDayWithDeleteWhenUnPunchedOffersOnlyDeletion() {
        TestSupport.signedInUser()
        // A last punch three days ago with deleteWhenUnPunched leaves deletion as the only choice,
        // and it also counts one forgotten goal.
        goal("Strict", card = DateUtils.plusDateForDay(-3), deleteUnPunched = true)
        start()
        tap("Strict")
        val d = lastDialog() as AlertDialog
        assertEquals("由于昨天未打卡，此目标将会被删除", text(d))
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).visibility)
        positive(d)
        assertEquals(listOf(0, 1), listOf(rows("Todo").size, user("forgetTodoNum")))
        assertEquals(emptyList<String>(), shown())
    }

    // ---- 4. the card dialog

    @Test
    fun cardDialogRecordsShareTopAndWidget() {
        TestSupport.signedInUser()
        goal("A"); goal("Open", day = 5, card = today)
        val act = start()
        tap("Open")
        // The card_text button opens RecordActivity with the goal's id.
        lastDialog()!!.findViewById<Button>(R.id.card_text).performClick()
        assertEquals(rows("Todo")[1].objectId, started(main.get(), RecordActivity::class.java)!!.getStringExtra("id"))

        more("Open", R.id.fragment_main_forever_todo_share)
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("tester 已经在小目标上完成了 5 次打卡"))

        more("Open", R.id.fragment_main_forever_todo_widget)
        assertEquals("已添加", lastToast())
        assertTrue(widget.todoIsAdded("Open"))
        more("Open", R.id.fragment_main_forever_todo_widget)
        assertEquals("已移除", lastToast())
        assertFalse(widget.todoIsAdded("Open"))

        // Topping closes the dialog and lists Open first with the prefix. The popup item then
        // reads cancel-top, and a second top puts Open back after A in creation order.
        assertFalse(more("Open", R.id.fragment_main_forever_todo_top).isShowing)
        assertEquals(listOf("置顶：Open", "A"), shown())
        tap("Open")
        lastDialog()!!.findViewById<Button>(R.id.card_more).performClick()
        assertEquals("取消置顶", ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.fragment_main_forever_todo_top).title)
        more("Open", R.id.fragment_main_forever_todo_top)
        assertEquals(listOf("A", "Open"), shown())
    }

    @Test
    fun cardDialogChangeRefusesEmptyAndSaves() {
        TestSupport.signedInUser()
        goal("Open", card = today)
        start()
        // Puts Open in the widget table so the rename can be seen reaching it.
        widget.insertOrUpdateTodo(getApplication(), "Open", 2, 2, 1)
        val cardDialog = more("Open", R.id.fragment_main_forever_todo_change)
        edit(R.id.forever_edit_theme, "")
        positive()
        assertEquals("目标内容不能为空", lastToast())
        // After the refused empty save, the same card dialog opens the change menu again.
        menu(cardDialog, R.id.fragment_main_forever_todo_change)
        edit(R.id.forever_edit_theme, "Swim"); edit(R.id.forever_edit_excition, "tea")
        positive()
        val g = rows("Todo").single()
        assertEquals(listOf("Swim", "tea"), listOf(g.getString("content"), g.getString("excition")))
        assertEquals(listOf("Swim"), shown())
        // The card dialog's own texts update in place, as does the widget row.
        assertEquals(listOf("Swim", "tea"), listOf(text(cardDialog, R.id.content), text(cardDialog, R.id.incentive)))
        assertEquals(listOf("Swim"), widget.queryTodoList().map { it.content })
        // Giving up the renamed goal writes a Complete row titled Swim.
        menu(cardDialog, R.id.fragment_main_forever_todo_give); positive()
        assertEquals("Swim", rows("Complete").single().getString("title"))
    }

    @Test
    fun cardDialogGiveUpCompletesAndDeleteCountsForgotten() {
        TestSupport.signedInUser()
        goal("Done", day = 7, card = today); goal("Drop", card = today)
        start()
        // Give up moves Done to a Complete row keeping its 7 days and closes the dialog, without
        // counting a forgotten goal.
        val first = more("Done", R.id.fragment_main_forever_todo_give)
        positive()
        assertFalse(first.isShowing)
        val complete = rows("Complete").single()
        assertEquals(listOf("Done", 7), listOf(complete.getString("title"), complete.getInt("aready_days")))
        assertEquals(listOf("Drop"), shown())

        assertEquals(0, user("forgetTodoNum"))
        widget.insertOrUpdateTodo(getApplication(), "Drop", 2, 2, 1)
        // Delete removes Drop, adds one to forgetTodoNum and removes it from the widget table.
        val second = more("Drop", R.id.fragment_main_forever_todo_del)
        positive()
        assertFalse(second.isShowing)
        assertEquals(listOf(0, 1), listOf(rows("Todo").size, user("forgetTodoNum")))
        assertFalse(widget.todoIsAdded("Drop"))
        assertEquals(emptyList<String>(), shown())
    }

    // ---- 5. long press

    @Test
    fun longPressGivesUpAndCountsForgotten() {
        TestSupport.signedInUser()
        goal("Days", type = 0)
        start()
        // Long press asks about giving up the goal by its title; confirming deletes it and counts
        // a forgotten goal.
        card("Days").performLongClick(); idle()
        assertEquals("放弃 “Days” ？", text(lastDialog()!!))
        positive()
        assertEquals(listOf(0, 1), listOf(rows("Todo").size, user("forgetTodoNum")))
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun goalGoneElsewhereGivesErrorMessages() {
        TestSupport.signedInUser()
        goal("Open"); goal("Done", card = today)
        start()
        for (g in rows("Todo")) { g.deleteInBackground(object : DeleteCallback() { override fun done(e: AVException?) {} }); idle() }
        tap("Open")
        assertTrue(lastToast()!!.startsWith("打卡失败：AVException(code 101)"))
        more("Done", R.id.fragment_main_forever_todo_change); positive()
        assertTrue(lastToast()!!.startsWith("修改失败：AVException(code 101)"))
    }

    // ---- 6. trial

    @Test
    fun trialDaysShownAndZeroOpensPermanentEdition() {
        TestSupport.signedInUser()
        // A new user sees 3 trial days and is not sent to the permanent-edition screen.
        assertTrue(texts(start()).contains("试用天还有 3 天，打一次卡即少一天哦"))
        assertNull(started(main.get(), PermanentEditionActivity::class.java))
        // The first main is destroyed before start replaces it; at OnTrial 0 the next start opens
        // PermanentEditionActivity.
        main.pause().stop().destroy()
        AVUser.getCurrentUser().apply { put("OnTrial", 0); save(this) }
        start()
        assertNotNull(started(main.get(), PermanentEditionActivity::class.java))
    }

    // ---- 7. sentence of the day

    @Test
    fun sentenceAsDialogWithCopy() {
        // Only the sentence tests start the API server in this class. The test waits until the
        // dialog's negative button reads copy, then checks that copying puts the message on the
        // clipboard.
        TestSupport.apiServer()
        TestSupport.signedInUser()
        NoticePreference.setIsShowNotice(getApplication(), true)
        start()
        TestSupport.waitFor { (lastDialog() as? AlertDialog)?.getButton(BUTTON_NEGATIVE)?.text == "复制" }
        val d = lastDialog() as AlertDialog
        assertTrue(text(d).isNotEmpty())
        d.getButton(BUTTON_NEGATIVE).performClick(); idle()
        assertEquals(text(d), clipboard())
        assertEquals("已复制", lastToast())
    }

    @Test
    fun sentenceAsSnackbarForPaidUser() {
        TestSupport.apiServer()
        TestSupport.signedInUser().apply { put("isPayUser", 1); save(this) }
        NoticePreference.setIsShowNotice(getApplication(), true)
        // Mode 2 with a paying user shows the sentence as a snackbar, found by the text of its
        // copy action.
        SentenceShowModePreference.setSentenceShowMode(getApplication(), 2)
        val act = start()
        TestSupport.waitFor { texts(act).contains("复制") }
    }
}
