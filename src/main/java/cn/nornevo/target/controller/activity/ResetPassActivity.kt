/*
 * Screen where the user enters an email address to request a password-reset mail. The check menu
 * item makes sure the field is not empty, opens a progress dialog and calls
 * UserModelImp.resetPassword with this activity as the listener. Both callbacks close that dialog.
 * Success also closes the screen, while a failure keeps it open so the address can be edited and
 * sent again.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.nornevo.target.R
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnResetPasswordListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference
import com.avos.avoscloud.AVException
import io.multimoon.colorful.CAppCompatActivity

class ResetPassActivity : CAppCompatActivity(), OnResetPasswordListener{

    private lateinit var contactText: TextView
    private lateinit var editText: EditText
    private lateinit var toolbar: Toolbar
    private val userModelImp = UserModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pass)

        initViews()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        editText = findViewById(R.id.activity_reset_pass_edit)
        contactText = findViewById(R.id.activity_reset_pass_contact)

        initToolbar()

        // The field takes focus and the soft keyboard opens, so typing can start at once.
        editText.requestFocus()
        InputUtils.setEditTextInhibitInputSpace(editText)
        InputUtils.showSoftWare(editText, this)

        contactText.setTextColor(ThemeUtils.theme())
        contactText.setOnClickListener {
            IntentUtils.goToQQForContactMe(this)
        }

        // When a user is logged in and has an email, the field is prefilled with it. retUserEmail
        // is read twice, so the non-null assertion relies on it returning the same value both
        // times.
        if (LeanCloudFactory.checkIsLogin()) {
            if (LeanCloudFactory.retUserEmail() != null) {
                editText.setText(LeanCloudFactory.retUserEmail()!!)
            }
        }

    }

    private fun initToolbar() {
        toolbar.title = resources.getString(R.string.activity_reset_pass_title)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        // Hides the keyboard opened in initViews before the screen closes.
        toolbar.setNavigationOnClickListener {
            InputUtils.hideSoftWare(editText, this)
            this.finish()
        }
    }

    override fun onResetPasswordSuccess() {
        ToastUtils.showToast(this, "重置密码邮件发送成功！")
        ProgressUtils.dismissProgressDialog()
        this.finish()
    }

    override fun onResetPasswordFailed(errorCode: Int) {
        // Code 125 and AVException.EMAIL_NOT_FOUND each get their own message, and any other code
        // is shown appended to a generic failure text. Every branch dismisses the progress dialog
        // and leaves the screen open.
        when (errorCode) {
            125 -> {
                ToastUtils.showToast(this, "电子邮箱地址无效")
                ProgressUtils.dismissProgressDialog()
            }
            AVException.EMAIL_NOT_FOUND -> {
                ToastUtils.showToast(this, "找不到电子邮箱地址对应的用户")
                ProgressUtils.dismissProgressDialog()
            }
            else -> {
                ToastUtils.showToast(this, "验证失败：" + errorCode.toString())
                ProgressUtils.dismissProgressDialog()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_reset_pass_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_activity_reset_pass_check -> {
                InputUtils.hideSoftWare(editText, this)
                // Only empty text is rejected here. Any other text, whether a valid address or
                // not, is sent and judged through the failure callback.
                if (editText.text.toString().isEmpty()) {
                    ToastUtils.showToast(this, resources.getString(R.string.activity_reset_pass_error))
                } else {
                    ProgressUtils.showProgressDialog(this, resources.getString(R.string.app_loading))
                    userModelImp.resetPassword(editText.text.toString(), this)
                }
            }
        }
        // The super result is returned for every item, including the check item handled above.
        return super.onOptionsItemSelected(item)
    }

}
