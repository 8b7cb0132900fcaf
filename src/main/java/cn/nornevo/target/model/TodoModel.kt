package cn.nornevo.target.model

import android.widget.TextView
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.model.listener.OnCardForeverTodoListener
import cn.nornevo.target.model.listener.OnCardTodoListener
import cn.nornevo.target.model.listener.OnDeleteCompleteTodoListener
import cn.nornevo.target.model.listener.OnDeleteForeverTodoListener
import cn.nornevo.target.model.listener.OnDeleteTodoListener
import cn.nornevo.target.model.listener.OnFindAllTodoCompleteListener
import cn.nornevo.target.model.listener.OnFindAllTodoListener
import cn.nornevo.target.model.listener.OnFindLastRecordListener
import cn.nornevo.target.model.listener.OnRecordTodoListener
import cn.nornevo.target.model.listener.OnSaveTodoCompleteListener
import cn.nornevo.target.model.listener.OnSaveTodoForeverCompleteListener
import cn.nornevo.target.model.listener.OnSaveTodoListener
import cn.nornevo.target.model.listener.OnSetTopListener
import cn.nornevo.target.model.listener.OnUpdateForeverTodoListener
import cn.nornevo.target.model.listener.OnUpdateTodoAndDeleteRecordListener
import cn.nornevo.target.model.listener.OnUpdateTodoListener
import cn.nornevo.target.model.listener.OnUpdateUserTrialForeverListener
import cn.nornevo.target.model.listener.OnUpdateUserTrialListener
import com.avos.avoscloud.AVUser

interface TodoModel {
    fun addTodo(todoBean: TodoBean, listener: OnSaveTodoListener)

    fun deleteTodo(id: String, listener: OnDeleteTodoListener)

    fun updateTodo(id: String,content:String,incentive: String,targetDays: Int,cacheContent: String,listener: OnUpdateTodoListener)

    /**
     * previousRecordBean is nullable, so an implementation must handle being given no earlier
     * record, while recordBean is always required.
     */
    fun updateTodoWithDeleteRecord(todoBean: TodoBean,recordBean : TodoCardRecordBean,previousRecordBean : TodoCardRecordBean?,listener: OnUpdateTodoAndDeleteRecordListener)

    fun findAllTodo(userId:String,listener: OnFindAllTodoListener)

    fun cardTodo(id: String,alreadyDay: Int,cardDateNum : Int,cardDateStr : String,listener: OnCardTodoListener)

    /**
     * Takes two TextViews besides the new strings, which ties this call to the Android view layer;
     * callers must supply live view objects, not just data.
     */
    fun updateForeverTodo(id: String,content: String,incentive: String,contentTextView: TextView,incentiveTextView: TextView,day: Int,listener: OnUpdateForeverTodoListener)

    fun minusUserTrial(user: AVUser, trial: Int, listener: OnUpdateUserTrialListener)

    fun setTodoTop(id: String, isTop: Boolean, listener: OnSetTopListener)

    /**
     * Like minusUserForeverTrial below, this forever variant takes an extra position Int that its
     * non-forever counterpart lacks.
     */
    fun cardForeverTodo(id: String, position: Int, alreadyDay: Int,cardDateNum : Int,cardDateStr : String,listener: OnCardForeverTodoListener)

    fun deleteForeverTodo(id: String, content: String, listener: OnDeleteForeverTodoListener)

    fun findAllCompleteTodo(userId: String, completeListener: OnFindAllTodoCompleteListener)

    fun deleteCompleteTodo(id: String, listener: OnDeleteCompleteTodoListener)

    fun minusUserForeverTrial(user: AVUser, trial: Int, position: Int, listener: OnUpdateUserTrialForeverListener)

    fun recordTodo(year: String, month: String, day : String, time: String, content: String, card_content: String, card_date: Int,todoBean : TodoBean, user: AVUser,
                   listener: OnRecordTodoListener)

    fun findLastTodoRecord(todoId: String,listener: OnFindLastRecordListener)

    fun saveCompleteForeverTodo(user: AVUser, title: String, todoId: String, targetDay: Int,alreadyDay: Int,listener: OnSaveTodoForeverCompleteListener)

    fun saveCompleteTodo(user: AVUser, title: String, todoId: String, targetDay: Int, alreadyDay: Int, listener: OnSaveTodoCompleteListener)
}
