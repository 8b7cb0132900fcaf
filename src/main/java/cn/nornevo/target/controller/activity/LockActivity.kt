/*
 * Locks the app behind a six-digit passcode stored in PasswordPreference, which a PasscodeView
 * checks locally. A correct entry finishes only this screen, uncovering whatever is beneath it. A
 * mismatch opens ResetPassActivity. Backing out, or tapping the forget-password link, also
 * finishes MainActivity.instance. The link first logs the LeanCloud user out and clears the
 * password, fingerprint flag, theme and saved crop image.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import cn.nornevo.target.R
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.ImageUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import cn.nornevo.target.utils.perferences.UCropPreferences

import com.avos.avoscloud.AVUser
import com.hanks.passcodeview.PasscodeView

import io.multimoon.colorful.CAppCompatActivity


class LockActivity : CAppCompatActivity() {

    private var lockView : PasscodeView? = null
    private lateinit var forgetPasswordTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // White is applied only when the preference is on; otherwise the theme decides the colour.
        if (NavColorPreference.getNavColorMode(this)) window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)

        initPassCodeView()

        forgetPasswordTextView = findViewById(R.id.forgetPassword)
        // Resets the app to a logged-out state. The open password is emptied and fingerprint
        // unlock is turned off, so neither is left behind for the next user.
        forgetPasswordTextView.setOnClickListener {
            AVUser.logOut()
            LeanCloudFactory.refresh()
            PasswordPreference.setOpenPassword(this, "")

            FingerAuthenticatePreference.setIsShowFingerAuthenticate(this, false)

            ThemeUtils.replaceTheme(this , "fff44336")
            // delete the saved cropped image file
            if (UCropPreferences.getUCropFilePath(this).isNotEmpty()){
                ImageUtils.deleteFileWithPath(UCropPreferences.getUCropFilePath(this))
                UCropPreferences.setUCropFilePath(this , "")
            }
            // Relies on MainActivity.instance being set. Finishing it here keeps the main screen
            // from staying open behind the abandoned lock.
            MainActivity.instance.finish()
            finish()
        }
    }

    private fun initPassCodeView(){
        lockView = findViewById(R.id.passcodeView)
        lockView?.setPasscodeType(PasscodeView.PasscodeViewType.TYPE_CHECK_PASSCODE)
        // The length must match the length of the saved password, because the typed digits are
        // compared with the local passcode set next.
        lockView?.setPasscodeLength(6)
        lockView?.setLocalPasscode(PasswordPreference.getOpenPassword(this))
        // The theme colour is used for both the background and the wrong-entry state, so a
        // mismatch is not shown in a different colour.
        lockView?.setBackgroundColor(ThemeUtils.theme())
        lockView?.setWrongStatusColor(ThemeUtils.theme())
        lockView?.setFirstInputTip("请输入六位数的密码")
        lockView?.setWrongLengthTip("请输入六位数的密码")
        lockView?.setCorrectInputTip("密码正确")
        lockView?.setWrongInputTip("密码不匹配，请尝试重置密码")
        lockView?.setListener(object : PasscodeView.PasscodeViewListener {
            // A mismatch sends the user to reset the password instead of retrying on this screen.
            override fun onFail() {
                IntentUtils.start(this@LockActivity, true, ResetPassActivity::class.java)
            }
            override fun onSuccess(number: String) {
                finish()
            }
        })
    }

    /**
     * Backing out of the lock closes the main screen as well, rather than returning to it
     * unlocked.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MainActivity.instance.finish()
        finish()
    }
}
