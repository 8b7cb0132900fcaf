package cn.nornevo.target.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import cn.nornevo.target.R
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.SaveCallback

class ModifyActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var editText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify)
        init()
        initToolbar()
        initEditText()
    }

    private fun init() {
        StatusBarCompat.compat(this, resources.getColor(R.color.colorPrimaryDark))
    }

    private fun initToolbar() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        toolbar?.title = resources.getString(R.string.modify_title)
        toolbar?.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initEditText() {
        editText = findViewById<View>(R.id.modify_edit) as EditText?
        editText?.setSingleLine(true)

        editText?.setText(intent.getStringExtra("content"))
        // The "content" extra is required: the !! throws if it is missing, and its length puts the
        // cursor after the last character, for example at 12 for a 12-character text.
        editText?.setSelection(intent.getStringExtra("content")!!.length)
        editText?.let { Utils.showSoftWare(it, this) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.modify_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            editText?.let { Utils.hideSoftWare(it, this) }
            this.finish()
        } else {
            checkAndSave(editText?.text.toString())
        }
        return true
    }

    /**
     * Text such as "  " counts as blank, so it only shows the modify_content_null toast and
     * nothing is saved.
     */
    private fun checkAndSave(content: String) {
        //输入内容检测
        //验证通过才做下面的逻辑，否则显示内容为空
        if (content.isNotEmpty() && !content.isBlank()) {
            // The companion field is written before the save starts, so it holds the new text even
            // if the update later fails.
            modifiedContent = content
            editText?.let { Utils.hideSoftWare(it, this) }
            Utils.showProgressDialog(this, "处理中")
            //对保存的对象进行更新
            val avObject = AVObject.createWithoutData("Todo", intent.getStringExtra("id"))
            avObject.put("content", content)
            avObject.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        Utils.dismissProgressDialog()
                        DetailActivity.isRefresh = true
                        this@ModifyActivity.finish()
                    } else {
                        Toast.makeText(this@ModifyActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        Utils.dismissProgressDialog()
                    }
                }
            })
        } else {
            Toast.makeText(this, resources.getString(R.string.modify_content_null), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The property is lateinit, so reading modifiedContent before any submit throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        //用于存放更改后的内容
        lateinit var modifiedContent:String
    }
}
