/*
 * Shows a signed-in user's usage statistics: days since the account was created, check-in count,
 * completed goals and forgotten goals. On create, the day and check-in numbers are read straight
 * from LeanCloudFactory. Two asynchronous queries are then started, and their listener callbacks
 * on this activity fill the completed and forgotten counters. The toolbar menu either shares a
 * text summary or opens a dialog that clears one of two user counters, and a successful clear
 * reruns the same load path. completeSize carries the completed-goal count from its callback to
 * the share text.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoCompleteBean
import cn.nornevo.target.config.AppConfig
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnCleanUserLimitListener
import cn.nornevo.target.model.listener.OnFindAllTodoCompleteListener
import cn.nornevo.target.model.listener.OnFindUserForgetTodoListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.AnimationUtils
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ShareUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.enums.DeleteUserLimitTypesEnum
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

//统计界面

class StatisticsActivity : CAppCompatActivity(), OnFindAllTodoCompleteListener, OnFindUserForgetTodoListener, OnCleanUserLimitListener {

    /**
     * Nullable because it is only assigned in initToolbar, after the layout is set.
     */
    private var toolbar: Toolbar? = null

    private lateinit var tvDays: TextView                           //使用天数
    private lateinit var tvCardDays: TextView                       //打卡次数
    private lateinit var tvTodo: TextView                           //完成目标
    private lateinit var tvForgetTodo: TextView                     //忘记目标次数
    private lateinit var authorNameTextView: TextView               //用户名
    private lateinit var authorDestructionTextView: TextView        //用户描述

    /**
     * Stays 0 until onFindAllCompleteTodoSuccess runs, so sharing before that query returns
     * reports zero completed goals.
     */
    private var completeSize: Int = 0                               //获取已完成数量

    //实现TodoModel
    private val todoModelImp = TodoModelImp()
    private val userModelImp = UserModelImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour is changed before super.onCreate and before the layout is set.
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        initToolbar()
        // initText must run before findCompleteData, because findCompleteData writes to
        // tvCardDays, a lateinit field that throws if read before it is assigned.
        initText()

        //获取完成的数据
        findCompleteData()

        val linearLayout = findViewById<LinearLayout>(R.id.linearLayout)

        //使用轮廓视图而不是View，其使用视图宽度和高度作为边界
        linearLayout.outlineProvider = object : ViewOutlineProvider() {
            // Besides supplying the shape, each call also sets the view's elevation and a white
            // background.
            override fun getOutline(view: View, outline: Outline) {
                view.elevation = 50f
                //背景色为白色
                view.setBackgroundColor(Color.WHITE)

                // Rounded rectangle with a 5px corner radius over the full view bounds; with
                // clipToOutline set below, children are clipped to these corners.
                outline.setRoundRect(0, 0, view.width, view.height, 5f)
            }
        }
        linearLayout.clipToOutline = true
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.title = getString(R.string.activity_statistics_toolbar_title)
        toolbar?.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    //初始化TextView
    private fun initText() {
        tvDays = findViewById(R.id.tv_days)
        tvCardDays = findViewById(R.id.tv_card)
        tvTodo = findViewById(R.id.tv_todo)
        tvForgetTodo = findViewById(R.id.tv_forget_todo)

        //跟随主题色变化
        tvDays.setTextColor(ThemeUtils.theme())
        tvCardDays.setTextColor(ThemeUtils.theme())
        tvTodo.setTextColor(ThemeUtils.theme())
        tvForgetTodo.setTextColor(ThemeUtils.theme())

        //初始化用户名控件
        authorNameTextView = findViewById(R.id.authorNameTextView)
        authorDestructionTextView = findViewById(R.id.authorDestructionTextView)

        //设置TextView显示
        setTextDays(tvDays)
        setTextCard(tvCardDays)

        authorNameTextView.text = LeanCloudFactory.retUsername()
        if (LeanCloudFactory.checkIsPayUser()) {
            // The count is days from account creation to today plus one, so an account created
            // today reads 1 and one created yesterday reads 2.
            authorDestructionTextView.text = Html.fromHtml("尊敬的会员，我们已经相遇 <font color=\"" + ThemeUtils.theme() + "\"" + ">" + (DateUtils.getAVUserCreateTimeToTodayTime(LeanCloudFactory.retUser()) + 1) + "</font>" + " 天")
        } else {
            //点击跳转到付费界面
            authorDestructionTextView.setOnClickListener { IntentUtils.start(this, PermanentEditionActivity::class.java) }
        }
    }

    //使用天数
    private fun setTextDays(textView: TextView) {
        // Same plus-one rule as the member greeting.
        textView.text = (DateUtils.getAVUserCreateTimeToTodayTime(LeanCloudFactory.retUser()) + 1).toString()
        // The day count is computed a second time with the same plus-one rule as the text above.
        AnimationUtils.startSetTextAnimationWithNumber(textView, DateUtils.getAVUserCreateTimeToTodayTime(LeanCloudFactory.retUser()) + 1)
    }

    //打卡次数
    private fun setTextCard(textView: TextView) {
        // The check-in count comes from LeanCloudFactory, not from a query, so it is available at
        // once.
        textView.text = LeanCloudFactory.retUserCardNum().toString()
        AnimationUtils.startSetTextAnimationWithNumber(textView, LeanCloudFactory.retUserCardNum())
    }

    private fun findCompleteData() {
        // Re-reads the check-in count, so the display refreshes after a clear; on first create
        // this repeats what initText already set.
        setTextCard(tvCardDays)
        // Results arrive in onFindAllCompleteTodoSuccess or onFindAllCompleteTodoFailed on this
        // activity.
        todoModelImp.findAllCompleteTodo(LeanCloudFactory.retUserId(), this)
        // Results arrive in onFindUserForgetTodoSuccess or onFindUserForgetTodoFailed.
        userModelImp.findForgetTodoNum(this)
    }

    //获取已完成数
    override fun onFindAllCompleteTodoSuccess(list: List<TodoCompleteBean>) {
        // An empty list sets both the field and the view to 0.
        completeSize = list.size
        tvTodo.text = list.size.toString()
        AnimationUtils.startSetTextAnimationWithNumber(tvTodo, list.size)
    }

    override fun onFindAllCompleteTodoFailed(errorCode: Int) {
        // The error code is appended directly after the localized failure text.
        ToastUtils.showToast(this, resources.getString(R.string.activity_statistics_find_failed) + errorCode)
    }

    //忘记目标
    override fun onFindUserForgetTodoSuccess(num: Int) {
        tvForgetTodo.text = num.toString()
        AnimationUtils.startSetTextAnimationWithNumber(tvForgetTodo, num)
    }

    override fun onFindUserForgetTodoFailed(err: String) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_statistics_find_failed) + err)
    }

    //toolbar Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_statistics_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_activity_statistics_share) {
            // For example, a user created yesterday with 12 check-ins and completeSize 3 gets "… 2
            // 天了，打卡 12 次，完成目标 3 次 …" followed by a newline and AppConfig.APP_URL.
            val content = (LeanCloudFactory.retUsername() + " 来到小目标已经 " + (DateUtils.getAVUserCreateTimeToTodayTime(LeanCloudFactory.retUser()) + 1)
                    + " 天了，打卡 " + LeanCloudFactory.retUserCardNum() + " 次，完成目标 " + completeSize + " 次，你也来试试把~\n" + AppConfig.APP_URL)
            ShareUtils.shareText(this, content)
        } else if (item.itemId == R.id.menu_activity_statistics_clean) {
            // Only the two known item ids are handled; every item still falls through to the
            // superclass call below.
            showCleanDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    //清空数据提示
    private fun showCleanDialog() {
        // Item index 0 clears CARD_NUM and any other index clears FORGET_TODO_NUM, so the order of
        // the string array must match.
        val dialog = AlertDialog.Builder(this)
                .setItems(R.array.show_select_clear_user_limit_dialog) { _, i ->
                    if (i == 0) {
                        userModelImp.cleanUserLimit(DeleteUserLimitTypesEnum.CARD_NUM, this)
                    } else {
                        userModelImp.cleanUserLimit(DeleteUserLimitTypesEnum.FORGET_TODO_NUM, this)
                    }
                }
        dialog.show()
    }

    override fun onCleanUserLimitSuccess() {
        // Reloads the check-in, completed and forgotten counts whichever counter was cleared.
        findCompleteData()
    }

    override fun onCleanUserLimitFailed(err: String) {
        // On failure only a toast is shown, and the displayed numbers stay as they were.
        ToastUtils.showToast(this, "清空数据失败：$err")
    }
}
