/*
 * Bridges the app's UserModel interface to the AVUser, AVQuery and AVFile cloud SDK. Every
 * operation starts a background request and reports back only through the listener it receives,
 * calling exactly one success or failure method. Most methods edit fields on the cached current
 * user and save it, so a user must be logged in before they are called. Counter updates read the
 * present value from LeanCloudFactory and write that value plus one. saveFile chains two saves, an
 * upload and then a user update, and reports only after both.
 */
package cn.nornevo.target.model

import android.os.Environment

import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.model.listener.OnAddUserForgetNumListener
import cn.nornevo.target.model.listener.OnCleanUserLimitListener
import cn.nornevo.target.model.listener.OnConfigEmailListener
import cn.nornevo.target.model.listener.OnConfigNameListener
import cn.nornevo.target.model.listener.OnDownloadUserFileListener
import cn.nornevo.target.model.listener.OnFindUserForgetTodoListener
import cn.nornevo.target.model.listener.OnFindUserSortCardDescListener
import cn.nornevo.target.model.listener.OnLoginListener
import cn.nornevo.target.model.listener.OnResetPasswordListener
import cn.nornevo.target.model.listener.OnSaveFileListener
import cn.nornevo.target.model.listener.OnSaveUserColorListener
import cn.nornevo.target.model.listener.OnUpdateForeverUserCardNumListener
import cn.nornevo.target.model.listener.OnUpdateUserCardNumListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.enums.DeleteUserLimitTypesEnum

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.GetCallback
import com.avos.avoscloud.GetDataCallback
import com.avos.avoscloud.LogInCallback
import com.avos.avoscloud.RequestPasswordResetCallback
import com.avos.avoscloud.SaveCallback
import com.avos.avoscloud.SignUpCallback

import io.multimoon.colorful.CAppCompatActivity

/**
 * Keeps no state of its own; all shared state lives in the SDK's current-user object.
 */
class UserModelImp:UserModel{

    override fun login(username: String, password: String, listener: OnLoginListener) {
        AVUser.logInInBackground(username, password, object : LogInCallback<AVUser>() {
            override fun done(user: AVUser?, e: AVException?) {
                if(e==null){
                    // A null error is taken to mean the SDK returned a user, so the result is
                    // force-unwrapped.
                    listener.onLoginSuccess(user!!)
                }else{
                    listener.onLoginFailed(e.code)
                }

            }
        })
    }

    /**
     * Sets up the starting account fields before sign-up, then reports the SDK error code on
     * failure.
     */
    override fun register(username: String, password: String, listener: OnLoginListener) {
        val user=AVUser()
        user.put("username",username)
        user.put("password",password)
        // New accounts start with OnTrial set to 3 and isPayUser set to 0.
        user.put("OnTrial",3)
        user.put("isPayUser",0)
        user.signUpInBackground(object : SignUpCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onRegisterSuccess()
                }else{
                    listener.onRegisterFailed(e.code)
                }
            }
        })
    }

    /**
     * The activity is not used for the save; it is only passed back so the listener can act on the
     * screen that asked.
     */
    override fun configEmail(activity: CAppCompatActivity,email: String, listener: OnConfigEmailListener) {
        val user=AVUser.getCurrentUser()
        user.put("email",email)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onConfigEmailSuccess(activity)
                }else{
                    listener.onConfigEmailFailed(activity,e.code)
                }
            }
        })
    }

    /**
     * Only the reset request is made here; its outcome is reported as success or as the SDK error
     * code.
     */
    override fun resetPassword(email: String, listener: OnResetPasswordListener) {
        AVUser.requestPasswordResetInBackground(email, object : RequestPasswordResetCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onResetPasswordSuccess()
                }else{
                    listener.onResetPasswordFailed(e.code)
                }

            }
        })
    }

    override fun updateUserCardNum(listener: OnUpdateUserCardNumListener) {
        val user=AVUser.getCurrentUser()
        // The new count is computed on the client from LeanCloudFactory's value, not incremented
        // on the server: a stored 4 is written back as 5.
        user.put("card_number", LeanCloudFactory.retUserCardNum()+1)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onUpdateUserCardNumSuccess()
                }else{
                    listener.onUpdateUserCardNumFailed(e)
                }
            }
        })
    }

    override fun updateForeverUserCardNum(todoBean: TodoBean, listener: OnUpdateForeverUserCardNumListener) {
        val user=AVUser.getCurrentUser()
        user.put("card_number", LeanCloudFactory.retUserCardNum()+1)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onUpdateForeverUserCardNumSuccess(todoBean)
                }else{
                    listener.onUpdateForeverUserCardNumFailed(e)
                }
            }
        })
    }

    override fun configName(name: String, listener: OnConfigNameListener) {
        val user=AVUser.getCurrentUser()
        // Read before the put so the local user can be reset if the save fails.
        val oldName=user.username
        user.put("username",name)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onConfigNameSuccess(name)
                }else{
                    //保存失败时恢复原来的用户名
                    user.put("username",oldName)
                    // The failure code is sent as a string, unlike login and register, which pass
                    // the numeric code.
                    listener.onConfigNameFailed(e.code.toString())
                }
            }
        })
    }

    override fun saveFile(fileName: String, listener: OnSaveFileListener) {
        // The local source is the external storage root plus the file name, so "backup.txt" is
        // read from "<root>/backup.txt".
        val file=AVFile.withAbsoluteLocalPath(fileName, Environment.getExternalStorageDirectory().toString()+"/"+fileName)
        file.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    // link the uploaded file to the current user before reporting success
                    val avUser=AVUser.getCurrentUser()
                    avUser.put("file",file)
                    avUser.saveInBackground(object : SaveCallback() {
                        override fun done(saveError: AVException?) {
                            if(saveError==null){
                                // Success returns the file's remote URL, which exists only after
                                // the upload has finished.
                                listener.onSaveFileSuccess(file.url)
                            }else{
                                listener.onSaveFileFailed(saveError)
                            }
                        }
                    })
                }else{
                    // An upload error skips the user update, so the user's file field is not
                    // changed.
                    listener.onSaveFileFailed(e)
                }
            }
        })
    }

    /**
     * Starts the delete without a callback, so the caller is never told whether it worked.
     */
    override fun deleteFile(avFile:AVFile) {
        avFile.deleteInBackground()
    }

    override fun saveUserColor(color: String, listener: OnSaveUserColorListener) {
        val user=AVUser.getCurrentUser()
        // The colour string is stored as given, with no check of its format.
        user.put("themeColor",color)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onSaveUserColorSuccess(color)
                }else{
                    listener.onSaveUserColorFailed(e)
                }
            }
        })
    }

    /**
     * Queries the _User class sorted by card_number from high to low, so a limit of 10 returns the
     * ten users with the most cards.
     */
    override fun sortUserCardDesc(limit: Int, listener: OnFindUserSortCardDescListener) {
        val query=AVQuery<AVObject>("_User")
        query.limit=limit
        query.addDescendingOrder("card_number")
        query.findInBackground(object : FindCallback<AVObject>() {
            override fun done(avObjects: MutableList<AVObject>?, e: AVException?) {
                if(e==null){
                    listener.onFindUserCardDescSuccess(avObjects!!)
                }else{
                    listener.onFindUserCardDescFailed(e.toString())
                }
            }
        })
    }

    override fun findForgetTodoNum(listener: OnFindUserForgetTodoListener) {
        val user=AVUser.getCurrentUser()
        // Fetches the current user again from the server so that forgetTodoNum is the stored
        // value, not the cached one.
        user.fetchInBackground(object : GetCallback<AVObject>() {
            override fun done(`object`: AVObject?, e: AVException?) {
                if(e==null){
                    listener.onFindUserForgetTodoSuccess(`object`?.getInt("forgetTodoNum")!!)
                }else{
                    listener.onFindUserForgetTodoFailed(e.toString())
                }
            }
        })
    }

    override fun addUserForgetNum(listener: OnAddUserForgetNumListener) {
        val user=AVUser.getCurrentUser()
        // Follows the same pattern as the card counter, with LeanCloudFactory's forgetTodoNum plus
        // one: 2 becomes 3.
        user.put("forgetTodoNum",LeanCloudFactory.retUserForgetTodoNum()+1)
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onAddUserForgetNumSuccess()
                }else{
                    listener.onAddUserForgetNumFailed(e.toString())
                }
            }
        })
    }

    override fun cleanUserLimit(deleteUserLimitTypesEnum: DeleteUserLimitTypesEnum, listener: OnCleanUserLimitListener) {
        val user=AVUser.getCurrentUser()
        // Only CARD_NUM resets card_number; any other enum value resets forgetTodoNum.
        if(deleteUserLimitTypesEnum==DeleteUserLimitTypesEnum.CARD_NUM){
           user.put("card_number",0)
        }else{
            user.put("forgetTodoNum",0)
        }
        user.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if(e==null){
                    listener.onCleanUserLimitSuccess()
                }else{
                    listener.onCleanUserLimitFailed(e.toString())
                }
            }
        })
    }

    override fun downloadUserFile(avFile:AVFile,listener: OnDownloadUserFileListener) {
        // Loads the whole file into memory and hands the byte array to the listener on success.
        avFile.getDataInBackground(object : GetDataCallback() {
            override fun done(bytes: ByteArray?, e: AVException?) {
                if(e==null) {
                    listener.onDownloadFileSuccess(bytes!!)
                }else{
                    // Sends the error's localized message instead of its code.
                    listener.onDownloadFileFailed(e.localizedMessage!!)
                }
            }
        })
    }

}
