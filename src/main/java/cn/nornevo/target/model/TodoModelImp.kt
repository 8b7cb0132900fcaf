package cn.nornevo.target.model

import android.widget.TextView

import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.bean.TodoCompleteBean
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

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.DeleteCallback
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.SaveCallback

/**
 * Holds no fields, so each call is independent and one instance can serve every caller; results
 * arrive only later, through the listener.
 */
class TodoModelImp : TodoModel{
    override fun findAllTodo(userId:String,listener:OnFindAllTodoListener) {
        var query: AVQuery<TodoBean> =AVQuery("Todo")
        // createWithoutData builds a pointer from just a class name and id, so the filter needs no
        // extra read of the user row.
        var avUser=AVObject.createWithoutData("avUser",userId)
        query.whereEqualTo("avUser",avUser)
        query.findInBackground(object: FindCallback<TodoBean>() {
            override fun done(results: MutableList<TodoBean>, e: AVException?) {
                when(e){
                    null->listener.findAllTodoSuccess(results)
                    else->listener.findAllTodoFailed(e.localizedMessage)

                }

            }
        })
    }

    /**
     * Saves the bean as the caller filled it in; success carries no data, and failure reports only
     * the numeric error code.
     */
    override fun addTodo(todoBean:TodoBean,listener:OnSaveTodoListener) {
        todoBean.saveInBackground(object: SaveCallback() {
            override fun done(e: AVException?) {
                when(e){
                //null则为保存成功
                    null->listener.onSaveTodoSuccess()
                    else-> listener.onSaveTodoFailed(e.code)
                }
            }
        })
    }

    override fun deleteTodo(id:String,listener:OnDeleteTodoListener) {
        val todoBean=TodoBean()
        todoBean.objectId=id
        todoBean.deleteInBackground(object :DeleteCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //null则为删除成功
                    null->listener.onDeleteTodoSuccess()
                    else-> listener.onDeleteTodoFailed(e.code)
                }
            }
        })

    }

    /**
     * Same delete as deleteTodo, but success echoes the caller's content back unchanged and
     * failure passes the whole exception.
     */
    override fun deleteForeverTodo(id:String,content:String,listener:OnDeleteForeverTodoListener) {
        val todoBean=TodoBean()
        todoBean.objectId=id
        todoBean.deleteInBackground(object :DeleteCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //返回内容为null时表示删除成功
                    null->listener.onDeleteForeverTodoSuccess(content)
                    else->listener.onDeleteForeverTodoFailed(e)
                }
            }
        })
    }

    /**
     * Sends a fresh bean holding only the id and the three check-in fields; alreadyDay is
     * incremented here, so callers pass the current count, e.g. 4 is saved as 5, and passing an
     * already incremented value would count twice.
     */
    override fun cardTodo(id:String,alreadyDay:Int,cardDateNum:Int,cardDateStr:String,listener:OnCardTodoListener) {
        val todoBean=TodoBean()
        todoBean.objectId=id
        todoBean.alreadyDay=alreadyDay+1
        todoBean.cardDateNum=cardDateNum
        todoBean.cardDateStr=cardDateStr
        todoBean.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //null时内容为保存成功
                    null->listener.onCardTodoSuccess(cardDateStr,cardDateNum)
                    else->listener.onCardTodoFailed(e.code)
                }
            }
        })
    }

    /**
     * Writes exactly the same fields as cardTodo; only the callbacks differ, with success
     * returning the list position and failure the exception text.
     */
    override fun cardForeverTodo(id:String,
                                 position:Int,
                                 alreadyDay:Int,
                                 cardDateNum:Int,
                                 cardDateStr:String,
                                 listener:OnCardForeverTodoListener) {
        val todoBean=TodoBean()
        todoBean.objectId=id
        todoBean.alreadyDay=alreadyDay+1
        todoBean.cardDateNum=cardDateNum
        todoBean.cardDateStr=cardDateStr
        todoBean.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //保存成功时内容为null
                    null->listener.onCardForeverTodoSuccess(position)
                    else->listener.onCardForeverTodoFailed(e.toString())
                }
            }
        })
    }

    /**
     * Edits through a pointer: incentive is stored under "excition" and targetDays under "days";
     * cacheContent is never sent and is only handed back to the listener with the new values.
     */
    override fun updateTodo(id:String,
                            content:String,
                            incentive:String,
                            targetDays:Int,
                            cacheContent:String,
                            listener:OnUpdateTodoListener) {
        val todoBean=AVObject.createWithoutData("Todo",id)
        todoBean.put("content",content)
        todoBean.put("excition",incentive)
        todoBean.put("days",targetDays)
        todoBean.saveInBackground(object :SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //null时保存成功
                    null->listener.onUpdateTodoSuccess(id, content,incentive,targetDays,cacheContent)
                    else->listener.onUpdateTodoFailed(e.code)
                }
            }
        })
    }

    /**
     * Writes content and "excition" only, leaving "days" untouched; the two TextViews and day are
     * captured by the callback and passed back unchanged on success.
     */
    override fun updateForeverTodo(id:String,
                                   content:String,
                                   incentive:String,
                                   contentTextView: TextView,
                                   incentiveTextView: TextView,
                                   day:Int,
                                   listener:OnUpdateForeverTodoListener) {
        val todoBean=AVObject.createWithoutData("Todo",id)
        todoBean.put("content",content)
        todoBean.put("excition",incentive)
        todoBean.saveInBackground(object :SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //保存成功时内容为null
                    null->listener.onUpdateForeverTodoSuccess(content,incentive,contentTextView,incentiveTextView,day)
                    else->listener.onUpdateForeverTodoFailed(e)
                }
            }
        })
    }

    override fun recordTodo(year:String,
                            month:String,
                            day:String,
                            time:String,
                            content:String,
                            card_content:String,
                            card_date:Int,
                            todoBean: TodoBean,
                            user:AVUser,
                            listener:OnRecordTodoListener){
        val cardRecordBean=TodoCardRecordBean()
        cardRecordBean.year=year
        cardRecordBean.month=month
        cardRecordBean.day=day
        cardRecordBean.time=time
        cardRecordBean.content=content
        cardRecordBean.cardContent=card_content
        cardRecordBean.cardDate=card_date
        cardRecordBean.todo=todoBean
        cardRecordBean.user=user
        cardRecordBean.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                //保存成功时为null
                    null->listener.onRecordTodoSuccess(card_content)
                    else->listener.onRecordTodoFailed(e.code)

                }
            }
        })
    }

    /**
     * Mirrors findAllTodo against the "Complete" class, filtered on the same "avUser" pointer, but
     * failure reports the error code.
     */
    override fun findAllCompleteTodo(userId:String,completeListener:OnFindAllTodoCompleteListener) {
        val query: AVQuery<TodoCompleteBean> = AVQuery("Complete")
        val user= AVObject.createWithoutData("avUser",userId)
        query.whereEqualTo("avUser",user)
        query.findInBackground(object : FindCallback<TodoCompleteBean>(){
            override fun done(results: MutableList<TodoCompleteBean>, e: AVException?) {
                when(e){
                    null->completeListener.onFindAllCompleteTodoSuccess(results)
                    else->completeListener.onFindAllCompleteTodoFailed(e.code)
                }
            }
        })
    }

    override fun saveCompleteTodo(user:AVUser,
                                  title:String,
                                  todoId:String,
                                  targetDay:Int,
                                  alreadyDay:Int,
                                  listener:OnSaveTodoCompleteListener)  {
        val todoComplete=TodoCompleteBean()
        todoComplete.title=title
        todoComplete.todoId=todoId
        todoComplete.user=user
        todoComplete.targetDay=targetDay
        todoComplete.alreadyDay=alreadyDay
        todoComplete.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //保存成功时为null
                    null->listener.onSaveTodoCompleteSuccess()
                    else->listener.onSaveTodoCompleteFailed(e.toString())
                }
            }
        })
    }

    override fun saveCompleteForeverTodo(user:AVUser, title:String, todoId:String, targetDay:Int, alreadyDay:Int,listener: OnSaveTodoForeverCompleteListener) {
        val todoCompleteBean=TodoCompleteBean()
        todoCompleteBean.title=title
        todoCompleteBean.todoId=todoId
        todoCompleteBean.user=user
        todoCompleteBean.targetDay=targetDay
        todoCompleteBean.alreadyDay=alreadyDay
        todoCompleteBean.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                //保存成功时为null
                    null->listener.onSaveTodoForeverCompleteSuccess(todoId)
                    else->listener.onSaveTodoForeverCompleteFailed(e)
                }
            }
        })
    }

    /**
     * The new value comes from the caller's trial argument, not from a fresh read: trial 3 stores
     * 2 in "OnTrial" on the user object and saves that user.
     */
    override fun minusUserTrial(user:AVUser,trial:Int,listener:OnUpdateUserTrialListener) {
        user.put("OnTrial",trial-1)
        user.saveInBackground(object: SaveCallback() {
            override fun done(e: AVException?) {
                when(e){
                //内容为null则保存成功
                    null->listener.onUpdateUserTrialSuccess()
                    else->listener.onUpdateUserTrialFailed(e)
                }
            }
        })
    }

    /**
     * Same decrement as minusUserTrial; success returns the caller's position instead of nothing.
     */
    override fun minusUserForeverTrial(user:AVUser,trial:Int, position:Int,listener:OnUpdateUserTrialForeverListener) {
        user.put("OnTrial",trial-1)
        user.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //内容为null则保存成功
                    null->listener.onUpdateUserTrialForeverSuccess(position)
                    else->listener.onUpdateUserTrialForeverFailed(e)
                }
            }
        })
    }

    override fun findLastTodoRecord(todoId:String,listener:OnFindLastRecordListener) {
        val query:AVQuery<TodoCardRecordBean> = AVQuery("TodoCardRecord")
        val todo= AVObject.createWithoutData("Todo",todoId)
        // whereEqualTo returns the query itself, so the list holds one query and AVQuery.and
        // combines just that single condition.
        val querySet:ArrayList<AVQuery<TodoCardRecordBean>> = ArrayList()
        querySet.add(query.whereEqualTo("todo",todo))
        AVQuery.and(querySet).findInBackground(object: FindCallback<TodoCardRecordBean>(){
            override fun done(results: MutableList<TodoCardRecordBean>?, e: AVException?) {
                when(e){
                    null->{
                        // The query sets no sort order, so "last" is just the end of the list as
                        // returned. With a single record the one before it is null. An empty list
                        // reports true with both records null.
                        if(!results!!.isEmpty()){
                            // For records returned as [A, B, C] this reports false, C as the
                            // latest and B as the previous one.
                            listener.onFindLastRecordSuccess(false,
                                    results[results.size-1],results.getOrNull(results.size-2))
                        }else{
                            listener.onFindLastRecordSuccess(true,null,null)
                        }
                    }
                    else->listener.onFindLastRecordFailed(e)
                }
            }
        })
    }

    override fun updateTodoWithDeleteRecord(todoBean: TodoBean, recordBean: TodoCardRecordBean, previousRecordBean: TodoCardRecordBean?,listener:OnUpdateTodoAndDeleteRecordListener) {
        recordBean.deleteInBackground(object :DeleteCallback(){
            override fun done(e: AVException?) {
                when(e){
                    null->{
                        //将一位数的月、日补成两位
                        for (i in 1..9){
                            if(previousRecordBean?.month.equals(""+i)){
                                previousRecordBean?.month="0"+i
                            }
                            if(previousRecordBean?.day.equals(""+i)){
                                previousRecordBean?.day="0"+i
                            }
                        }

                        //回退到上一次打卡的天数和时间，没有上一次打卡时清空，和从未打卡的目标一样
                        todoBean.alreadyDay=todoBean.alreadyDay-1
                        todoBean.cardDateNum=previousRecordBean?.cardDate
                        // Joins the parts as year-month-day time, e.g. month "3" and day "7" yield
                        // "Y-03-07 T" for year Y and time T.
                        todoBean.cardDateStr=previousRecordBean?.let { it.year + "-" + it.month + "-" +
                                it.day + " " + it.time }
                        todoBean.saveInBackground(object : SaveCallback(){
                            override fun done(e: AVException?) {
                                when(e){
                                    null->listener.onUpdateTodoAndDeleteRecordSuccess(todoBean)
                                    else->listener.onUpdateTodoAndDeleteRecordFailed(e.toString())
                                }
                            }
                        })
                    }
                    else->listener.onUpdateTodoAndDeleteRecordFailed("删除打卡日迹失败："+e)
                }
            }
        })
    }

    override fun deleteCompleteTodo(id:String,listener:OnDeleteCompleteTodoListener) {
        val todoCompleteBean=TodoCompleteBean()
        todoCompleteBean.objectId=id
        todoCompleteBean.deleteInBackground(object :DeleteCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //返回内容为null时表示删除成功
                    null->listener.onDeleteCompleteTodoSuccess()
                    else->listener.onDeleteCompleteTodoFailed(e)
                }
            }
        })
    }

    override fun setTodoTop(id:String,isTop:Boolean,listener:OnSetTopListener) {
        val todo=AVObject.createWithoutData("Todo",id)
        todo.put("top",isTop)
        todo.saveInBackground(object : SaveCallback(){
            override fun done(e: AVException?) {
                when(e){
                    //内容为null则保存成功
                    null->listener.onSetTopSuccess()
                    else->listener.onSetTopFailed(e.toString())
                }
            }
        })
    }


}
