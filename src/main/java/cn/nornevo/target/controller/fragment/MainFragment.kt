package cn.nornevo.target.controller.fragment

import android.app.Fragment
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.nornevo.target.R
import cn.nornevo.target.adapter.TodoRecyclerViewAdapter
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.api.GetSentenceBean
import cn.nornevo.target.common.Common
import cn.nornevo.target.controller.MainActivity
import cn.nornevo.target.controller.activity.AddRecordActivity
import cn.nornevo.target.controller.activity.PermanentEditionActivity
import cn.nornevo.target.controller.activity.RecordActivity
import cn.nornevo.target.controller.activity.TodoActivity
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.model.SentenceModelImp
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.api.OnSentenceApiMethodListener
import cn.nornevo.target.model.listener.OnAddUserForgetNumListener
import cn.nornevo.target.model.listener.OnCardForeverTodoListener
import cn.nornevo.target.model.listener.OnDeleteForeverTodoListener
import cn.nornevo.target.model.listener.OnDeleteTodoListener
import cn.nornevo.target.model.listener.OnFindAllTodoListener
import cn.nornevo.target.model.listener.OnRecordTodoListener
import cn.nornevo.target.model.listener.OnSaveTodoForeverCompleteListener
import cn.nornevo.target.model.listener.OnSetTopListener
import cn.nornevo.target.model.listener.OnUpdateForeverTodoListener
import cn.nornevo.target.model.listener.OnUpdateForeverUserCardNumListener
import cn.nornevo.target.model.listener.OnUpdateUserTrialForeverListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.ProcessUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ShareUtils
import cn.nornevo.target.utils.StringUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.db.controller.TodoWidgetSQLiteController
import cn.nornevo.target.utils.perferences.ListDateDescPreference
import cn.nornevo.target.utils.perferences.NoticePreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.utils.perferences.SentenceShowModePreference
import cn.nornevo.target.config.AppConfig

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.GetCallback
import com.google.android.material.snackbar.Snackbar

import java.text.ParseException

/**
 * Passes itself as the listener to every model call it makes, so the success and failure callbacks
 * of all flows land in the methods below. The lateinit views are only usable after onCreateView
 * has run initViews.
 */
class MainFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnFindAllTodoListener, OnDeleteTodoListener,
        OnCardForeverTodoListener, OnUpdateForeverUserCardNumListener, OnRecordTodoListener, OnUpdateUserTrialForeverListener,
        OnUpdateForeverTodoListener, OnSaveTodoForeverCompleteListener, OnDeleteForeverTodoListener, OnSetTopListener,
        OnAddUserForgetNumListener, OnSentenceApiMethodListener {
    companion object {
        /**
         * Read and cleared in onResume: when true, the list is emptied and reloaded from the
         * server. Nothing in this class sets it to true.
         */
        var refreshList = false
        /**
         * Delay in milliseconds between a refresh request and the start of the reload in
         * onRefresh.
         */
        const val STOP_DELAY_MILLIS = 300

        /**
         * Points to the most recently created fragment, set in onCreate; reading it before any
         * onCreate throws because it is lateinit.
         */
        lateinit var instance: MainFragment
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Assigned each time the change dialog is built, before that dialog is shown, and read only by
     * that dialog's buttons.
     */
    private lateinit var editTodoTheme: EditText
    private lateinit var editTodoIncentive: EditText
    /**
     * Set only by the delete item of the more menu, so that onAddUserForgetNumSuccess calls
     * ProcessUtils.run() once for that path and then clears it.
     */
    private var isForeverTodoDel = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var todoAdapter: TodoRecyclerViewAdapter
    /**
     * Backing list of the adapter. It is only cleared and refilled, never reassigned, so every
     * adapter built by initRecyclerView reads the same list.
     */
    private var todoList: ArrayList<TodoBean> = ArrayList()
    private var todoListBackup: ArrayList<TodoBean> = ArrayList()
    private var userModelImp: UserModelImp = UserModelImp()
    private var todoModelImp: TodoModelImp = TodoModelImp()
    private var sentenceModelImp: SentenceModelImp = SentenceModelImp()
    /**
     * True until the first sentence request, so at most one sentence is fetched per fragment
     * instance.
     */
    private var showSentence = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_main, container, false)
        // The nullable inflater result is unwrapped with !!, so a failed inflate throws here
        // rather than leaving the lateinit views unset.
        initViews(view!!)
        return view
    }

    override fun onResume() {
        super.onResume()
        if (refreshList) {
            swipeRefreshLayout.isRefreshing = true
            // The list is emptied and the adapter notified before the reload, so stale rows vanish
            // while the spinner runs.
            todoList.clear()
            todoAdapter.notifyDataSetChanged()
            todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
            refreshList = false
        }
    }

    private fun initViews(view: View) {
        coordinatorLayout = view.findViewById(R.id.coordinator)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        initRecyclerView()
        initSwipeRefreshLayout()
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.theme())
        swipeRefreshLayout.setOnRefreshListener(this)
        // Calling onRefresh directly starts the first load as soon as the view exists, without
        // waiting for a user pull.
        onRefresh()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        todoAdapter = TodoRecyclerViewAdapter(R.layout.layout_item_todo, todoList)
        todoAdapter.notifyDataSetChanged()
        todoAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_list_empty, null))
        val animation = AnimationUtils.loadLayoutAnimation(activity, R.anim.list_anim)
        recyclerView.layoutAnimation = animation
        recyclerView.adapter = todoAdapter
        todoAdapter.setOnItemChildClickListener { _, _, i ->
            val intent = Intent()
            if (todoList[i].todoType == 0) {
                intent.putExtra("id", todoList[i].objectId)
                intent.putExtra("content", todoList[i].content)
                intent.putExtra("excition", todoList[i].incentive)
                intent.putExtra("aready_days", todoList[i].alreadyDay)
                intent.putExtra("days", todoList[i].targetDay)
                intent.putExtra("card_new_date", todoList[i].cardDateStr)
                intent.putExtra("card_date", todoList[i].cardDateNum)
                intent.putExtra("deleteWhenUnPunched", todoList[i].deleteWhenUnPunched)
                intent.putExtra("create_date", DateUtils.retDateToString(todoList[i].createdAt))
                // The top value is cast to Boolean, so each loaded bean must carry a boolean top
                // field.
                intent.putExtra("top", todoList[i].get("top") as Boolean)
                intent.setClass(activity, TodoActivity::class.java)
                IntentUtils.startIntent(activity, intent)

            } else if (todoList[i].todoType == 1) {
                // As in TodoActivity, a goal never punched yet (no last card date) is not checked.
                if (todoList[i].deleteWhenUnPunched && todoList[i].cardDateStr != null) {
                    // Numeric dates compare by value. A last punch earlier than yesterday means
                    // yesterday was missed, so only the forced delete dialog is offered and no
                    // punch is sent.
                    if (todoList[i].cardDateNum!! < DateUtils.plusDateForDay(-1)) {
                        showDeleteUnPunchedDialog(todoList[i].objectId)
                        return@setOnItemChildClickListener
                    }
                }
                // A last punch before today means today is still open. The punch is sent with the
                // current alreadyDay and the row position, which comes back in
                // onCardForeverTodoSuccess. Otherwise today is already punched and the card dialog
                // opens in its already-punched form.
                if (todoList[i].cardDateNum!! < DateUtils.getSysTodayDateInt()) {
                    todoModelImp.cardForeverTodo(todoList[i].objectId, i,
                            todoList[i].alreadyDay, DateUtils.getSysTodayDateInt(),
                            DateUtils.getSysTodayDateString(), this)
                } else {
                    showCardDialog(false, todoList[i])
                }
            }
        }
        // A long press on a row of any type offers giving up the goal; returning true consumes the
        // press.
        todoAdapter.setOnItemChildLongClickListener { _, _, i ->
            showDeleteDialog(todoList[i].objectId, todoList[i].content!!)
            true
        }
    }

    override fun onCardForeverTodoSuccess(position: Int) {
        // The bean is captured before the reload below replaces the list, so it still holds the
        // count sent with the punch.
        val todoBean = todoList[position]
        todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
        ProgressUtils.showProgressDialog(activity, "处理中")
        Handler().postDelayed({
            ProgressUtils.dismissProgressDialog()
            // The reloaded list holds every goal whatever the filter, so the punched goal is found
            // again by its id.
            val index = todoList.indexOfFirst { it.objectId == todoBean.objectId }
            if (!LeanCloudFactory.checkIsPayUser()) {
                todoModelImp.minusUserForeverTrial(LeanCloudFactory.retUser(), LeanCloudFactory.retUserOnTrial(),
                        index, this)
            } else {
                userModelImp.updateForeverUserCardNum(todoList[index], this)
            }
            showCardDialog(true, todoList[index])
        }, 1000)
        // The widget store is written at once from the captured bean, so the new count is derived.
        // A goal punched 6 times before is stored with 7 in both count arguments.
        WidgetProvider.todoWidgetSQLiteController.insertOrUpdateTodo(activity, todoBean.content!!,
                todoBean.alreadyDay + 1, todoBean.alreadyDay + 1, 1)
    }

    override fun onCardForeverTodoFailed(err: String) {
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_card_failed)}$err")
    }

    /**
     * The position is the index looked up by id after the reload. The trial path continues to the
     * same card count update that paying users reach directly.
     */
    override fun onUpdateUserTrialForeverSuccess(position: Int) {
        userModelImp.updateForeverUserCardNum(todoList[position], this)
    }

    override fun onUpdateUserTrialForeverFailed(err: AVException) {
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_user_trial_failed)}$err")
    }

    override fun onUpdateForeverUserCardNumSuccess(todoBean: TodoBean) {
        // This is the last step of the punch chain. When the record preference is on, the user
        // writes the day's note in AddRecordActivity. Otherwise a record with a fixed placeholder
        // note is saved for the current date and time, and it ends in onRecordTodoSuccess.
        if (RecordPreference.getIsShowRecord(activity)) {
            AddRecordActivity.type = false
            val intent = Intent()
            intent.putExtra("id", todoBean.objectId)
            intent.putExtra("content", todoBean.content)
            intent.setClass(activity, AddRecordActivity::class.java)
            IntentUtils.startIntent(activity, intent)
        } else {
            val curYear = DateUtils.curYear
            val curMonth = DateUtils.curMonth
            val curDay = DateUtils.curDay
            val curTime = DateUtils.curTime
            val cardContent = "这一天没有打卡日迹哦"
            todoModelImp.recordTodo(curYear, curMonth, curDay, curTime, todoBean.content!!, cardContent,
                    DateUtils.curDateInt, todoBean, LeanCloudFactory.retUser(), this)
        }
    }

    override fun onUpdateForeverUserCardNumFailed(err: AVException) {
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_card_num_failed)}$err")
    }

    override fun onRecordTodoSuccess(cardContent: String) {
        // The placeholder note marks a record saved without AddRecordActivity. Only records
        // written on that screen show the toast and close it through its static instance.
        if (cardContent != "这一天没有打卡日迹哦") {
            ToastUtils.showToast(activity, resources.getString(R.string.fragment_main_record_success))
            AddRecordActivity.instance.finish()
        }
    }

    override fun onRecordTodoFailed(errorCode: Int) {
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_record_failed)}$errorCode")
    }

    /**
     * justCarded is true right after a successful punch and false when today is already punched.
     */
    private fun showCardDialog(justCarded: Boolean, todoBean: TodoBean) {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_card_todo, null)
        builder.setView(view)
        val content = view.findViewById<TextView>(R.id.content)
        val incentive = view.findViewById<TextView>(R.id.incentive)
        val cardText = view.findViewById<TextView>(R.id.cardText)
        val topText = view.findViewById<TextView>(R.id.top)
        val createText = view.findViewById<TextView>(R.id.create)
        val cardTextButton = view.findViewById<Button>(R.id.card_text)
        val cardMoreButton = view.findViewById<Button>(R.id.card_more)
        // Each view lookup may return null and is used through ?., so a layout lacking a view just
        // leaves that part of the dialog out.
        cardTextButton?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("id", todoBean.objectId)
            intent.putExtra("content", todoBean.content)
            intent.setClass(activity, RecordActivity::class.java)
            // The static flag is set to true just before launch so the records screen can read it
            // when it opens.
            RecordActivity.showAllMenu = true
            IntentUtils.startIntent(activity, intent)
        }
        cardMoreButton?.setOnClickListener {
            if (content != null) {
                if (incentive != null) {
                    // The incentive view is both the anchor of the popup and the text view that
                    // the edit flow updates after a save.
                    showMoreDialog(incentive, content, incentive, todoBean)
                } else {
                    ToastUtils.showToast(activity, "null")
                }
            } else {
                ToastUtils.showToast(activity, "null")
            }
        }
        content?.text = todoBean.content
        // A blank incentive hides its line. The edit flow later tests this visibility to decide
        // whether to prefill the incentive field.
        if (todoBean.incentive != "" && todoBean.incentive!!.isNotEmpty()) {
            incentive?.text = todoBean.incentive
        } else {
            incentive?.visibility = View.GONE
        }
        if (justCarded) {
            cardText?.text = Html.fromHtml("打卡成功，共打卡 <font color=\"${ThemeUtils.theme()}\">${todoBean.alreadyDay}" +
                    "</font> 天")
        } else {
            cardText?.text = Html.fromHtml("今天已打卡，共打卡 <font color=\"${ThemeUtils.theme()}\">${todoBean.alreadyDay}" +
                    "</font> 天")
        }
        // cardDateStr is unwrapped with !!, and DateUtils turns the last punch date into text
        // relative to today.
        topText?.text = Html.fromHtml("上次打卡：<font color=\"${ThemeUtils.theme()}\">${
            DateUtils.getTodayDateCompareCardDate(todoBean.cardDateStr!!)
        }</font>")
        createText?.text = "创建日期：${DateUtils.retDateToString(todoBean.createdAt)}"
        // The shown dialog is kept in ProcessUtils.dialog; showClassical stores its own dialog in
        // the same field.
        ProcessUtils.dialog = builder.show()
    }

    private fun showMoreDialog(view: View, contentTextView: TextView,
                               incentiveTextView: TextView, todoBean: TodoBean) {
        // The popup is anchored to the view passed in. When the goal is already pinned, the top
        // item is retitled, so the same item toggles the pin either way.
        val menu = PopupMenu(activity, view)
        menu.menuInflater.inflate(R.menu.activity_forever_todo_menu, menu.menu)
        if (todoBean.get("top") as Boolean) {
            val item = menu.menu.findItem(R.id.fragment_main_forever_todo_top)
            item.title = "取消置顶"
        }
        menu.show()
        menu.setOnMenuItemClickListener { item ->
            // The card dialog's title holds the goal's name, also after an edit in this dialog.
            val todoContent = contentTextView.text.toString()
            when (item.itemId) {
                R.id.fragment_main_forever_todo_share -> {
                    // The share text uses the count held by the bean that the card dialog was
                    // opened with, not a reloaded one.
                    ShareUtils.shareText(MainActivity.instance,
                            LeanCloudFactory.retUsername() + " 已经在小目标上完成了" +
                                    InputUtils.insertSpace() + todoBean.alreadyDay +
                                    InputUtils.insertSpace() + "次打卡，" +
                                    InputUtils.insertSpace() + "你也来试试吧~\n" +
                                    AppConfig.APP_URL)
                }
                R.id.fragment_main_forever_todo_give -> {
                    // Completing saves the goal as complete with its current name and count.
                    // onSaveTodoForeverCompleteSuccess then deletes the recurring goal with empty
                    // content.
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(R.string.fragment_main_forever_give)
                            .setPositiveButton(R.string.fragment_main_forever_give_ok,
                                    DialogInterface.OnClickListener { _, _ ->
                                        ProgressUtils.showProgressDialog(activity,
                                                resources.getString(R.string.app_loading))
                                        val user = LeanCloudFactory.retUser()
                                        todoModelImp.saveCompleteForeverTodo(user, todoContent,
                                                todoBean.objectId, todoBean.alreadyDay,
                                                todoBean.alreadyDay, this)
                                    })
                            .setNegativeButton(R.string.fragment_main_forever_give_no, null)
                            .show()
                }
                R.id.fragment_main_forever_todo_change -> {
                    val builder = AlertDialog.Builder(activity)
                    // The edit fields are bound at the end of this branch, before show(). The
                    // button listeners read editTodoTheme and editTodoIncentive only when tapped,
                    // so they always see this dialog's fields.
                    val view = LayoutInflater.from(activity)
                            .inflate(R.layout.layout_dialog_card_change, null)
                    builder.setView(view)
                    builder.setPositiveButton(R.string.fragment_main_forever_change_ok,
                            DialogInterface.OnClickListener { _, _ ->
                                if (editTodoTheme.text.toString().isEmpty()) {
                                    InputUtils.hideSoftWare(editTodoTheme, activity)
                                    ToastUtils.showToast(activity,
                                            resources.getString(R.string.fragment_main_forever_change_empty))
                                } else {
                                    ProgressUtils.showProgressDialog(activity,
                                            resources.getString(R.string.app_loading))
                                    val content = editTodoTheme.text.toString()
                                    val incentive = editTodoIncentive.text.toString()
                                    // The card dialog's text views travel with the request, so
                                    // onUpdateForeverTodoSuccess can write the saved values into
                                    // them.
                                    todoModelImp.updateForeverTodo(todoBean.objectId, content,
                                            incentive, contentTextView, incentiveTextView,
                                            todoBean.alreadyDay, this)
                                    InputUtils.hideSoftWare(editTodoTheme, activity)
                                }
                            })
                    builder.setNegativeButton(R.string.fragment_main_forever_change_no,
                            DialogInterface.OnClickListener { _, _ ->
                                InputUtils.hideSoftWare(editTodoTheme, activity)
                            })
                    editTodoTheme = view.findViewById<EditText>(R.id.forever_edit_theme)!!
                    editTodoIncentive = view.findViewById<EditText>(R.id.forever_edit_excition)!!
                    editTodoTheme.setText(todoContent)
                    // The incentive field is prefilled only when the card dialog shows an
                    // incentive; a hidden incentive leaves the field empty.
                    if (incentiveTextView.visibility == View.VISIBLE) {
                        editTodoIncentive.setText(incentiveTextView.text)
                    }
                    builder.show()
                }
                R.id.fragment_main_forever_todo_del -> {
                    val builder = AlertDialog.Builder(activity)
                    val message = (resources.getString(R.string.activity_todo_del_msg_yes) + "\n\n"
                            + resources.getString(R.string.activity_todo_del_msg_1) + "\n"
                            + resources.getString(R.string.activity_todo_del_msg_2))
                    builder.setMessage(message)
                            .setPositiveButton(R.string.activity_todo_del_ok,
                                    DialogInterface.OnClickListener { _, _ ->
                                        ProgressUtils.showProgressDialog(activity,
                                                resources.getString(R.string.app_loading))
                                        // The flag is raised before the request. Passing the goal
                                        // name makes onDeleteForeverTodoSuccess remove the widget
                                        // row and raise the forget count.
                                        isForeverTodoDel = true
                                        todoModelImp.deleteForeverTodo(todoBean.objectId,
                                                todoContent, this)
                                    })
                            .setNegativeButton(R.string.activity_todo_del_no, null).show()
                }
                R.id.fragment_main_forever_todo_top -> {
                    // The new pin state is the opposite of the current one. onSetTopSuccess then
                    // reloads so the list order follows it.
                    if (todoBean.get("top") as Boolean) {
                        todoModelImp.setTodoTop(todoBean.objectId, false, this)
                    } else {
                        todoModelImp.setTodoTop(todoBean.objectId, true, this)
                    }
                }
                R.id.fragment_main_forever_todo_widget -> {
                    // Widget rows are keyed by the goal name shown in the card dialog. An existing
                    // row is removed; otherwise one is added with the current count.
                    if (WidgetProvider.todoWidgetSQLiteController.todoIsAdded(todoContent)) {
                        WidgetProvider.todoWidgetSQLiteController.
                                removeTodo(activity, todoContent)
                        ToastUtils.showToast(activity, "已移除")
                    } else {
                        WidgetProvider.todoWidgetSQLiteController
                                .insertOrUpdateTodo(activity, todoContent,
                                        todoBean.alreadyDay, todoBean.alreadyDay, 1)
                        ToastUtils.showToast(activity, "已添加")
                    }
                }
            }
            true
        }
    }

    override fun onRefresh() {
        // This runs for the user's pull and once from initSwipeRefreshLayout. The reload starts
        // STOP_DELAY_MILLIS later on the current thread's looper.
        Handler().postDelayed({
            todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
        }, STOP_DELAY_MILLIS.toLong())
    }

    private fun showDeleteDialog(id: String, title: String) {
        AlertDialog.Builder(activity)
                .setMessage("放弃 “$title” ？")
                .setPositiveButton(R.string.activity_todo_del_ok,
                        DialogInterface.OnClickListener { _, _ ->
                            ProgressUtils.showProgressDialog(activity, "处理中")
                            // Works for both goal types. The widget row is removed by name before
                            // the server delete, then onDeleteTodoSuccess raises the forget count
                            // and the chain ends in a reload.
                            TodoWidgetSQLiteController().removeTodo(activity, title)
                            todoModelImp.deleteTodo(id, this)
                        })
                .setNegativeButton(R.string.activity_todo_del_no, null)
                .show()
    }

    /**
     * Replaces the list with the server result, orders it, saves the backup and rebuilds the
     * adapter. It then refreshes the user on a new thread to check the trial and maybe fetch a
     * sentence.
     */
    override fun findAllTodoSuccess(findTodoBeanList: List<TodoBean>) {
        swipeRefreshLayout.isRefreshing = false
        todoList.clear()
        todoAdapter.notifyDataSetChanged()
        todoList.addAll(findTodoBeanList)
        // With newest-first set, the list is sorted by creation time, newest first, and pins are
        // not applied. Otherwise the server order is kept and each pinned item is moved to the
        // front. For [A, B*, C*] the pass gives [B, A, C] at i = 1, then [C, B, A] at i = 2, so
        // later pinned items end up first.
        for (i in todoList.indices) {
            if (ListDateDescPreference.getListDateDesc(activity)) {
                todoList.sortWith(Comparator { a, b ->
                    var isBig = false
                    try {
                        isBig = (a.createdAt.time > b.createdAt.time)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    if (isBig) -1
                    else 1
                })
            } else {
                if (todoList[i].get("top") == true) {
                    todoList.add(0, todoList[i])
                    // Inserting at 0 shifts the moved item's old slot to i + 1, which holds the
                    // copy removed here; items after i keep their indices.
                    todoList.removeAt(i + 1)
                }
            }
        }
        // The backup is taken after ordering, so the filters in showClassical keep this order.
        todoListBackup.clear()
        todoListBackup.addAll(todoList)
        initRecyclerView()
        Thread(Runnable {
            // The user object is fetched again before its payment and trial fields are read.
            LeanCloudFactory.retUser().fetchInBackground(object : GetCallback<AVObject>() {
                override fun done(`object`: AVObject?, e: AVException?) {
                    if (e == null) {
                        // LeanCloud 中的 isPayUser 和 OnTrial 为 int 类型
                        val isPayUser = `object`?.get("isPayUser") as Int
                        val onTrial = `object`!!.get("OnTrial") as Int
                        // Any value other than 1 counts as not paying and leads to the trial
                        // check.
                        if (isPayUser != 1) {
                            checkUserIsTrial(onTrial)
                        }
                        // The sentence is fetched only while the notice preference is on, and at
                        // most once per instance because of showSentence.
                        if (NoticePreference.getIsShowNotice(activity)) {
                            if (showSentence) {
                                sentenceModelImp.getSentence(this@MainFragment)
                                showSentence = false
                            }
                        }
                    }
                }
            })
        }).start()
    }

    override fun findAllTodoFailed(error: String) {
        swipeRefreshLayout.isRefreshing = false
        // The check covers a load that finishes after the fragment has left its activity; the
        // spinner is stopped in either case.
        if (activity != null) {
            ToastUtils.showToast(activity, error)
        }
    }

    override fun onDeleteTodoSuccess() {
        // Both the long-press give-up and the forced delete of a missed goal end here, raising the
        // user's forget count before the reload.
        userModelImp.addUserForgetNum(this)
    }

    override fun onDeleteTodoFailed(errorCode: Int) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_delete_failed)}$errorCode")
    }

    /**
     * Empty content means the delete came from the completion path: the widget row is left in
     * place and the forget count is not raised.
     */
    override fun onDeleteForeverTodoSuccess(content: String) {
        if (content.isNotEmpty()) {
            WidgetProvider.todoWidgetSQLiteController.removeTodo(activity, content)
            userModelImp.addUserForgetNum(this)
        } else onAddUserForgetNumSuccess()
    }

    override fun onDeleteForeverTodoFailed(err: AVException) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_delete_failed)}$err")
    }

    override fun onAddUserForgetNumSuccess() {
        // This is the common end of the delete chains: it closes the progress dialog and reloads.
        // Only the menu delete path also calls ProcessUtils.run().
        ProgressUtils.dismissProgressDialog()
        swipeRefreshLayout.isRefreshing = true
        todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
        if (isForeverTodoDel) {
            ProcessUtils.run()
            isForeverTodoDel = false
        }
    }

    override fun onAddUserForgetNumFailed(err: String) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity,
                "${resources.getString(R.string.fragment_main_delete_success_and_update_user_card_num_failed)}$err")
    }

    override fun onSaveTodoForeverCompleteSuccess(todoId: String) {
        // Empty content sends onDeleteForeverTodoSuccess straight to onAddUserForgetNumSuccess.
        // ProcessUtils.run() is called here without waiting for that delete.
        todoModelImp.deleteForeverTodo(todoId, "", this)
        ProcessUtils.run()
    }

    override fun onSaveTodoForeverCompleteFailed(err: AVException) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_forever_give_failed)}$err")
    }

    override fun onUpdateForeverTodoSuccess(content: String,
                                            incentive: String,
                                            contentTextView: TextView,
                                            incentiveTextView: TextView,
                                            day: Int) {
        // The day argument is the count sent with the request. It is used to recreate the widget
        // row under the new name.
        ProgressUtils.dismissProgressDialog()
        // The card dialog still shows the old name: its widget row, if any, is replaced by the new one.
        val onWidget = WidgetProvider.todoWidgetSQLiteController.todoIsAdded(contentTextView.text.toString())
        WidgetProvider.todoWidgetSQLiteController.removeTodo(activity, contentTextView.text.toString())
        contentTextView.text = content
        // An empty new incentive hides its line, so a later edit will not prefill the incentive
        // field.
        if (incentive != "" && incentive.isNotEmpty()) {
            if (incentiveTextView.visibility == View.GONE) {
                incentiveTextView.visibility = View.VISIBLE
            }
            incentiveTextView.text = incentive
        } else {
            incentiveTextView.visibility = View.GONE
        }
        // 更新天数插件数据库
        if (onWidget) WidgetProvider.todoWidgetSQLiteController.insertOrUpdateTodo(activity, content, day, day, 1)
        // The reload brings the list rows in line with the renamed goal.
        todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
    }

    override fun onUpdateForeverTodoFailed(err: AVException) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity, "${resources.getString(R.string.fragment_main_forever_change_failed)}$err")
    }

    override fun getSentenceSuccess(getSentenceBean: GetSentenceBean) {
        // Mode 1 shows the sentence in a dialog with a copy button, titled with the author unless
        // the sentence is anonymous. Any other mode shows a snackbar, and only paying users get
        // it.
        when (SentenceShowModePreference.getSentenceShowMode(activity)) {
            1 -> {
                val builder = AlertDialog.Builder(activity)
                if (!getSentenceBean.data.isAnonymous) {
                    builder.setTitle(getSentenceBean.data.author)
                }
                builder.setMessage(getSentenceBean.data.content)
                builder.setNegativeButton(R.string.fragment_main_find_notice_dialog_copy, DialogInterface.OnClickListener { _, _ ->
                    StringUtils.copyToSystemClipManager(MainActivity.instance, getSentenceBean.data.content)
                    ToastUtils.showToast(activity, "已复制")
                })
                builder.show()
            }
            else -> {
                if (!LeanCloudFactory.checkIsPayUser()) return
                val snackbar = Snackbar.make(coordinatorLayout,
                        getSentenceBean.data.content, Snackbar.LENGTH_LONG)
                snackbar.view.setBackgroundColor(ThemeUtils.theme())
                snackbar.setActionTextColor(Color.WHITE)
                snackbar.setAction("复制") {
                    StringUtils.copyToSystemClipManager(MainActivity.instance, getSentenceBean.data.content)
                    ToastUtils.showToast(activity, "已复制")
                }
                snackbar.show()
            }
        }
    }

    override fun getSentenceFailed(msg: String) {
        ToastUtils.showToast(activity, msg)
    }

    override fun onSetTopSuccess() {
        // The reload lets the list pick up the new pin order.
        ProcessUtils.run()
        todoModelImp.findAllTodo(LeanCloudFactory.retUserId(), this)
    }

    override fun onSetTopFailed(err: String) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(activity, "置顶失败：$err")
    }

    /**
     * Called from findAllTodoSuccess only for non-paying users. A positive count shows the
     * remaining trial days, for example 3 for trial = 3. Zero or below opens
     * PermanentEditionActivity instead of the snackbar.
     */
    fun checkUserIsTrial(trial: Int) {
        when {
            trial > 0 -> {
                val snackbar = Snackbar.make(coordinatorLayout,
                        "试用天还有 $trial 天，打一次卡即少一天哦", Snackbar.LENGTH_SHORT)
                snackbar.view.setBackgroundColor(ThemeUtils.theme())
                snackbar.setActionTextColor(Color.WHITE)
                snackbar.setAction("知道啦") {
                    snackbar.dismiss()
                }
                snackbar.show()
            }
            trial <= 0 -> {
                IntentUtils.start(activity, PermanentEditionActivity::class.java)
            }
        }
    }

    private fun showDeleteUnPunchedDialog(todoId: String) {
        // The dialog cannot be cancelled, so delete is the only way out. It then follows the
        // long-press give-up chain, but without removing the widget row.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("由于昨天未打卡，此目标将会被删除")
                .setCancelable(false)
                .setPositiveButton("删除") { _, _ ->
                    ProgressUtils.showProgressDialog(activity, "处理中")
                    todoModelImp.deleteTodo(todoId, this)
                }.show()
    }

    fun showClassical() {
        val builder = AlertDialog.Builder(activity)
        builder.setSingleChoiceItems(R.array.show_fragment_classical,
                Common.selectedTodoClassification) { _, i ->
            todoList.clear()
            todoList.addAll(todoListBackup)
            when (i) {
                0 -> {
                    val list = ArrayList<Int>()
                    for ((index, value) in todoList.withIndex()) {
                        // For rows of types [0, 1, 0, 1], the indices collected are 1 and 3.
                        if (value.todoType == 1) {
                            list.add(index)
                        }
                    }
                    if (list.isNotEmpty()) {
                        // 从后往前移除，避免下标错位
                        list.asReversed().forEach {
                            todoList.remove(todoList[it])
                        }
                    }
                }
                1 -> {
                    todoList.clear()
                    todoListBackup.forEach {
                        if (it.todoType == 1) {
                            todoList.add(it)
                        }
                    }
                }
                2 -> {
                    // 这里什么也不用做，上面就已经处理好啦！
                }
            }
            initRecyclerView()
            // Only the three known options are stored in Common.selectedTodoClassification, which
            // preselects the choice next time; ProcessUtils.run() follows 100 ms later.
            if (i < 3) {
                Common.selectedTodoClassification = i
                Handler().postDelayed({ ProcessUtils.run() }, 100)
            }
        }
        ProcessUtils.dialog = builder.show()
    }
}
