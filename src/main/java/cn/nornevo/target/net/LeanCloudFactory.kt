/*
 * Reads the logged-in LeanCloud user and changes its e-mail, name and password. The ret and check
 * getters read fields of AVUser.getCurrentUser() as held on the device, so they assume a logged-in
 * user; refresh() refetches them from the cloud. The three change entry points all open one
 * EditableWithDialog with this object as listener and remember the activity weakly, and the
 * dialog's onClick then dispatches on ChangeUserProfileEnum. E-mail goes to
 * UserModelImp.configEmail, which answers through onConfigEmailSuccess or onConfigEmailFailed
 * here; the name result goes to the activity itself, and the password is saved directly.
 */
package cn.nornevo.target.net

import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnConfigEmailListener
import cn.nornevo.target.model.listener.OnConfigNameListener
import cn.nornevo.target.model.listener.OnEditableDialogClickListener
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.enums.ChangeUserProfileEnum
import cn.nornevo.target.utils.perferences.CheckConfigEmailPreference
import cn.nornevo.target.views.EditableWithDialog

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.GetCallback
import com.avos.avoscloud.RequestEmailVerifyCallback
import com.avos.avoscloud.SaveCallback

import io.multimoon.colorful.CAppCompatActivity

import java.lang.ref.WeakReference

/**
 * 当前登录用户（LeanCloud _User）的读取与资料修改
 */
object LeanCloudFactory : OnEditableDialogClickListener, OnConfigEmailListener {

    private val userModelImp = UserModelImp()

    /**
     * The dialog's click callback carries no activity, so the one that opened it is kept here.
     */
    private var dialogActivity: WeakReference<CAppCompatActivity>? = null

    fun checkIsLogin(): Boolean {
        return AVUser.getCurrentUser() != null
    }

    /**
     * 从云端重新获取当前用户，之后 retX() 读到的是最新数据。退出登录后没有当前用户，此时什么也不做
     */
    fun refresh() {
        AVUser.getCurrentUser()?.fetchInBackground(object : GetCallback<AVObject>() {
            override fun done(`object`: AVObject?, e: AVException?) {
            }
        })
    }

    /**
     * isPayUser is stored as a number, and only 1 counts as paid, which is the value
     * PayUtils.startTrPay saves.
     */
    fun checkIsPayUser(): Boolean {
        return retUser().getInt("isPayUser") == 1
    }

    /**
     * The getters below all go through this, so they need a logged-in user; call checkIsLogin()
     * first wherever logout is possible.
     */
    fun retUser(): AVUser {
        return AVUser.getCurrentUser()
    }

    fun retUserId(): String {
        return retUser().objectId
    }

    fun retUsername(): String {
        return retUser().username
    }

    /**
     * Nullable because a user may have no e-mail; verifiedEmail treats null and empty alike.
     */
    fun retUserEmail(): String? {
        return retUser().email
    }

    fun getUserEmailVerified(): Boolean {
        return retUser().getBoolean("emailVerified")
    }

    fun retUserFile(): AVFile? {
        return retUser().getAVFile("file")
    }

    fun retUserThemeColor(): String? {
        return retUser().getString("themeColor")
    }

    fun retUserOnTrial(): Int {
        return retUser().getInt("OnTrial")
    }

    fun retUserCardNum(): Int {
        return retUser().getInt("card_number")
    }

    fun retUserForgetTodoNum(): Int {
        return retUser().getInt("forgetTodoNum")
    }

    /**
     * 设置邮箱。启动时是否询问由 CheckConfigEmailPreference 决定，设置成功后不再询问
     */
    fun checkConfigEmail(activity: CAppCompatActivity) {
        showEditableDialog(activity, "请输入邮箱地址", ChangeUserProfileEnum.ChangeEmail)
    }

    fun changeUserName(activity: CAppCompatActivity) {
        showEditableDialog(activity, "请输入新的用户名", ChangeUserProfileEnum.ChangeName)
    }

    fun changeUserPass(activity: CAppCompatActivity) {
        showEditableDialog(activity, "请输入新的密码", ChangeUserProfileEnum.ChangePass)
    }

    fun verifiedEmail(activity: CAppCompatActivity) {
        val email = retUserEmail()
        if (email.isNullOrEmpty()) {
            ToastUtils.showToast(activity, "请先设置邮箱")
            return
        }
        // The address checked above is the one the mail goes to and the one shown in the toast.
        // The callback keeps the activity until the reply arrives, and a failure shows LeanCloud's
        // error code.
        AVUser.requestEmailVerifyInBackground(email, object : RequestEmailVerifyCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    ToastUtils.showToast(activity, "验证邮件已发送至 $email，请前往邮箱完成验证")
                } else {
                    ToastUtils.showToast(activity, "发送验证邮件失败：" + e.code)
                }
            }
        })
    }

    private fun showEditableDialog(activity: CAppCompatActivity, hint: String, changeUserProfileEnum: ChangeUserProfileEnum) {
        // Each open replaces the stored activity, so onClick answers to the activity of the most
        // recently opened dialog.
        dialogActivity = WeakReference(activity)
        EditableWithDialog(activity, hint, changeUserProfileEnum, this).show()
    }

    override fun onClick(content: String, changeUserProfileEnum: ChangeUserProfileEnum) {
        // If that activity is gone, the input is dropped without a message.
        val activity = dialogActivity?.get() ?: return
        // The empty check covers all three changes, so an empty name, address or password is never
        // sent.
        if (content.isEmpty()) {
            ToastUtils.showToast(activity, "不能为空")
            return
        }
        when (changeUserProfileEnum) {
            // configEmail reports back to this object through the two overrides at the end.
            ChangeUserProfileEnum.ChangeEmail -> userModelImp.configEmail(activity, content, this)
            // MainActivity shows the new name or the error code.
            ChangeUserProfileEnum.ChangeName -> userModelImp.configName(content, activity as OnConfigNameListener)
            ChangeUserProfileEnum.ChangePass -> {
                // The password is set on the cached current user and is only sent by the save; the
                // toast is the only result the user sees.
                val user = retUser()
                user.setPassword(content)
                user.saveInBackground(object : SaveCallback() {
                    override fun done(e: AVException?) {
                        if (e == null) {
                            ToastUtils.showToast(activity, "密码已修改，以后即用新密码登陆")
                        } else {
                            ToastUtils.showToast(activity, "修改密码失败：" + e.code)
                        }
                    }
                })
            }
        }
    }

    override fun onConfigEmailSuccess(activity: CAppCompatActivity) {
        // 已设置邮箱，启动时不再检查
        CheckConfigEmailPreference.setIsCheckConfigEmail(activity, false)
        ToastUtils.showToast(activity, "邮箱设置成功")
    }

    override fun onConfigEmailFailed(activity: CAppCompatActivity, errorCode: Int) {
        ToastUtils.showToast(activity, "邮箱设置失败：$errorCode")
    }
}
