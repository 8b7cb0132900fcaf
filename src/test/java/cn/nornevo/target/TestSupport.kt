/*
 * Gives the Robolectric tests one set of blocking helpers. Each backend call (sign-up, sign-in,
 * save, fetch, query) starts in the background with a callback that stores its result in a local.
 * The helper then idles the main looper so the callback runs before it reads that local. Screen
 * helpers start activities through Robolectric controllers, follow the intents an activity asked
 * for, and read shown text, toasts and dialogs from the shadows. Data helpers build goals and
 * punch records with day codes taken from the current calendar, so tests give days as counts back
 * from today. Results arrive only through idling, so every helper idles before it returns and
 * callers see the finished state.
 */
package cn.nornevo.target

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.RuntimeEnvironment
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.SettingActivity
import cn.nornevo.target.controller.activity.TodoActivity
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.GetCallback
import com.avos.avoscloud.LogInCallback
import com.avos.avoscloud.SaveCallback
import com.avos.avoscloud.SignUpCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** Shared steps of the tests: the clock of the main thread, the backend, screens and what they show. */
object TestSupport {

    /** Runs what is due on the main thread (callbacks of the stand-ins, posted work). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread's clock run on, for delayed work and animations. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles until [done] holds, for work that crosses threads (the API server); fails after 5 s. */
    fun waitFor(done: () -> Boolean) {
        // The deadline is taken once, before the loop. Each round first drains the main looper so
        // work posted from another thread can land, then tests the condition, so a condition that
        // already holds returns without sleeping.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (done()) return
            // check throws IllegalStateException once 5000 ms have passed, which fails the test
            // instead of hanging it. The 10 ms sleep gives the other thread time between rounds.
            check(System.currentTimeMillis() < end) { "condition not reached in 5 s" }
            Thread.sleep(10)
        }
    }

    /** Starts the API server stand-in once per test JVM and points the app's setting at it. */
    fun apiServer(): ApiServer = ApiServer.shared()

    /** Signs up a user with the backend and signs it in, as a previous session would have left it. */
    fun signedInUser(name: String = "tester", password: String = "secret"): AVUser {
        // These fields make a fresh account: three trial uses left and not a paying user, the same
        // values the sign-up test expects from the app itself.
        val user = AVUser()
        user.put("username", name)
        user.put("password", password)
        user.put("OnTrial", 3)
        user.put("isPayUser", 0)
        // One variable carries the error of both steps and each callback overwrites it. Only the
        // idle before each check lets that callback run before the value is read.
        var failure: AVException? = null
        user.signUpInBackground(object : SignUpCallback() {
            override fun done(e: AVException?) { failure = e }
        })
        idle()
        check(failure == null) { "sign-up failed: $failure" }
        // Signing in after the sign-up makes this user the one AVUser.getCurrentUser returns, and
        // goal and record attach their rows to that user.
        AVUser.logInInBackground(name, password, object : LogInCallback<AVUser>() {
            override fun done(user: AVUser?, e: AVException?) { failure = e }
        })
        idle()
        check(failure == null) { "sign-in failed: $failure" }
        return AVUser.getCurrentUser()
    }

    /** Starts the launcher activity as the launcher does. */
    fun launch(): ActivityController<MainActivity> {
        // setup drives create, start, resume and visible. The idle after it runs what those steps
        // posted, such as backend callbacks started in onCreate.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Starts the activity [from] asked for last, as the system would; fails when it asked for none. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so a start can be followed
        // only once; a second follow of it fails with this error.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
        // Only the class name of the component is compared, so a start of any other activity fails
        // here before anything is built.
        check(intent.component?.className == type.name) { "started ${intent.component} instead of $type" }
        return open(type, intent)
    }

    /** Starts [type] with [intent]. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T {
        // setClass fills in the component, so both an intent taken from another activity and a
        // bare Intent target [type].
        intent.setClass(RuntimeEnvironment.getApplication(), type)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts of the shown views under [view], in order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so the walk stops at invisible or gone parents.
        // Blank texts are skipped so empty TextViews add no entries.
        !view.isShown -> emptyList()
        // Children are visited in index order, e.g. a header's title comes before its subtitle
        // when they are laid out in that order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Saves [o] with the backend; fails when the save fails. */
    fun save(o: AVObject) {
        var err: AVException? = null
        // The save runs in the background; the idle lets its callback store the error before the
        // check reads it.
        o.saveInBackground(object : SaveCallback() { override fun done(e: AVException?) { err = e } }); idle()
        check(err == null) { "save failed: $err" }
    }

    /**
     * Returns null when the fetch fails, since the callback stores only the object. fetch below
     * turns that null into a NullPointerException through !!.
     */
    fun fetchOrNull(cls: String, id: String): AVObject? {
        var got: AVObject? = null
        AVObject.createWithoutData(cls, id).fetchInBackground(object : GetCallback<AVObject>() {
            override fun done(o: AVObject?, e: AVException?) { got = o }
        }); idle()
        return got
    }

    fun fetch(cls: String, id: String) = fetchOrNull(cls, id)!!

    /** The stored rows of [cls]; only those of the goal [todoId] when given. */
    fun rows(cls: String, todoId: String? = null): List<AVObject> {
        // Starts empty, so a query whose callback hands back null yields an empty list.
        var got: List<AVObject> = emptyList()
        val q = AVQuery<AVObject>(cls)
        if (todoId != null) q.whereEqualTo("todo", AVObject.createWithoutData("Todo", todoId))
        q.findInBackground(object : FindCallback<AVObject>() {
            override fun done(list: MutableList<AVObject>?, e: AVException?) { got = list.orEmpty() }
        }); idle()
        return got
    }

    /** The punch records of the goal [todoId]. */
    fun records(todoId: String) = rows("TodoCardRecord", todoId)

    /**
     * Adding a negative DAY_OF_MONTH rolls across month and year ends, e.g. the first of a month
     * minus 1 day gives the last day of the month before.
     */
    fun calendarDaysAgo(days: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }

    /** The day [daysAgo] days back as the app stores it (yyyyMMdd). */
    fun dayCode(daysAgo: Int): Int = SimpleDateFormat("yyyyMMdd").format(calendarDaysAgo(daysAgo).time).toInt()

    /** A goal of the signed-in user, as stored; [cardDaysAgo] is its last punch (never punched when null). */
    fun goal(content: String, days: Int = 10, already: Int = 0, cardDaysAgo: Int? = null, incentive: String = "",
             deleteWhenUnPunched: Boolean = false): TodoBean {
        val todo = TodoBean()
        todo.content = content; todo.incentive = incentive; todo.targetDay = days; todo.alreadyDay = already
        todo.user = AVUser.getCurrentUser(); todo.todoType = 0; todo.deleteWhenUnPunched = deleteWhenUnPunched
        // Without cardDaysAgo neither card field is set; that is how a never-punched goal is
        // stored.
        if (cardDaysAgo != null) {
            todo.cardDateNum = dayCode(cardDaysAgo)
            // The string form of the same day carries hours and minutes of the current time, while
            // cardDateNum holds only the day code.
            todo.cardDateStr = SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendarDaysAgo(cardDaysAgo).time)
        }
        save(todo)
        return fetch("Todo", todo.objectId) as TodoBean
    }

    /** A punch record of [todo] written [daysAgo] days back with [text]. */
    fun record(todo: TodoBean, daysAgo: Int, text: String) {
        val c = calendarDaysAgo(daysAgo)
        val r = AVObject("TodoCardRecord")
        // Calendar.MONTH counts from zero, so one is added. Year, month and day are stored as
        // strings, while card_date holds the numeric day code of the same day.
        r.put("year", c.get(Calendar.YEAR).toString()); r.put("month", (c.get(Calendar.MONTH) + 1).toString())
        r.put("day", c.get(Calendar.DAY_OF_MONTH).toString()); r.put("time", "08:00"); r.put("content", todo.content)
        r.put("card_content", text); r.put("card_date", dayCode(daysAgo)); r.put("todo", todo); r.put("avUser", AVUser.getCurrentUser())
        save(r)
    }

    /** Taps the punch button of the goal's detail screen and lets its animation end. */
    fun punch(a: TodoActivity): TodoActivity {
        a.findViewById<View>(R.id.activity_todo_card_button).performClick()
        // 2100 ms of main-thread clock lets the punch animation end; the extra idle runs what its
        // end posted.
        idleFor(2100); idle()
        return a
    }

    /** Signed in: the main screen with the e-mail question answered (closed) unless [keepEmailDialog]. */
    fun mainScreen(keepEmailDialog: Boolean = false): MainActivity {
        val main = launch().get()
        // Dismissing the latest dialog closes the e-mail question shown at start. When no dialog
        // was shown, the safe call does nothing.
        if (!keepEmailDialog) lastDialog()?.dismiss()
        return main
    }

    /** The last start of [type] asked for by [from] (the permission request comes first). */
    fun started(from: Activity, type: Class<*>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.lastOrNull { it.component?.className == type.name }

    /** Clicks the drawer item at [position], laid out so that every item has its view. */
    fun drawer(main: MainActivity, position: Int) {
        val list = main.findViewById<RecyclerView>(R.id.material_drawer_recycler_view)
        // The list is measured 800 px wide with an unspecified height and laid out 4000 px tall,
        // so a view holder is bound for every item. Without that, findViewHolderForAdapterPosition
        // returns null for items out of view and the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 800, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The settings, opened from the drawer. */
    fun settings(main: MainActivity): SettingActivity {
        // Drawer position 7 is the one that starts the settings screen; follow checks that the
        // started activity is SettingActivity.
        drawer(main, 7)
        return follow(main, SettingActivity::class.java)
    }

    /** Clicks the settings row with [key]; [item] then picks from the dialog it shows. */
    fun SettingActivity.pref(key: String, item: Int? = null) {
        // The settings screen holds a platform PreferenceFragment in R.id.frame, so it is found
        // through the platform fragmentManager, not a support one.
        val fragment = fragmentManager.findFragmentById(R.id.frame) as PreferenceFragment
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // first throws NoSuchElementException when no row has the key. Items that are not a
        // Preference give a null key and are skipped.
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
        // The click goes through the list's item listener with a null view, as a tap on that row
        // would.
        list.performItemClick(null, pos, pos.toLong())
        idle()
        if (item != null) dialogItem(item)
    }

    /** Picks [item] of the list of the dialog shown last. */
    fun dialogItem(item: Int) {
        (lastDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        idle()
    }

    /** Picks [item] of the popup menu shown last. */
    fun popupItem(item: Int) {
        // ShadowPopupMenu keeps the latest popup that was shown. A popup must have been opened
        // before this call.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The stored click listener is called directly with the menu item found by id, as a tap on
        // that entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    /** Picks [item] of the account menu on the drawer header's title. */
    fun MainActivity.accountMenu(item: Int) {
        // Clicking the header title is what opens the account popup menu that popupItem then
        // reads.
        findViewById<TextView>(R.id.header_title).performClick()
        popupItem(item)
    }

    /** Pull to refresh: runs the listener the gesture ends in (the gesture's animation does not run here). */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // The listener is read by reflection from the private field mListener, since
        // SwipeRefreshLayout offers no getter for it. No idle follows, so the caller idles when
        // the refresh posts work.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The text on the clipboard. */
    fun clipboard() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
}
