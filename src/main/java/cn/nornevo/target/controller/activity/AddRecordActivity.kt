package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

class AddRecordActivity : CAppCompatActivity() {

    companion object {
        /**
         * Assigned in onCreate, so it refers to the most recently created instance and is
         * uninitialised until one has been created.
         */
        lateinit var instance : AddRecordActivity
        /**
         * Every record call in this class picks its receiver from this flag, and each false-branch
         * call sets it back to true, so a false value applies to a single recording.
         */
        var type : Boolean = true
    }

    private lateinit var editText : EditText
    private lateinit var toolbar : Toolbar
    private var todoId : String? = null
    /**
     * Passed with !! on every record path, so the "content" extra must be present before any of
     * them runs.
     */
    private var todoContent : String? = null
    /**
     * Only objectId is set on it, copied from the "id" extra, which may be null when the extra is
     * absent.
     */
    private var todo = TodoBean()
    /**
     * Starts at 0, so the first back press always shows the toast: the current time minus 0
     * exceeds 2000.
     */
    private var exitTime : Long = 0

    private val todoModelImp = TodoModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_add)

        // Set before the views are built, so code reached from the listeners can already use it.
        instance= this

        readIntentExtras()
        initViews()
    }

    private fun readIntentExtras() {
        todoId = intent.getStringExtra("id")
        todoContent = intent.getStringExtra("content")
        todo.objectId = todoId
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        editText = findViewById(R.id.editText)

        initToolbar()
        initEdit()
    }

    private fun initToolbar() {
        toolbar.title = resources.getString(R.string.activity_add_record_toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        // Closing here records the placeholder sentence, not whatever is typed, then hides the
        // keyboard before finishing.
        toolbar.setNavigationOnClickListener {
            if (type)
                todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent!!, "这一天没有打卡日迹哦", DateUtils.curDateInt, todo, LeanCloudFactory.retUser(), TodoActivity.instance)
            else {
                todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent!!, "这一天没有打卡日迹哦", DateUtils.curDateInt, todo, LeanCloudFactory.retUser(), MainFragment.instance)
                type= true
            }
            InputUtils.hideSoftWare(editText,this)
            finish()
        }
    }

    private fun initEdit() {
        editText.hint = resources.getString(R.string.activity_add_record_hint)
        editText.requestFocus()
        InputUtils.showSoftWare(editText,this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Presses 1500 ms apart record and finish; presses 2500 ms apart only show the toast
            // again and restart the two-second window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showToast(this,resources.getString(R.string.activity_add_record_exit))
                exitTime = System.currentTimeMillis()
            } else {
                if (type)
                    todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent!!, "这一天没有打卡日迹哦", DateUtils.curDateInt, todo, LeanCloudFactory.retUser(), TodoActivity.instance)
                else {
                    todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent!!, "这一天没有打卡日迹哦", DateUtils.curDateInt, todo, LeanCloudFactory.retUser(), MainFragment.instance)
                    type= true
                }
                InputUtils.hideSoftWare(editText,this)
                finish()
            }
            // Consuming every back press keeps the default handling from closing the activity
            // without recording.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_add_record_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_activity_add_record_check ->{
                val content = editText.text.toString()

                // Text must be non-blank and at most 50 characters; for example, 51 characters or
                // only spaces show the error toast and nothing is recorded.
                if (content.isNotEmpty() && !content.isBlank() && content.length <= 50){
                    InputUtils.hideSoftWare(editText,this)

                    if (type)
                        // The typed content takes the place of the placeholder used by the close
                        // paths.
                        todoModelImp.recordTodo(DateUtils.curYear,DateUtils.curMonth,DateUtils.curDay,DateUtils.curTime,todoContent!!,content,DateUtils.curDateInt,todo,LeanCloudFactory.retUser(),TodoActivity.instance)
                    else {
                        todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent!!, content, DateUtils.curDateInt, todo, LeanCloudFactory.retUser(), MainFragment.instance)
                        type= true
                    }

                }else
                    ToastUtils.showToast(this,resources.getString(R.string.activity_add_record_error))
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
