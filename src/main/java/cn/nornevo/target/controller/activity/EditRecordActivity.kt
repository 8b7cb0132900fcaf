/*
 * Edits the text of an existing record. It requires the extras "id", "card_content" and
 * "card_date", shows the date as the toolbar title and prefills the editor with the old content.
 * Saving checks the text and calls RecordModelImp.editRecord with RecordActivity.instance as the
 * receiver while a progress dialog is shown. The close icon asks whether to discard or save, while
 * a second back press within two seconds discards without asking.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.model.RecordModelImp
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

class EditRecordActivity : CAppCompatActivity() {

    companion object {
        /**
         * Assigned in onCreate; uninitialised until the first instance is created.
         */
        lateinit var instance : EditRecordActivity
    }

    private lateinit var toolbar : Toolbar
    private lateinit var editText : EditText
    /**
     * Filled from the extras by init(), which asserts each one with !!, so a missing extra throws
     * in onCreate.
     */
    private lateinit var todoRecordContent : String
    private lateinit var todoRecordDate : String
    private lateinit var todoRecordId : String
    /**
     * Starts at 0, so the first back press always shows the exit toast.
     */
    private var exitTime : Long = 0

    private val recordModelImp = RecordModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_edit)

        instance = this

        init()
        initToolbar()
        initEditText()

        // Placed after initEditText because editText is a lateinit assigned there.
        editText.requestFocus()
        InputUtils.showSoftWare(editText, this)
    }

    private fun init() {
        todoRecordId = intent.getStringExtra("id")!!
        todoRecordContent = intent.getStringExtra("card_content")!!
        todoRecordDate = intent.getStringExtra("card_date")!!
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = todoRecordDate
        toolbar.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            InputUtils.hideSoftWare(editText,this)
            showNoEditDialog()
        }
    }

    private fun initEditText() {
        editText = findViewById(R.id.editText)
        editText.hint = resources.getString(R.string.activity_edit_record_hint)
        editText.setText(todoRecordContent)
    }

    /**
     * The negative button finishes without saving; the positive button runs the same check and
     * save as the menu, using the current text.
     */
    private fun showNoEditDialog() {
        AlertDialog.Builder(this)
                .setMessage("是否要取消修改日迹？")
                .setNegativeButton("取消") { _, _ ->
                    finish()
                }
                .setPositiveButton("保存") { _, _ ->
                    checkAndSave(editText.text.toString())
                }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_edit_record_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_activity_record_ok -> {
                val content = editText.text.toString()
                checkAndSave(content)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun checkAndSave(content : String) {
        // The same rule as adding a record: non-blank and at most 50 characters, otherwise an
        // error toast and no request.
        if (content.isNotEmpty() && !content.isBlank() && content.length <= 50) {
            InputUtils.hideSoftWare(editText, this)

            ProgressUtils.showProgressDialog(this, "处理中")
            // The text is read again from editText here; both callers pass that same text, so it
            // matches content.
            recordModelImp.editRecord(editText.text.toString(), todoRecordId, RecordActivity.instance)
        } else {
            ToastUtils.showToast(this, resources.getString(R.string.activity_edit_record_error))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // A back press more than 2000 ms after the last one only shows the toast and stores
            // the time; a second press within that window discards the edit and finishes.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showToast(this, resources.getString(R.string.activity_edit_record_exit))
                exitTime = System.currentTimeMillis()
            } else {
                InputUtils.hideSoftWare(editText, this)
                finish()
            }
            // Returning true for every back key-down stops the default handler from closing the
            // activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
