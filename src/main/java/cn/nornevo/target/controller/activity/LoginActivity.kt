/*
 * Signs a user in through UserModelImp and, if the account does not exist, offers to register it
 * with the same credentials. The button handler validates the input, shows a progress dialog and
 * starts the login. Results come back through the OnLoginListener callbacks; each one dismisses
 * the dialog unless it hands off to another request. A successful login recreates
 * MainActivity.instance and closes this screen, and backing out finishes MainActivity too.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnLoginListener
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser

import io.multimoon.colorful.CAppCompatActivity


class LoginActivity : CAppCompatActivity() , View.OnClickListener , OnLoginListener {

    private lateinit var toolbar: Toolbar
    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: Button

    /**
     * A single model serves both login and registration. It reports to this activity, which is
     * passed as the listener.
     */
    private var loginModelImp : UserModelImp = UserModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this)) window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
        initToolbar()
    }

    private fun initViews(){
        toolbar = findViewById(R.id.toolbar)
        usernameEditText = findViewById(R.id.activity_login_name)
        passwordEditText = findViewById(R.id.activity_login_password)
        loginButton = findViewById(R.id.activity_login_button)

        // The username field gets focus before the keyboard is shown for it, so typing can start
        // at once.
        usernameEditText.requestFocus()
        InputUtils.setEditTextInhibitInputSpace(usernameEditText)
        InputUtils.showSoftWare(usernameEditText , this)
        InputUtils.setEditTextInhibitInputSpace(passwordEditText)

        loginButton.setOnClickListener(this)
    }

    private fun initToolbar(){
        toolbar.title = resources.getString(R.string.activity_login_toolbar)
        setSupportActionBar(toolbar)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.activity_login_button){
            // The keyboard is hidden before validation, so it covers neither the error toast nor
            // the progress dialog.
            InputUtils.hideSoftWare(usernameEditText , this)
            val usernameText = usernameEditText.text.toString()
            val passwordText = passwordEditText.text.toString()
            // Both fields must be non-blank, the username at most 10 characters and the password
            // at most 16. For example, "alice" with a 20-character password fails, only the error
            // toast appears and no request is sent. isBlank also rejects input made only of
            // spaces, which isNotEmpty would let through.
            if (usernameText.isNotEmpty() && passwordText.isNotEmpty() && usernameText.length <=10 &&
                passwordText.length <= 16 && !usernameText.isBlank() && !passwordText.isBlank()){
                // The dialog stays up until a callback dismisses it.
                ProgressUtils.showProgressDialog(this , resources.getString(R.string.app_loading))
                loginModelImp.login(usernameText , passwordText , this)
            }else ToastUtils.showToast(this , resources.getString(R.string.activity_login_error))
        }
    }

    /**
     * Both fields are read again when "Yes" is pressed, so registration uses whatever the fields
     * hold at that moment.
     */
    private fun showRegisterDialog(){
        AlertDialog.Builder(this).setTitle("没有找到此用户")
            .setMessage(resources.getString(R.string.activity_login_dialog_message)+"\n\n"+
                    "用户："+usernameEditText.text.toString()+"\n"+
                    "密码："+passwordEditText.text.toString())
            .setPositiveButton("是的"){ _, _ ->
                loginModelImp.register(usernameEditText.text.toString() , passwordEditText.text.toString() , this)
            }.setNegativeButton("我再试试" , null).show()
    }

    /**
     * Recreating MainActivity lets it rebuild after the login; this relies on
     * MainActivity.instance being set.
     */
    override fun onLoginSuccess(avUser: AVUser) {
        //重新创建MainActivity
        MainActivity.instance.recreate()
        ProgressUtils.dismissProgressDialog()
        finish()
    }
    override fun onLoginFailed(errorCode: Int) {
        // 211, 202 and 210 have their own handling; any other code is shown with the generic text.
        when (errorCode){
            // The question dialog is shown before the progress dialog is dismissed, so only the
            // question remains on screen.
            AVException.USER_DOESNOT_EXIST->{
                showRegisterDialog()
                ProgressUtils.dismissProgressDialog()
            }
            AVException.USERNAME_TAKEN-> {
                ToastUtils.showToast(this , resources.getString(R.string.activity_login_code_202))
                ProgressUtils.dismissProgressDialog()
            }
            AVException.USERNAME_PASSWORD_MISMATCH->{
                ToastUtils.showToast(this , resources.getString(R.string.activity_login_code_210))
                ProgressUtils.dismissProgressDialog()
            }
            else->{
                // The raw error code goes into the toast so that unlisted failures can still be
                // told apart.
                ToastUtils.showToast(this , "登录失败，错误码：$errorCode")
                ProgressUtils.dismissProgressDialog()
            }
        }

    }
    /**
     * Registration success leads straight into a login with the current field values. The progress
     * dialog is left for that login's callbacks to dismiss.
     */
    override fun onRegisterSuccess() {
        loginModelImp.login(usernameEditText.text.toString() , passwordEditText.text.toString() , this)
    }
    override fun onRegisterFailed(errorCode: Int) {
        // The error code is appended directly to the resource text.
        ToastUtils.showToast(this , resources.getString(R.string.activity_login_register_failed)+errorCode)
        ProgressUtils.dismissProgressDialog()
    }

    /**
     * Leaving without signing in closes the main screen too, rather than returning to it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MainActivity.instance.finish()
        finish()
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_login_menu , menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the forget-password item is handled here. Every item still reaches the superclass,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_activity_login_forget_password){
            IntentUtils.start(this , true , ResetPassActivity::class.java)
        }
        return super.onOptionsItemSelected(item)
    }
}
