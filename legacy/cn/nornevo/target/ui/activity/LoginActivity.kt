/*
 * Signs a user in by name and password, and offers to register that name when no such user exists.
 * onCreate colours the status bar, sets the toolbar, and wires the login button and a tappable
 * help line to the one onClick handler. A valid form goes to loginAVUser, whose background
 * callback either opens MainActivity and closes this screen, or maps the error code to a toast or
 * to the register dialog. Accepting that dialog signs up a new user from the same field values.
 * loginByRegister then logs in again through loginAVUser, so a fresh account ends on the same
 * success path.
 */
package cn.nornevo.target.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.nornevo.target.R
import cn.nornevo.target.ui.MainActivity
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.LogInCallback
import com.avos.avoscloud.SignUpCallback

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private var toolbar: Toolbar? = null
    private var loginTextView: TextView? = null

    private var inputLayoutAVUserName: TextInputLayout? = null
    private var inputLayoutPassword: TextInputLayout? = null

    private var loginEditAVUserName: EditText? = null
    private var loginEditPassword: EditText? = null

    private var loginButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
        initToolbar()
        initInputLayout()
        initAuthorTextView()
    }

    private fun initViews() {
        StatusBarCompat.compat(this, resources.getColor(R.color.colorPrimaryDark))
    }

    private fun initToolbar() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar!!.title = resources.getString(R.string.app_login_name)
        toolbar!!.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
    }

    private fun initInputLayout() {
        inputLayoutAVUserName = findViewById<View>(R.id.inputLayoutUserName) as TextInputLayout
        inputLayoutPassword = findViewById<View>(R.id.inputLayoutPassword) as TextInputLayout

        loginEditAVUserName = findViewById<View>(R.id.loginEditUserName) as EditText
        loginEditPassword = findViewById<View>(R.id.loginEditPassword) as EditText

        loginButton = findViewById<View>(R.id.loginButton) as Button
        // The activity itself listens for both the button and the help line, and onClick tells
        // them apart by view id.
        loginButton!!.setOnClickListener(this)
    }

    private fun initAuthorTextView() {
        loginTextView = findViewById<View>(R.id.loginTextView) as TextView
        // The markup colours the trailing phrase red; Html.fromHtml turns it into styled text for
        // the TextView.
        val content = "忘记密码请<font color=\"#FF0000\">联系作者</font>"
        loginTextView?.text = Html.fromHtml(content)
        loginTextView?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.loginButton -> {
                // The checks below accept a username of 1 to 10 characters and a password of 1 to
                // 16 characters, neither all whitespace; for example, an 11-character name or a
                // password of spaces gets the login_text toast instead.
                val username: String = loginEditAVUserName?.text.toString()
                val password:String = loginEditPassword?.text.toString()

                //验证前端输入
                if (username.isNotEmpty() &&
                        password.isNotEmpty() &&
                        username.length <= 10 &&
                        password.length <= 16 &&
                        !username.isBlank() &&
                        !password.isBlank()) {
                    //登录
                    loginAVUser(username, password)
                    // Every error branch of the login callback dismisses this dialog.
                    Utils.showProgressDialog(this, resources.getString(R.string.login_dialog))
                } else {
                    Toast.makeText(this, resources.getString(R.string.login_text), Toast.LENGTH_SHORT).show()
                }
            }
            // Tapping the help line opens a chat through goToQQ when the needed app is installed.
            R.id.loginTextView -> goToQQ()
        }

    }

    private fun loginAVUser(username: String, password: String) {
        // The callback runs after the request finishes; with no exception it takes the success
        // path, otherwise the error code picks one of four branches.
        AVUser.logInInBackground(username, password, object : LogInCallback<AVUser>() {
            override fun done(user: AVUser?, e: AVException?) {
                if (e == null) {
                    this@LoginActivity.success()
                } else if (e.code == AVException.USERNAME_TAKEN) {
                    //用户名已被占用
                    Utils.dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, resources.getString(R.string.register_code_202), Toast.LENGTH_SHORT).show()
                } else if (e.code == AVException.USERNAME_PASSWORD_MISMATCH) {
                    //用户名和密码不匹配
                    Utils.dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, resources.getString(R.string.register_code_210), Toast.LENGTH_SHORT).show()
                } else if (e.code == AVException.USER_DOESNOT_EXIST) {
                    //找不到该用户
                    Utils.dismissProgressDialog()
                    // Only a missing user leads to registration; the dialog offers the current
                    // field values as the new account.
                    this@LoginActivity.showRegisterDialog()
                } else {
                    Utils.dismissProgressDialog()
                    Toast.makeText(this@LoginActivity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun success() {
        Toast.makeText(this, resources.getString(R.string.login_success), Toast.LENGTH_SHORT).show()
        //登录成功后关闭，并且跳转到主界面
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the login screen, so going back from MainActivity does not return here.
        finish()
    }

    private fun showRegisterDialog() {
        val dialog = AlertDialog.Builder(this@LoginActivity)
        dialog.setTitle(resources.getString(R.string.register_dialog_title))
        // The message repeats the typed name and password so the user can confirm what will be
        // registered.
        dialog.setMessage(resources.getString(R.string.register_dialog_message) + "\n\n" + "用户：" + loginEditAVUserName!!.text.toString() + "\n" + "密码：" + loginEditPassword!!.text.toString())
        dialog.setPositiveButton(resources.getString(R.string.register_dialog_ok)) { dialog, which ->
            //添加用户
            Utils.showProgressDialog(this@LoginActivity, resources.getString(R.string.login_add_ok))
            val user = AVUser()
            user.username = loginEditAVUserName!!.text.toString()
            user.setPassword(loginEditPassword!!.text.toString())
            // These extra fields are stored on the user record along with name and password when
            // sign-up completes.
            user.put("canSave", 1)
            //当前用户的付费属性，0表示未付费，1表示已付费
            user.put("isPayUser", 0)
            //免费试用次数
            user.put("OnTrial", 5)

            user.signUpInBackground(object : SignUpCallback() {
                override fun done(e: AVException?) {
                    // The sign-up result, null or an error, goes to loginByRegister, which keeps
                    // the progress dialog open on success because a login follows.
                    this@LoginActivity.loginByRegister(e)
                }
            })
        }
        // With a null listener, the negative button just closes the dialog and nothing is sent.
        dialog.setNegativeButton(resources.getString(R.string.register_dialog_no), null)
        dialog.show()
    }

    internal fun loginByRegister(e: AVException?) {
        if (e == null) {
            //注册成功后，将表单中的数据登录
            // After sign-up succeeds, login runs with the same field values. It uses the same
            // callback as a manual login, so it ends in success() or one of the error branches.
            loginAVUser(loginEditAVUserName!!.text.toString(), loginEditPassword!!.text.toString())
        } else {
            Utils.dismissProgressDialog()
            // A sign-up failure shows the register_no text followed by the exception.
            Toast.makeText(this, resources.getString(R.string.register_no) + e.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun goToQQ() {
        // The chat link is opened only if the package is installed; otherwise a toast says the app
        // is missing.
        if (checkApkExist(this, "com.tencent.mobileqq")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")))
        } else {
            Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show()
        }
    }

    //检测是否安装了某个应用
    fun checkApkExist(context: Context, packageName: String?): Boolean {
        // A null or empty package name returns false without asking the package manager.
        if (packageName == null || "" == packageName)
            return false
        try {
            context.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
}
