package cn.nornevo.target.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Toast

import cn.nornevo.target.R
import cn.nornevo.target.db.Todo
import cn.nornevo.target.ui.MainActivity
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils

import com.amulyakhare.textdrawable.TextDrawable
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SaveCallback

/**
 * The activity is the click listener for its own plus and minus buttons; the radio button gets a
 * separate anonymous listener in init.
 */
class AddActivity : AppCompatActivity() ,View.OnClickListener{

    private var add_type_2_image: ImageView? = null
    private var add_type_2_image_addbutton: ImageButton? = null
    private var add_type_2_image_minusbutton: ImageButton? = null

    private var add_type_2_layout: RelativeLayout? = null
    private var editText: EditText? = null
    private var radioButton_type_2: RadioButton? = null
    private var toolbar: Toolbar? = null

    /**
     * Day count for the new target; it starts at 1, and the minus branch in onClick never takes it
     * below 1.
     */
    private var TYPE_2_DAYS = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)
        init()
        initToolbar()


    }

    private fun init() {

        StatusBarCompat.compat(this,resources.getColor(R.color.colorPrimaryDark))

        editText = findViewById<EditText>(R.id.add_edit)


        radioButton_type_2 = findViewById<RadioButton>(R.id.add_radio_type_2)
        // Checked at start so the days type is already selected before any tap.
        radioButton_type_2?.isChecked = true

        add_type_2_layout = findViewById<RelativeLayout>(R.id.add_type_2_layout)


        add_type_2_image = findViewById<ImageView>(R.id.add_type_2_image)

        add_type_2_image_addbutton = findViewById<ImageButton>(R.id.add_type_2_add_image)
        add_type_2_image_minusbutton = findViewById<ImageButton>(R.id.add_type_2_add_minus)

        add_type_2_image_addbutton?.setOnClickListener(this)
        add_type_2_image_minusbutton?.setOnClickListener(this)


        if (editText != null) {
            Utils.showSoftWare(editText!!,this)
        }

        // Draws the badge with the starting count of 1 so it shows before any button press.
        initDrawableType2(TYPE_2_DAYS)


        // toggles the days picker
        radioButton_type_2?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View){
                // A null layout falls into the else branch, where the safe call does nothing;
                // otherwise each tap flips the picker between GONE and VISIBLE.
                if (add_type_2_layout!=null && add_type_2_layout!!.visibility == View.GONE) {
                    add_type_2_layout?.visibility = View.VISIBLE
                }else {
                    add_type_2_layout?.visibility = View.GONE
                }
            }
        })

    }

    private fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = resources.getString(R.string.add_title)
        toolbar?.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initDrawableType2(days: Int) {

        // A new drawable is built on every change; for example, days = 3 gives a round badge
        // labelled 3, filled with colorPrimary.
        val days_image: TextDrawable = TextDrawable.builder()
                .buildRound(days.toString() + "", resources.getColor(R.color.colorPrimary))

        add_type_2_image?.setImageDrawable(days_image)
    }


    override fun onClick(v: View) {
        when (v.id) {

            R.id.add_type_2_add_image -> {
                TYPE_2_DAYS++
                initDrawableType2(TYPE_2_DAYS)
            }
            R.id.add_type_2_add_minus -> {
                // Clamps at 1: from 1 it stays 1, and from 3 it becomes 2; the badge is redrawn in
                // both cases.
                TYPE_2_DAYS = if (TYPE_2_DAYS==1) {
                    1
                }else {
                    TYPE_2_DAYS - 1
                }
                initDrawableType2(TYPE_2_DAYS)
            }
        }
    }

    private fun add(){
        val content = editText?.text.toString()
        // isBlank already covers the empty string, so a whitespace-only entry such as two spaces
        // reaches the toast branch.
        if (content.isNotEmpty() && !content.isBlank()) {
            // Stays up across both network saves. It is dismissed when either save fails, or after
            // the user update succeeds.
            Utils.showProgressDialog(this@AddActivity,"处理中")
            val todo_type_2  = Todo()
            todo_type_2.setContent(content)
            todo_type_2.setAvUser(AVUser.getCurrentUser())
            // A new target starts with 0 days done out of the chosen total, e.g. 0 of 5.
            todo_type_2.setAready_days(0)
            todo_type_2.setDays(TYPE_2_DAYS)

            todo_type_2.saveInBackground(object : SaveCallback(){
                override fun done( e: AVException?) {
                    if (e == null) {
                        updateAVUserCanSave()
                    }else {
                            Toast.makeText(this@AddActivity,e.toString(),Toast.LENGTH_SHORT).show()
                        Utils.dismissProgressDialog()
                    }
                }

            })

        }else {
            Toast.makeText(this,resources.getString(R.string.add_content_null),Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu : Menu):Boolean{
        menuInflater.inflate(R.menu.add_menu,menu)
        return true
    }
    override fun onOptionsItemSelected(item : MenuItem):Boolean{
        if (item.itemId == android.R.id.home) {
            if (editText != null) {
                Utils.hideSoftWare(editText!!,this)
            }
            finish()
        }else if (item.itemId == R.id.add_menu_check) {

            // canSave counts the targets the user has saved
            if (AVUser.getCurrentUser().getInt("canSave") == 4) {
                showAddErrorDialog()
            }else{
                add()
            }
        }
        // Returns true for every item, so the menu event is consumed even for ids that neither
        // branch handles.
        return true
    }

    private fun showAddErrorDialog(){
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(resources.getString(R.string.add_size))
        // The listener is null, so the button only closes the dialog.
        dialog.setPositiveButton(resources.getString(R.string.add_size_ok),null).show()
    }

    private fun updateAVUserCanSave(){
        // Reads the current value on the client and writes value + 1, e.g. 2 becomes 3, rather
        // than asking the server to increment.
        val canSaveInt = AVUser.getCurrentUser().getInt("canSave")

        val avUser = AVUser.getCurrentUser()
        avUser.put("canSave",canSaveInt+1)
        avUser.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                if (e == null) {
                    if (editText!=null) {//操作完成 隐藏软键盘 跳转到主界面
                        Utils.hideSoftWare(editText!!,this@AddActivity)
                    }
                    // The progress dialog is dismissed before finish, and the MainActivity refresh
                    // flag is set in the same callback.
                    Utils.dismissProgressDialog()
                    finish()
                    MainActivity.setRefresh(true)
                }else {
                    Toast.makeText(this@AddActivity,e.toString(),Toast.LENGTH_SHORT).show()
                    Utils.dismissProgressDialog()
                }
            }
        })
    }
}
