/*
 * Lets a signed-in user send a feedback note. onCreate colours the status bar, sets up the toolbar
 * and two single-line fields, and raises the keyboard on the main field. The toolbar's up arrow
 * hides the keyboard and closes the screen, while any other menu item passes both fields' text to
 * checkAndSave. That method rejects empty or blank content with a toast; otherwise it shows a
 * progress dialog and saves a new "Feed" object in the background. The save callback dismisses the
 * dialog and either closes the screen on success or shows the error and stays open.
 */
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
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SaveCallback

class FeedActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var editText: EditText? = null
    private var editTextContact: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init steps, because each of them looks up views in it.
        setContentView(R.layout.activity_feedback)
        init()
        initToolbar()
        initEditText()
    }

    private fun init() {
        StatusBarCompat.compat(this, resources.getColor(R.color.colorPrimaryDark))
    }

    private fun initToolbar() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        toolbar?.title = resources.getString(R.string.feed_title)
        toolbar?.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun initEditText() {
        editText = findViewById<View>(R.id.feed_edit) as EditText?
        editTextContact = findViewById<View>(R.id.feed_edit_user) as EditText?

        editText?.setSingleLine(true)
        editText?.hint = resources.getString(R.string.feed_edit)

        editTextContact?.setSingleLine(true)
        editTextContact?.hint = resources.getString(R.string.feed_contact)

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
            // Every item other than home triggers a save, whatever its id; returning true marks
            // the event as handled in both branches.
            checkAndSave(editText?.text.toString(), editTextContact?.text.toString())
        }
        return true
    }

    /**
     * Content such as "   " is blank and goes to the empty-content toast; the contact text is
     * saved as given, even when it is empty.
     */
    private fun checkAndSave(content: String, contact: String) {
        //输入内容检测
        //验证通过才做下面的逻辑，否则显示内容为空
        if (content.isNotEmpty() && !content.isBlank()) {
            editText?.let { Utils.hideSoftWare(it, this) }
            Utils.showProgressDialog(this, "处理中")
            val avObject = AVObject("Feed")
            avObject.put("content", content)
            //存储用户名
            val currentUser = AVUser.getCurrentUser()
            // getCurrentUser is dereferenced directly, so this screen expects a user to be logged
            // in already.
            avObject.put("username", currentUser.username)

            //存储联系方式，如果有的话
            avObject.put("contact", contact)

            avObject.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        Toast.makeText(this@FeedActivity, this@FeedActivity.resources.getString(R.string.feed_ok), Toast.LENGTH_SHORT).show()
                        Utils.dismissProgressDialog()
                        this@FeedActivity.finish()
                    } else {
                        // On failure the screen stays open with the typed text intact, so the user
                        // can send again.
                        Toast.makeText(this@FeedActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        Utils.dismissProgressDialog()
                    }
                }
            })
        } else {
            Toast.makeText(this, resources.getString(R.string.feed_content_null), Toast.LENGTH_SHORT).show()
        }
    }
}
