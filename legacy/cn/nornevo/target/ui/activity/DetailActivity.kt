package cn.nornevo.target.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.db.Complete
import cn.nornevo.target.db.Todo
import cn.nornevo.target.ui.MainActivity
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils
import cn.nornevo.target.views.CircleProgressBar
import cn.nornevo.target.views.CustomButtonView
import cn.nornevo.target.views.FloatTextProgressBar

import com.amulyakhare.textdrawable.TextDrawable
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.DeleteCallback
import com.avos.avoscloud.SaveCallback

class DetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Read and cleared in onResume; when true, the shown content is taken from
         * ModifyActivity.modifiedContent. Being a companion field, it is shared by every instance
         * and outlives any one of them.
         */
        var isRefresh: Boolean = false
    }

    private var toolbar: Toolbar? = null

    internal var detail_card_button: CustomButtonView? = null
    internal var detail_card_progressBar: ProgressBar? = null

    private var detail_text_content: TextView? = null
    private var detail_days_image: ImageView? = null
    private var detail_aready_days_image: ImageView? = null

    private var detail_card_top: TextView? = null
    private var detail_card_create: TextView? = null

    private var detail_floatTextProgressBar: FloatTextProgressBar? = null
    private var detail_progressbar: CircleProgressBar? = null
    private var detail_card_progressText: ProgressText? = null

    /**
     * Copied from the intent extras once in init. aready_days keeps its launch value after a
     * check-in, so later code adds 1 to it instead of reading it back.
     */
    private var id: String? = null
    private var content: String? = null
    private var days: Int? = null
    private var aready_days: Int? = null
    private var card_date: Int? = null
    private var create_date: String? = null
    private var card_new_date: String? = null

    /**
     * Computed once when the activity is built; init compares it against card_date and detailCard
     * stores it as the new card_date.
     */
    private val todayDate = Utils.getTodayDateInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        init()
        initToolbar()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, but only acts when the flag is set, and it
        // resets the flag so the content is copied once.
        if (isRefresh) {
            content = ModifyActivity.modifiedContent
            if (detail_text_content != null) {
                detail_text_content?.text = ModifyActivity.modifiedContent
            }
            // The text changed, so the list screen is told to refresh too.
            MainActivity.isRefresh = true
            isRefresh = false // 回退原状
        }
    }

    /**
     * The extras must be read before the views are filled. The later `!!` uses of card_date, days,
     * aready_days and content throw if those values are missing.
     */
    private fun init() {
        StatusBarCompat.compat(this, resources.getColor(R.color.colorPrimaryDark))
        val launchIntent = this.intent

        id = launchIntent?.getStringExtra("id")
        content = launchIntent?.getStringExtra("content")
        days = launchIntent?.getIntExtra("days", 0)
        aready_days = launchIntent?.getIntExtra("aready_days", 0)
        card_date = launchIntent?.getIntExtra("card_date", 0)
        create_date = launchIntent?.getStringExtra("create_date")
        card_new_date = launchIntent?.getStringExtra("card_new_date")

        detail_text_content = findViewById(R.id.content) as TextView
        detail_days_image = findViewById(R.id.detail_days_image) as ImageView
        detail_aready_days_image = findViewById(R.id.detail_aready_days_image) as ImageView

        detail_floatTextProgressBar = findViewById(R.id.detail_floatTextProgressBar) as FloatTextProgressBar
        detail_progressbar = findViewById(R.id.detail_circleProgressBar) as CircleProgressBar

        detail_card_top = findViewById(R.id.detail_card_top_date) as TextView
        detail_card_create = findViewById(R.id.detail_card_date) as TextView

        detail_card_progressBar = findViewById(R.id.detail_card_progress) as ProgressBar
        detail_card_button = findViewById(R.id.detail_card_button) as CustomButtonView

        detail_card_progressText = findViewById(R.id.detail_progressText) as ProgressText

        // A card_date earlier than today means no check-in yet today; equal or later shows the
        // green done state. For example, card_date one less than todayDate takes the first branch.
        if (card_date!! < todayDate) {
            detail_card_button?.setButtonText("打卡")
            detail_card_button?.setButtonBg(Color.parseColor("#ff5722"))// 深橙
            cardDate_Push()
        } else {
            detail_card_button?.setButtonText("今天已打卡")
            detail_card_button?.setButtonBg(Color.parseColor("#4caf50"))// 绿色
            cardDate_Push_Yes()
        }

        // Runs when the goal is already full on opening, e.g. days 30 and aready_days 30. isOpen
        // is true so the saved count is not raised again.
        if (days == aready_days) { // 个人目标自动结束
            saveCompleteData(AVUser.getCurrentUser(), content!!, days!!, aready_days!!, true)
        }

        val textDrawable = TextDrawable.builder().buildRound("" + days!!, resources.getColor(R.color.colorPrimary))
        val arTextDrawable = TextDrawable.builder().buildRound("" + aready_days!!, resources.getColor(R.color.colorPrimary))

        detail_text_content?.text = content
        detail_days_image?.setImageDrawable(textDrawable)
        detail_aready_days_image?.setImageDrawable(arTextDrawable)

        // Both bars get the same ratio of done days to target days, as worked out by Utils.
        detail_floatTextProgressBar?.progress = Utils.getTwoNumberPercentage(aready_days!!, days!!)
        detail_progressbar?.progress = Utils.getTwoNumberPercentage(aready_days!!, days!!)

        detail_card_progressText?.lineText = ProgressText.DEFAULT_LINE_TEXT
        detail_card_progressText?.startSetTextAnimationWithNumber(aready_days!!, days!!)

        detail_card_create?.text = resources.getString(R.string.detail_card_date) + create_date
        // With no previous check-in date, a fixed message is shown instead of the comparison.
        if (card_new_date == null || card_new_date!!.isBlank()) {
            detail_card_top?.text = resources.getString(R.string.detail_card_top_date) + "找不到上次打卡时间"
        } else {
            detail_card_top?.text = resources.getString(R.string.detail_card_top_date) + Utils.getTodayDateCompareCardDate(card_new_date!!)
        }
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar) as Toolbar
        toolbar?.title = resources.getString(R.string.detail_title)
        toolbar?.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    // 今天未打卡
    private fun cardDate_Push() {
        // Only attached while today is unchecked; a successful save replaces it through
        // cardDate_Push_Yes.
        detail_card_button?.setOnClickListener {
            Utils.setShowAnimation(detail_card_progressBar, 1000)
            detail_card_button?.setButtonText("打卡中")
            // The spinner fades in, and detailCard runs two seconds later on the main thread.
            Handler().postDelayed({
                detailCard()
            }, 2000)
        }
    }

    // 今天已打卡
    private fun cardDate_Push_Yes() {
        detail_card_button?.setOnClickListener { Toast.makeText(this@DetailActivity, "今天已打卡", Toast.LENGTH_SHORT).show() }
    }

    private fun detailCard() {
        val todo = Todo()
        todo.objectId = id
        todo.put("card_date", todayDate)
        // Example: launch value 29 is stored as 30; the field itself stays 29.
        todo.put("aready_days", aready_days!! + 1)
        todo.put("card_new_date", Utils.getTodayDateString())
        updatePayUser()
        todo.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    Utils.setHideAnimation(detail_card_progressBar, 1000)
                    detail_card_button?.setButtonText("今天已打卡")
                    detail_card_button?.setButtonBg(Color.parseColor("#4caf50"))// 绿色
                    // Animates the counter from the launch value up by one toward days over 1000
                    // ms.
                    detail_card_progressText?.setStartTextAddNumber(aready_days!!, 1, days!!, 1000)

                    val textDrawable = TextDrawable.builder().buildRound("" + (aready_days!! + 1), resources.getColor(R.color.colorPrimary))
                    detail_aready_days_image?.setImageDrawable(textDrawable)

                    detail_floatTextProgressBar?.progress = Utils.getTwoNumberPercentage(aready_days!! + 1, days!!)
                    detail_progressbar?.progress = Utils.getTwoNumberPercentage(aready_days!! + 1, days!!)

                    // The comparison is made against today's own date string, the value just
                    // stored as card_new_date.
                    detail_card_top?.text = resources.getString(R.string.detail_card_top_date) + Utils.getTodayDateCompareCardDate(Utils.getTodayDateString())

                    MainActivity.isRefresh = true

                    // Example: days 30 and launch value 29 give 30 == 30, so the completion dialog
                    // opens with isOpen false.
                    if (days == aready_days!! + 1) {
                        saveCompleteData(AVUser.getCurrentUser(), content!!, days!!, aready_days!!, false)
                    }

                    Toast.makeText(this@DetailActivity, resources.getString(R.string.detail_card_success), Toast.LENGTH_SHORT).show()
                    // Swaps the click handler so a second tap only shows the toast.
                    cardDate_Push_Yes()
                } else {
                    // On failure, the spinner and the button text are left as they were.
                    Toast.makeText(this@DetailActivity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The confirm button deletes the goal; the cancel button has no listener and only closes the
     * dialog.
     */
    private fun detailDelDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(resources.getString(R.string.detail_del_msg_1) + "\n" + resources.getString(R.string.detail_del_msg_2) + "\n\n" + resources.getString(R.string.detail_del_msg_yes))
        dialog.setPositiveButton(resources.getString(R.string.detail_del_ok)) { dialog, which -> detailDel() }
        dialog.setNegativeButton(resources.getString(R.string.detail_del_no), null)
        dialog.show()
    }

    /**
     * Shared by giving up and by completion. The progress dialog stays open on success, and the
     * activity finishes later in updateAVUserCanSave.
     */
    private fun detailDel() {
        Utils.showProgressDialog(this, "处理中")

        val todo = Todo()
        todo.objectId = id
        todo.deleteInBackground(object : DeleteCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    updateAVUserCanSave()
                } else {
                    Toast.makeText(this@DetailActivity, e.toString(), Toast.LENGTH_SHORT).show()
                    Utils.dismissProgressDialog()
                }
            }
        })
    }

    private fun updateAVUserCanSave() {
        val can = AVUser.getCurrentUser().getInt("canSave")
        val avUser = AVUser.getCurrentUser()

        // Example: canSave 3 is saved as 2.
        avUser.put("canSave", can - 1)
        avUser.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    // The flag is set after finish() is called, so MainActivity sees it when it
                    // resumes.
                    finish()
                    MainActivity.isRefresh = true
                } else {
                    Toast.makeText(this@DetailActivity, e.toString(), Toast.LENGTH_SHORT).show()
                    Utils.dismissProgressDialog()
                }
            }
        })
    }

    /**
     * Users whose isPayUser is 0 lose one OnTrial per check-in, e.g. 5 becomes 4. Paid users are
     * saved unchanged.
     */
    private fun updatePayUser() {
        val user = AVUser.getCurrentUser()
        if (user.getInt("isPayUser") == 0) {
            user.put("OnTrial", user.getInt("OnTrial") - 1)
        }
        // The result is ignored, so a failed save shows nothing.
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {

            }
        })
    }

    /**
     * Called from init with isOpen true and from detailCard with isOpen false. The aready_days
     * argument is always the launch value, so isOpen decides whether the one new day is added.
     */
    private fun saveCompleteData(avUser: AVUser, title: String, days: Int, aready_days: Int, isOpen: Boolean) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(resources.getString(R.string.detail_finish_title))
        // Not cancelable and with only a positive button, so it can only be closed by pressing OK,
        // which always saves and deletes.
        dialog.setCancelable(false)
        dialog.setMessage(resources.getString(R.string.detail_finish_message))
        dialog.setPositiveButton(resources.getString(R.string.detail_finish_ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                val complete = Complete()
                complete.aVUser = avUser
                complete.title = title
                complete.days = days

                // Example: with days 30, an open-time call passes 30 and stores 30, while a
                // check-in call passes 29 and stores 30.
                if (isOpen) {
                    complete.aready_days = aready_days
                } else {
                    complete.aready_days = aready_days + 1
                }
                complete.saveInBackground(object : SaveCallback() {
                    override fun done(e: AVException?) {
                        if (e == null) {
                            detailDel()
                        } else {
                            Toast.makeText(this@DetailActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        })
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.detail_menu, menu)
        return true
    }

    /**
     * Every item returns true. The home arrow closes the screen, give-up asks for confirmation
     * first, and modify opens the editor.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home){
            finish()
        } else if (item.itemId == R.id.detail_menu_give_up) {
            detailDelDialog()
        } else if (item.itemId == R.id.detail_menu_modify) {
            val intent = Intent(this, ModifyActivity::class.java)
            // Only the id and the current content are passed; the edited text comes back through
            // onResume.
            intent.putExtra("id", id)
            intent.putExtra("content", content)
            startActivity(intent)
        }
        return true
    }
}
