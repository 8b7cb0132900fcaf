/*
 * Declares the user-account operations of the model layer. These cover files held as AVFile
 * objects, profile settings such as color, email and name, registering and logging in, password
 * reset, and per-user counters and limits. All methods return Unit, and every method except
 * deleteFile reports its outcome only through the listener passed in.
 */
package cn.nornevo.target.model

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
import cn.nornevo.target.utils.enums.DeleteUserLimitTypesEnum
import com.avos.avoscloud.AVFile
import io.multimoon.colorful.CAppCompatActivity

interface UserModel {
    fun saveFile(fileName: String, listener: OnSaveFileListener)

    /**
     * This is the only method without a listener, so a caller is never told whether the deletion
     * succeeded.
     */
    fun deleteFile(avFile: AVFile)

    fun downloadUserFile(avFile: AVFile, listener: OnDownloadUserFileListener)

    fun saveUserColor(color: String, listener: OnSaveUserColorListener)

    fun resetPassword(email : String,listener: OnResetPasswordListener)

    fun configEmail(activity: CAppCompatActivity, email : String,listener: OnConfigEmailListener)

    fun configName(name : String,listener: OnConfigNameListener)

    /**
     * register and login both report through OnLoginListener, so one listener type serves both
     * flows.
     */
    fun register(username: String, password: String, listener: OnLoginListener)

    fun login(username: String,password: String,listener: OnLoginListener)

    fun updateForeverUserCardNum(todoBean : TodoBean,listener:OnUpdateForeverUserCardNumListener)

    fun sortUserCardDesc(limit: Int,listener:OnFindUserSortCardDescListener)

    fun updateUserCardNum(listener: OnUpdateUserCardNumListener)

    /**
     * The DeleteUserLimitTypesEnum value passed in chooses which limit is cleared.
     */
    fun cleanUserLimit(deleteUserLimitTypesEnum: DeleteUserLimitTypesEnum, listener: OnCleanUserLimitListener)

    fun findForgetTodoNum(listener : OnFindUserForgetTodoListener)

    fun addUserForgetNum(listener: OnAddUserForgetNumListener)
}
