/*
 * Turns fingerprint results from FingerprintManagerCompat into status text on the given TextView.
 * On success it acts on the TYPE passed in by the host activity. SET turns the fingerprint-unlock
 * preference on before finishing; GET only finishes.
 */
package cn.nornevo.target.controller.activity

import android.app.Activity
import android.widget.TextView

import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.PasswordPreference


class FingerAuthenticateCallBack constructor(
    private val activity: Activity,
    private val textView: TextView,
    private val type: FingerAuthenticateActivity.TYPE) : FingerprintManagerCompat.AuthenticationCallback(){
    /**
     * Shows the system's error text unchanged. errMsgId is ignored and the activity stays open.
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        textView.text = errString
    }

    /**
     * Runs when a finger is read but not recognised. Only the message changes, so the user can
     * simply try again.
     */
    override fun onAuthenticationFailed() {
        textView.text = "验证失败，请重试"
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        textView.text = "完成验证"
        // With SET, a stored open password is cleared, and the activity finishes either way.
        if (type == FingerAuthenticateActivity.TYPE.SET){
            FingerAuthenticatePreference.setIsShowFingerAuthenticate(activity , true)
            if (PasswordPreference.getOpenPassword(activity) != ""){
                ToastUtils.showToast(activity , "设置指纹验证成功，原密码以清除")
                PasswordPreference.setOpenPassword(activity , "")
            }else{
                ToastUtils.showToast(activity , "设置指纹验证成功")
            }
            activity.finish()
        }else if (type == FingerAuthenticateActivity.TYPE.GET){
            activity.finish()
        }
    }
}
