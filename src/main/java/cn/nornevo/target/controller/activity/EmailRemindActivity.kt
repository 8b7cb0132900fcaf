/*
 * Screen for setting up an email reminder for the signed-in user: on creation it fetches any
 * existing reminder through emailModelImp and fills the text box, spinner and last-activation
 * label from the reply. emailRemindId and emailRemindTimeType hold state shared by all handlers:
 * an empty id makes the check menu item post a new reminder, while a known id makes it, and a tap
 * on the last-activation label, put an update. The close menu item deletes by that id. Every
 * request passes this activity as the listener, so results come back through the overridden
 * success and failure callbacks.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.api.GetEmailResponseBean
import cn.nornevo.target.bean.api.PostEmailRequestBean
import cn.nornevo.target.bean.api.PutEmailRequestBean
import cn.nornevo.target.model.EmailModelImp
import cn.nornevo.target.model.api.OnEmailApiMethodListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

/**
 * Implements the email API listener so that emailModelImp can report each request's outcome back
 * to this screen.
 */
class EmailRemindActivity : CAppCompatActivity(), OnEmailApiMethodListener {

    private lateinit var toolbar: Toolbar
    private lateinit var spinner: Spinner
    private lateinit var editContent: EditText
    private lateinit var emailAddress: TextView
    private lateinit var latestUpdateTextView: TextView
    private lateinit var latestUpdateDescriptionTextView: TextView

    /**
     * One-based reminder type taken from the spinner: position 0 gives 1 and position 2 gives 3.
     */
    private var emailRemindTimeType: Int = 0
    //提醒id，根据这个id确定是否存在这个提醒，并确认修改还是增加
    private var emailRemindId: String = ""

    private val emailModelImp = EmailModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour is set before super.onCreate and depends on the stored nav
        // colour preference.
        if (NavColorPreference.getNavColorMode(this))
            window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_remind)
        // Views must be bound before the fetch starts, because getEmailSuccess writes into
        // editContent, spinner and latestUpdateTextView.
        initViews()
        initAllParams()
    }


    private fun initViews() {
        editContent = findViewById(R.id.editContent)
        emailAddress = findViewById(R.id.emailAddress)
        latestUpdateTextView = findViewById(R.id.latestUpdateTextView)

        latestUpdateTextView.text = "还未开启邮件提醒"
        latestUpdateDescriptionTextView = findViewById(R.id.latestUpdateDescriptionTextView)
        latestUpdateDescriptionTextView.text = "说明：为了防止某些用户滥用邮件提醒功能，您需要不超过 15 天的时间来这里更新一下激活时间，点击上方文字更新"
        // Tapping the last-activation label re-sends the current content as an update, which
        // refreshes the activation time; it only does so once a reminder id is known and the text
        // is not empty.
        latestUpdateTextView.setOnClickListener {
            //            需要开启提醒 开启后才能更新 并且提醒内容不为空
            if (emailRemindId == "") {
                ToastUtils.showToast(this, "还未开启邮件提醒")
            } else {
                // isBlank also rejects whitespace-only input such as "   ".
                if (editContent.text.isNullOrEmpty() || editContent.text.isBlank())
                    ToastUtils.showToast(this@EmailRemindActivity, "不能为空")
                else {
                    putEmailRemind(
                        editContent.text.toString(),
                        LeanCloudFactory.retUserEmail()!!
                    )
                }
            }
        }
        //如果邮箱为空 设置邮箱为未认证 不为空则显示邮箱
        emailAddress.text =
            if (LeanCloudFactory.retUserEmail().isNullOrEmpty())
                // Shown when the account email is null or empty; otherwise the address itself is
                // shown.
                resources.getString(R.string.activity_email_verification_null)
            else {
                LeanCloudFactory.retUserEmail()!!
            }
        spinner = findViewById(R.id.editSpinner)

        toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.activity_email_toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Converts the zero-based spinner position to the stored type, so the third entry
                // yields 3.
                emailRemindTimeType = position + 1
            }

        })
    }


    private fun initAllParams() {
        // Also called after a successful update, so the form and last-activation label are
        // reloaded from the server.
        getEmailRemind()
    }

    /**
     * 初始化数据
     */
    private fun getEmailRemind() {
        // The dialog opened here is closed in getEmailSuccess or getEmailFailed.
        ProgressUtils.showProgressDialog(this, "处理中")
        emailModelImp.getEmail(LeanCloudFactory.retUserId(), this)
    }

    override fun getEmailSuccess(emailResponseBean: GetEmailResponseBean) {
        ProgressUtils.dismissProgressDialog()
        editContent.setText(emailResponseBean.dataResponse.content)
        val timeType = emailResponseBean.dataResponse.timeType
        // Maps the stored type back to a spinner position, e.g. type 2 selects position 1; the
        // type is also assigned directly below.
        spinner.setSelection(
            timeType - 1,
            true
        )
        // Once this id is non-empty, saving from the menu sends an update instead of creating a
        // new reminder, and closing becomes possible.
        emailRemindId = emailResponseBean.dataResponse.id
        emailRemindTimeType = timeType
        latestUpdateTextView.text = "上次激活：${emailResponseBean.dataResponse.latestUpdate}"
    }

    override fun getEmailFailed(msg: String) {
        ProgressUtils.dismissProgressDialog()
        // For code "20016" the screen shows a "not enabled yet" message; emailRemindId stays
        // empty, so the next save creates a reminder.
        if (msg == "20016")
            ToastUtils.showToast(this, "还没有开启邮件通知")
        else
            ToastUtils.showToast(this, msg)
    }

    /**
     * 修改数据
     */
    private fun putEmailRemind(content: String, emailAddress: String) {
        // Hides the keyboard before sending.
        InputUtils.hideSoftWare(editContent, this)
        // Sends the known id together with the current text, address and spinner type so the
        // existing record is changed.
        emailModelImp.putEmail(
            PutEmailRequestBean(
                emailRemindId,
                LeanCloudFactory.retUserId(),
                LeanCloudFactory.retUsername(),
                content,
                emailAddress,
                emailRemindTimeType
            ), this
        )
    }

    override fun putEmailSuccess() {
        // Reloads the reminder so the screen shows the server's latest values.
        initAllParams()
    }

    override fun putEmailFailed(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * 新增数据
     */
    private fun postEmailRemind(content: String, emailAddress: String) {
        InputUtils.hideSoftWare(editContent, this)
        ProgressUtils.showProgressDialog(this, "处理中")
        // The creation request lists username before user id and address before content, unlike
        // the update request.
        emailModelImp.postEmail(
            PostEmailRequestBean(
                "U2FsdGVkX1+jkawCp3HD75NuhWkhyx2bREwsHm1hJZZL1kRUhut0RyQ3QxumU6XM",
                LeanCloudFactory.retUsername(),
                LeanCloudFactory.retUserId(),
                emailAddress,
                content,
                emailRemindTimeType
            ), this
        )
    }

    override fun postEmailSuccess() {
        ProgressUtils.dismissProgressDialog()
        // Marks the reminder as existing with a non-empty id before the screen closes.
        emailRemindId = "inserted"
        ToastUtils.showToast(this, "添加成功")
        finish()

    }

    override fun postEmailFailed(msg: String) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }


    /**
     * 删除
     */
    override fun deleteEmailSuccess() {
        // Closes the dialog opened by the close menu item.
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, "已关闭")
        finish()
    }

    override fun deleteEmailFailed(msg: String) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_email_remind_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home ->
                finish()
            item.itemId == R.id.activity_email_check ->
                //新增，修改
                if (LeanCloudFactory.retUserEmail()?.isEmpty() == true
                    || !LeanCloudFactory.getUserEmailVerified()
                ) {
                    ToastUtils.showToast(
                        this,
                        resources.getString(R.string.activity_email_verification_null)
                    )
                    return true
                } else {
                    if (editContent.text.isNullOrEmpty() || editContent.text.isBlank())
                        ToastUtils.showToast(this, "不能为空")
                    else {
                        // An empty id means no reminder was loaded, so a new one is created;
                        // otherwise the existing one is updated.
                        if (emailRemindId.isEmpty())
                            postEmailRemind(
                                editContent.text.toString(),
                                LeanCloudFactory.retUserEmail()!!
                            )
                        else {
                            putEmailRemind(
                                editContent.text.toString(),
                                LeanCloudFactory.retUserEmail()!!
                            )
                        }
                    }
                }

            item.itemId == R.id.activity_email_close ->
//                删除
                if (emailRemindId.isEmpty())
                    ToastUtils.showToast(this, "还没有设置邮件提醒")
                else {
                    ProgressUtils.showProgressDialog(this, "处理中")
                    emailModelImp.deleteEmail(emailRemindId, this)
                }
        }

        // Every path except the unverified-email case falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }
}
