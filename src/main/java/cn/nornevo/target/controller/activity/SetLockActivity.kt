/*
 * Lets the user set a new unlock passcode on a themed PasscodeView in set mode. onCreate inflates
 * the layout and then configures the view. When the view reports success, the passcode is stored
 * through PasswordPreference, any fingerprint setting is switched off, and the activity closes. A
 * failure only shows a toast and leaves the screen open for another try.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import cn.nornevo.target.R
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import com.hanks.passcodeview.PasscodeView
import io.multimoon.colorful.CAppCompatActivity

class SetLockActivity : CAppCompatActivity() {

    /**
     * Nullable because the view exists only once setContentView has run; it is assigned in
     * initPassCodeView.
     */
    private var lockView: PasscodeView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        // When the navigation-colour preference is on, the navigation bar is painted white before
        // the base class sets up the activity.
        if(NavColorPreference.getNavColorMode(this)){
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_lock)
        // Must come after setContentView, because the view lookup needs the inflated layout.
        initPassCodeView()
    }

    private fun initPassCodeView(){
        lockView=findViewById<PasscodeView>(R.id.passcodeView)
        // Background, wrong-state and correct-state colours all use the same theme colour, so the
        // tips set below are what tells the user which state they are in.
        lockView?.setPasscodeType(PasscodeView.PasscodeViewType.TYPE_SET_PASSCODE)
        //设置背景颜色
        lockView?.setBackgroundColor(ThemeUtils.theme())
        //设置错误状态颜色
        lockView?.setWrongStatusColor(ThemeUtils.theme())
        //设置正确状态颜色
        lockView?.setCorrectStatusColor(ThemeUtils.theme())
        //设置第一次提示
        lockView?.setFirstInputTip("请输入六位数的密码")
        //设置第二次提示
        lockView?.setSecondInputTip("请再输一遍")
        //设置长度错误提示
        lockView?.setWrongLengthTip("长度不符")
        //设置错误输入
        lockView?.setWrongInputTip("两次输入的不一致")
        lockView?.setCorrectInputTip("成功")
        lockView?.setListener(object :PasscodeView.PasscodeViewListener{
            override fun onFail() {
                ToastUtils.showToast(this@SetLockActivity,"fail")
            }

            // number is the accepted passcode as a string. It is saved first, so the stored
            // password is replaced whether or not the fingerprint branch runs.
            override fun onSuccess(number: String) {
                //save number
                PasswordPreference.setOpenPassword(this@SetLockActivity, number)
                //设置指纹后把指纹取消掉
                if(FingerAuthenticatePreference.getIsShowFingerAuthenticate(this@SetLockActivity)){
                    FingerAuthenticatePreference.setIsShowFingerAuthenticate(this@SetLockActivity,false)
                    ToastUtils.showToast(this@SetLockActivity,"设置新密码成功：$number，指纹验证已清除")
                }
                ToastUtils.showToast(this@SetLockActivity,"设置新密码成功：$number")
                // Closing the activity returns the user to whichever screen started it.
                finish()
            }
        })
    }
}
