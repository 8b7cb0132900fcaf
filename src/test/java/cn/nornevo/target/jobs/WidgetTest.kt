package cn.nornevo.target.jobs

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.nornevo.target.R
import cn.nornevo.target.TestSupport.app
import cn.nornevo.target.TestSupport.idle
import cn.nornevo.target.TestSupport.lastDialog
import cn.nornevo.target.TestSupport.mainScreen
import cn.nornevo.target.TestSupport.pref
import cn.nornevo.target.TestSupport.settings
import cn.nornevo.target.TestSupport.signedInUser
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.utils.db.SQLiteController
import cn.nornevo.target.utils.db.controller.TodoWidgetSQLiteController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** Issue 17: the home-screen widget. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class WidgetTest {

    /**
     * A getter, so every access reads the provider's current static controller.
     */
    private val db get() = WidgetProvider.todoWidgetSQLiteController
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        // Empties the goal table so rows left by other tests do not show up in this test's
        // widgets.
        db.deleteAllTodos()
        // Draws each update into a fresh host view, as a launcher does (a reapply has no host parent).
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
    }

    @After
    fun tearDown() = db.deleteAllTodos()

    /**
     * Places count widgets of WidgetProvider with the transparent layout and returns their ids in
     * creation order.
     */
    private fun place(count: Int = 1) = widgets.createWidgets(WidgetProvider::class.java, R.layout.layout_widget_transparent, count).toList()
    /**
     * With views recreated on every update, this returns the view produced by the latest update
     * for that widget id.
     */
    private fun shown(id: Int) = widgets.getViewFor(id)

    /**
     * The widget shows its empty state when the text view tv is visible.
     */
    private fun View.showsEmpty() = findViewById<TextView>(R.id.tv).visibility == View.VISIBLE

    /** The rows the widget's list shows, read through the RemoteViewsService its list is bound to. */
    private fun View.listed(): List<View> {
        // Reads the ListView's private remote adapter by reflection; if no adapter is bound, the
        // list is treated as having no rows.
        val adapter = ReflectionHelpers.getField<Any?>(findViewById<ListView>(R.id.listView), "mRemoteAdapter") ?: return emptyList()
        val intent = ReflectionHelpers.getField<Intent>(adapter, "mIntent")
        // The bound intent must resolve to a service declared for the app; otherwise the widget
        // could not fill its list.
        assertNotNull(app.packageManager.resolveService(intent, 0))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<RemoteViewsService>
        // Creates that service, takes its view factory for the same intent and calls onCreate,
        // which a real host would call before asking for rows.
        val factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent).apply { onCreate() }
        // Each row's RemoteViews is applied into a throwaway FrameLayout parent, giving real views
        // whose text and icons can be read.
        return (0 until factory.count).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The resource id the row's image drawable was built from, which identifies the icon shown.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.image).drawable).createdFromResId

    @Test
    fun removingTheWidgetClearsItsGoals() {
        // The arguments are the goal name, the done and total counts shown as "3/10", and a flag
        // where 1 draws the signed icon and 0 the unsigned one.
        db.insertOrUpdateTodo(app, "读书", 3, 10, 1)
        idle()
        // The database, once opened, is found and kept.
        TodoWidgetSQLiteController()
        val opened = SQLiteController.database
        TodoWidgetSQLiteController()
        // A second controller reuses the static database opened by the first rather than opening
        // another.
        assertTrue(SQLiteController.isCreatedDatabase() && opened === SQLiteController.database)
        val id = place().single()
        // Removing the last widget: the system sends its deletion, then disables the provider.
        widgets.getAppWidgetProviderFor(id).onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        widgets.getAppWidgetProviderFor(id).onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertTrue(db.queryTodoList().isEmpty())
    }

    @Test
    fun widgetDrawsWithTheStyleChosenInSettings() {
        signedInUser()
        val main = mainScreen()
        db.insertOrUpdateTodo(app, "读书", 3, 10, 1)
        idle()
        val id = place().single()
        // Before any choice in settings, the background is fully transparent (alpha 0) and row
        // text is white.
        assertEquals(0x00000000, (shown(id).background as ColorDrawable).color)
        assertEquals(0xFFFFFFFF.toInt(), shown(id).listed().single().findViewById<TextView>(R.id.content).currentTextColor)
        val settings = settings(main)
        // The light style draws a white background with dark row text, and the dark style reverses
        // them; each choice is checked against both colours.
        for ((radio, color, item) in listOf(
            Triple(R.id.theme_light_radio, 0xFFFFFFFF.toInt(), 0xFF212121.toInt()),
            Triple(R.id.theme_dark_radio, 0xFF212121.toInt(), 0xFFFFFFFF.toInt()))) {
            settings.pref("setting_show_widget_mode")
            val dialog = lastDialog() as AlertDialog
            dialog.findViewById<RadioButton>(radio)!!.performClick()
            // The dialog is dismissed before the pending work runs, and the clicked radio must
            // still be checked afterwards.
            dialog.dismiss()
            idle()
            assertTrue(dialog.findViewById<RadioButton>(radio)!!.isChecked)
            assertEquals(color, (shown(id).background as ColorDrawable).color)
            assertEquals(item, shown(id).listed().single().findViewById<TextView>(R.id.content).currentTextColor)
        }
        settings.pref("setting_show_widget_mode")
        // Reopening the dialog shows the last style chosen, dark, as checked.
        assertTrue((lastDialog() as AlertDialog).findViewById<RadioButton>(R.id.theme_dark_radio)!!.isChecked)
    }

    @Test
    fun widgetListsTheStoredGoalsThroughItsServiceOrShowsTheEmptyText() {
        val empty = shown(place().single())
        assertTrue(empty.showsEmpty() && empty.listed().isEmpty())
        db.insertOrUpdateTodo(app, "读书", 3, 10, 1)
        db.insertOrUpdateTodo(app, "跑步", 2, 5, 0)
        // A new widget is placed after the inserts, so its first drawing already holds both goals.
        val view = shown(place().single())
        assertFalse(view.showsEmpty())
        val rows = view.listed()
        // Rows follow insertion order, each with the goal name and the "done/total" progress.
        assertEquals(listOf("读书", "3/10", "跑步", "2/5"), rows.flatMap { listOf(it.text(R.id.content), it.text(R.id.description)) })
        assertEquals(listOf(R.drawable.ic_widget_sign, R.drawable.ic_widget_no_sign), rows.map { it.icon() })
    }

    @Test
    fun updateBroadcastRedrawsEveryPlacedWidget() {
        val ids = place(2)
        assertTrue(ids.all { shown(it).showsEmpty() })
        db.insertOrUpdateTodo(app, "读书", 3, 10, 1)
        idle()
        // One goal change redraws both placed widgets, and removing that goal brings both back to
        // the empty text.
        assertTrue(ids.none { shown(it).showsEmpty() })
        db.removeTodo(app, "读书")
        idle()
        assertTrue(ids.all { shown(it).showsEmpty() })
    }
}
