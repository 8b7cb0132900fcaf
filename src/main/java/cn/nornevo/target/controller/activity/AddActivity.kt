package cn.nornevo.target.controller.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.model.listener.OnSaveTodoListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import com.amulyakhare.textdrawable.TextDrawable

import io.multimoon.colorful.CAppCompatActivity

import java.util.Calendar

class AddActivity : CAppCompatActivity(), View.OnClickListener, OnSaveTodoListener {

    /**
     * 0 means the multi-day type, which uses addTodoDays as targetDay. 1 means the single type.
     * The value is driven only by editCheckBox.
     */
    private var addTodoType: Int = 0
    private var addTodoDeleteWhenUnPunched = false
    private lateinit var toolbar: Toolbar
    private lateinit var editContent: EditText
    private lateinit var editIncentive: EditText
    private lateinit var editImg: ImageView
    private lateinit var editAddBtn: ImageButton
    private lateinit var editMinusBtn: ImageButton
    private lateinit var editInputBtn: Button
    private lateinit var editCheckBox: CheckBox
    private lateinit var editLayout: RelativeLayout
    private lateinit var editDeleteWhenUnPunched: CheckBox
    /**
     * Holds the last date picked, and seeds the date picker's initial date, so the dialog reopens
     * on the previous choice (today on first open).
     */
    private var calendar = Calendar.getInstance()
    /**
     * The day count shown in editImg. The minus button never takes it below 1, and the plus button
     * has no upper bound.
     */
    private var addTodoDays: Int = 1
    private val todoModelImp = TodoModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)

        // initViews must run first, because initToolbar and init read lateinit views. Reading them
        // earlier would throw UninitializedPropertyAccessException.
        initViews()
        initToolbar()
        init()

        editContent.requestFocus()
        InputUtils.setEditTextInhibitInputSpace(editContent)
        InputUtils.showSoftWare(editContent, this)
    }

    // 初始化控件
    private fun initViews(){
        toolbar = findViewById(R.id.toolbar)

        editContent = findViewById(R.id.activity_add_content)
        editIncentive = findViewById(R.id.activity_add_incentive)
        editAddBtn = findViewById(R.id.activity_add_add)
        editMinusBtn = findViewById(R.id.activity_add_minus)
        editInputBtn = findViewById(R.id.activity_add_input)
        editImg = findViewById(R.id.activity_add_img)
        editCheckBox = findViewById(R.id.checkBox)
        editLayout = findViewById(R.id.add_type_2_layout)
        editDeleteWhenUnPunched = findViewById(R.id.deleteWhenUnPunchedCheckBox)

        editAddBtn.setOnClickListener(this)
        editMinusBtn.setOnClickListener(this)
        editInputBtn.setOnClickListener(this)
        editImg.setOnClickListener(this)
        // Checking the box switches to the single type and hides the day-count layout. addTodoDays
        // keeps its value but is not saved for that type.
        editCheckBox.setOnCheckedChangeListener { buttonView, _ ->
            if (buttonView!!.isChecked) {
                addTodoType = 1
                editLayout.visibility = View.GONE
            } else {
                addTodoType = 0
                editLayout.visibility = View.VISIBLE
            }
        }
        // The flag follows the checkbox both ways. The toast appears only on checking and does not
        // stop the box from being unchecked.
        editDeleteWhenUnPunched.setOnCheckedChangeListener { buttonView, _ ->
            addTodoDeleteWhenUnPunched = buttonView!!.isChecked
            if (buttonView.isChecked) {
                ToastUtils.showToast(this@AddActivity, "勾选后将不能取消")
            }
        }
    }

    private fun init(){
        initDrawableNum(addTodoDays)
    }

    // 初始化ToolBar
    private fun initToolbar(){
        toolbar.title = resources.getString(R.string.activity_add_toolbar_title)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }

    // 下方按钮操作
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.activity_add_add -> {
                addTodoDays += 1
                initDrawableNum(addTodoDays)
            }
            R.id.activity_add_minus -> {
                // Minus is clamped, so a count of 1 stays 1. Every change redraws the number
                // image.
                addTodoDays = if (addTodoDays == 1)
                    1
                else
                    addTodoDays - 1
                initDrawableNum(addTodoDays)
            }
            // The input button and the number image both open the same date picker.
            R.id.activity_add_input -> {
                showSelectDialog()
            }
            R.id.activity_add_img -> {
                showSelectDialog()
            }
        }
    }

    // 显示输入日期对话框
    private fun showSelectDialog() {
        // The soft keyboard is hidden first so it does not cover the dialog.
        InputUtils.hideSoftWare(editContent, this)
        val dialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                calendar.set(Calendar.YEAR, year) //获得的年份
                calendar.set(Calendar.MONTH, monthOfYear) //获得的月份
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth) //获得的日子
                var finalMonthOfYear = ""
                var finalDayOfMonth = ""
                val finalYear = year.toString()
                // The picker's month is zero-based, so March arrives as 2 and becomes "3".
                finalMonthOfYear = (monthOfYear + 1).toString()
                finalDayOfMonth = dayOfMonth.toString()
                // This pads the single digits 1 to 9 with a zero: month "3" becomes "03" and day
                // "7" becomes "07", while "10" and above stay unchanged. The result is the
                // yyyy-MM-dd form used below.
                for (i in 1..9) {
                    if (finalMonthOfYear == "" + i) {
                        finalMonthOfYear = "0$i"
                    }
                    if (finalDayOfMonth == "" + i) {
                        finalDayOfMonth = "0$i"
                    }
                }
                // If DateUtils.checkDate rejects the date, an error toast appears and addTodoDays
                // keeps its old value. The calendar has still been moved to the picked date.
                if (DateUtils.checkDate(finalYear, finalMonthOfYear, finalDayOfMonth)) {
                    val time = DateUtils.getTimeStamp("$finalYear-$finalMonthOfYear-$finalDayOfMonth 12:00:00")
                    // The count is the distance DateUtils.getDistanceTimes returns for midday of
                    // the picked date, plus one. A distance of 4 gives 5 days.
                    addTodoDays = (DateUtils.getDistanceTimes(time.toLong()).toInt()) + 1
                    initDrawableNum(addTodoDays)
                } else {
                    ToastUtils.showToast(this@AddActivity, resources.getString(R.string.activity_add_input_error))
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.show()
    }

    // 初始化画布
    private fun initDrawableNum(days: Int) {
        // Draws the count as text on a round drawable in the current theme colour.
        editImg.setImageDrawable(TextDrawable.builder()
                .buildRound("" + days, ThemeUtils.theme()))
    }

    // 保存目标
    private fun checkAndSaveMenuClick() {
        val entity = TodoBean()
        val content = editContent.text.toString()
        val incentive = editIncentive.text.toString()
        if (content.isBlank()) {
            ToastUtils.showToast(this@AddActivity, resources.getString(R.string.activity_add_error))
            InputUtils.hideSoftWare(editContent, this)
        } else {
            if (addTodoType == 1) {
                // 单次类型
                entity.content = content
                entity.incentive = incentive
                entity.alreadyDay = 0
                entity.user = LeanCloudFactory.retUser()
                entity.todoType = 1
            } else {
                // 多次类型
                entity.content = content
                entity.incentive = incentive
                entity.targetDay = addTodoDays
                entity.alreadyDay = 0
                entity.user = LeanCloudFactory.retUser()
                entity.todoType = 0
            }
            entity.deleteWhenUnPunched = addTodoDeleteWhenUnPunched
            // The progress dialog is shown after addTodo is called. Both listener callbacks
            // dismiss it.
            todoModelImp.addTodo(entity, this)
            ProgressUtils.showProgressDialog(this, resources.getString(R.string.app_loading))
        }
    }

    /**
     * On success the shared MainFragment.refreshList flag is set and the activity finishes, with
     * the keyboard hidden first.
     */
    override fun onSaveTodoSuccess() {
        ProgressUtils.dismissProgressDialog()
        MainFragment.refreshList = true
        InputUtils.hideSoftWare(editContent, this)
        finish()
    }

    /**
     * On failure the activity stays open with the input intact. The error code is appended to the
     * failure message.
     */
    override fun onSaveTodoFailed(errorCode: Int) {
        InputUtils.hideSoftWare(editContent, this)
        ToastUtils.showToast(this@AddActivity, resources.getString(R.string.activity_add_failed) + errorCode)
        ProgressUtils.dismissProgressDialog()
    }

    // toolBar Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_add_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home hides the keyboard and closes without saving, and the add item runs the save check.
     * Both then pass through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            InputUtils.hideSoftWare(editContent, this@AddActivity)
            finish()
        } else if (item.itemId == R.id.menu_activity_add_add) {
            checkAndSaveMenuClick()
        }
        return super.onOptionsItemSelected(item)
    }
}
