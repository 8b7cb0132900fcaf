package cn.nornevo.target.controller.activity

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.model.RecordModelImp
import cn.nornevo.target.model.listener.OnEditRecordListener
import cn.nornevo.target.model.listener.OnFindAllRecordListener
import cn.nornevo.target.model.listener.OnFindRecordContentListener
import cn.nornevo.target.model.listener.OnSearchTodoRecordListener
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import io.multimoon.colorful.CAppCompatActivity

class RecordActivity : CAppCompatActivity(),
    OnFindAllRecordListener,
    OnSearchTodoRecordListener,
    OnFindRecordContentListener,
    OnEditRecordListener
{

    private lateinit var todoId : String
    private lateinit var todoContent : String

    private lateinit var toolbar : Toolbar
    private lateinit var calendarView : CalendarView
    private lateinit var calendarDateTextView : TextView
    private lateinit var calendarSizeTextView : TextView
    private lateinit var calendarRecordContent : TextView


    private lateinit var recordModelImp : RecordModelImp

    // Day code of the calendar day last selected, from DateUtils.retDateToInt; it stays 0 until a
    // day is selected and is the key for both search and edit lookups.
    private var dayCode : Int = 0


    private var recordList : MutableList<TodoCardRecordBean>
    // Calendar marks keyed by the Calendar's toString, so records that share a date give one
    // entry.
    private val schemes : HashMap<String, Calendar>
    private val schemeText : String

    companion object{
        /**
         * Set in onCreate, so it is uninitialised until the first instance is created.
         */
        lateinit var instance : RecordActivity

        var showAllMenu = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the flag so the next RecordActivity shows the full menu unless a caller clears it
        // again.
        showAllMenu = true
    }

    init {
        recordModelImp = RecordModelImp()


        recordList = ArrayList()
        schemes = HashMap()
        schemeText = "签"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this@RecordActivity)){
            window.setNavigationBarColor(Color.WHITE)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)

        instance = this@RecordActivity

        initViews()
    }

    private fun initViews(){
        toolbar = findViewById(R.id.toolbar)
        calendarView = findViewById(R.id.calendarView)
        calendarDateTextView = findViewById(R.id.record_text_time)
        calendarSizeTextView = findViewById(R.id.record_text_size)
        calendarRecordContent = findViewById(R.id.record_text)

        // The !! throws if the starting intent lacks "id" or "content", so callers must always
        // pass both.
        todoId = intent.getStringExtra("id")!!
        todoContent = intent.getStringExtra("content")!!

        calendarDateTextView.setTextColor(ThemeUtils.theme())

        initToolbar()

        findAllRecordList()
    }

    private fun initToolbar(){
        toolbar.title = resources.getString(R.string.activity_record_toolbar_title)
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextSize)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun findAllRecordList(){
        recordModelImp.findAllRecord(todoId, this@RecordActivity)
    }

    private fun initCalendarView(){
        calendarView.setWeeColor(ThemeUtils.theme(), Color.WHITE)
        calendarView.setSelectedColor(ThemeUtils.theme(), ThemeUtils.theme(), Color.parseColor("#ffffff"))

        calendarDateTextView.text = (calendarView.curYear).toString() + " 年 " + (calendarView.curMonth).toString() + " 月 " + (calendarView.curDay).toString() + " 日 "
        // The count is recordList.size, so records on the same date are each counted even though
        // the calendar marks that date once.
        calendarSizeTextView.text = Html.fromHtml("共 <font color=\"" + ThemeUtils.theme() + "\">" + recordList.size + "</font> 次签到")

        for (i in 0 until recordList.size){
            // Integer.parseInt throws NumberFormatException if a record's year, month or day is
            // not a decimal number; the same Calendar is built twice, once for the key and once
            // for the value.
            schemes[getSchemeCalendar(Integer.parseInt(recordList.get(i).year), Integer.parseInt(recordList.get(i).month), Integer.parseInt(recordList.get(i).day), ThemeUtils.theme(), schemeText).toString()] = (getSchemeCalendar(Integer.parseInt(recordList.get(i).year), Integer.parseInt(recordList.get(i).month), Integer.parseInt(recordList.get(i).day), ThemeUtils.theme(), schemeText))
        }
        calendarView.schemeDate = schemes
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener{
            override fun onCalendarOutOfRange(calendar: Calendar) {

            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                calendarDateTextView.text = "${calendar.year} 年 ${calendar.month} 月 ${calendar.day} 日"
                // Stored so that the edit menu item can later look up the record for this day.
                dayCode = DateUtils.retDateToInt(calendar.year.toString(), calendar.month.toString(), calendar.day.toString())

                recordModelImp.searchTodoRecord(todoId, dayCode, this@RecordActivity)
            }
        })
        calendarView.scrollToCurrent()

        if (!showAllMenu){
            // The last record is always present here, because initCalendarView is only reached
            // from onFindAllRecordSuccess with a non-empty list.
            val year = Integer.parseInt(recordList[recordList.size - 1].year)
            val month = Integer.parseInt(recordList[recordList.size - 1].month)
            calendarView.scrollToCalendar(year, month, Integer.parseInt(recordList[recordList.size - 1].day))
        }
    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    override fun onFindAllRecordSuccess(list: MutableList<TodoCardRecordBean>) {
        // On an empty result, recordList and the calendar keep what they held before, and only a
        // toast is shown.
        if (list.isEmpty()){
            ToastUtils.showToast(this@RecordActivity, resources.getString(R.string.activity_record_empty))
        }else {
            recordList.clear()
            recordList.addAll(list)

            // The calendar is rebuilt only after recordList holds the new records, because
            // initCalendarView reads them.
            initCalendarView()
        }
    }

    override fun onFindAllRecordFailed(errorCode: Int) {
        ToastUtils.showToast(this@RecordActivity, resources.getString(R.string.activity_record_failed) + errorCode)
    }

    override fun onSearchTodoRecordSuccess(content: String) {
        calendarRecordContent.text = content
    }

    override fun onSearchTodoRecordFailed(errorCode: Int) {
        ToastUtils.showToast(this@RecordActivity, resources.getString(R.string.activity_record_failed) + errorCode)
    }

    override fun onFindRecordContentSuccess(list: MutableList<TodoCardRecordBean>) {

        // Only the first record whose cardDate equals dayCode opens the editor; if no day was
        // selected yet, dayCode is 0, and the loop opens the editor only when a record has
        // cardDate 0, otherwise it falls through to the not-found toast.
        for (record in list) {
            if (dayCode == record.cardDate){
                val intent = Intent()
                intent.putExtra("id", record.objectId)
                intent.putExtra("card_content", record.cardContent)
                intent.putExtra("card_date", calendarDateTextView.text.toString())
                intent.setClass(this@RecordActivity, EditRecordActivity::class.java)
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())

                return
            }
        }
        ToastUtils.showToast(this@RecordActivity, resources.getString(R.string.activity_record_not_found))
    }

    override fun onFindRecordContentFailed(errorCode: Int) {
        // A 404 gets its own message, without the error code appended; every other code is shown
        // after the failure text.
        if (errorCode == 404) {
            ToastUtils.showToast(this, resources.getString(R.string.activity_record_find_content_empty))
        }else {
            ToastUtils.showToast(this, resources.getString(R.string.activity_record_find_content_failed) + errorCode)
        }
    }

    override fun onEditRecordSuccess() {
        // Relies on EditRecordActivity.instance having been set by the editor that made this edit;
        // the list is then cleared and loaded again so the calendar shows the change.
        EditRecordActivity.instance.finish()
        recordList.clear()
        findAllRecordList()
    }

    override fun onEditRecordFailed(errorCode: Int) {
        ToastUtils.showToast(this@RecordActivity, resources.getString(R.string.activity_record_edit_failed) + errorCode)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Called when the menu is built, so showAllMenu must be set before then to take effect.
        if (showAllMenu)
            menuInflater.inflate(R.menu.activity_record_menu, menu)
        else
            menuInflater.inflate(R.menu.activity_record_complete_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            android.R.id.home -> {
                finish()
            }
            R.id.menu_activity_record_get -> {
                calendarView.scrollToCurrent()
            }
            R.id.menu_activity_record_change -> {
                // Uses the dayCode of the last selected day; the result comes back through
                // onFindRecordContentSuccess or onFindRecordContentFailed.
                recordModelImp.findRecordContent(todoId, dayCode, this@RecordActivity)
            }
            R.id.menu_activity_record_list -> {
                val intent = Intent()
                intent.putExtra("id", todoId)
                intent.putExtra("content", todoContent)
                intent.setClass(this@RecordActivity, RecordListActivity::class.java)
                IntentUtils.startIntent(this@RecordActivity, intent)
            }
        }
        // Every branch falls through to the superclass, so no item is reported as consumed here.
        return super.onOptionsItemSelected(item)
    }
}
