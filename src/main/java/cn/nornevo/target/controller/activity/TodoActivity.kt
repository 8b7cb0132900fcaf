package cn.nornevo.target.controller.activity

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.config.AppConfig
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnAddUserForgetNumListener
import cn.nornevo.target.model.listener.OnCardTodoListener
import cn.nornevo.target.model.listener.OnDeleteTodoListener
import cn.nornevo.target.model.listener.OnFindLastRecordListener
import cn.nornevo.target.model.listener.OnRecordTodoListener
import cn.nornevo.target.model.listener.OnSaveTodoCompleteListener
import cn.nornevo.target.model.listener.OnSetTopListener
import cn.nornevo.target.model.listener.OnUpdateTodoAndDeleteRecordListener
import cn.nornevo.target.model.listener.OnUpdateTodoListener
import cn.nornevo.target.model.listener.OnUpdateUserCardNumListener
import cn.nornevo.target.model.listener.OnUpdateUserTrialListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.AnimationUtils
import cn.nornevo.target.utils.CalculationUtils
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.InputUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ShareUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.db.controller.TodoWidgetSQLiteController
import cn.nornevo.target.utils.perferences.IsFirstOpenTodoPreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.views.CustomButtonView
import cn.nornevo.target.views.FloatTextProgressBar

import com.amulyakhare.textdrawable.TextDrawable
import com.avos.avoscloud.AVException
import com.liulishuo.magicprogresswidget.MagicProgressCircle

import io.multimoon.colorful.CAppCompatActivity

/**
 * The activity passes itself as the listener to every model call, so one instance receives all
 * callbacks, and the order of each chain is set by which callback issues the next request.
 */
class TodoActivity : CAppCompatActivity(),View.OnClickListener, OnCardTodoListener, OnDeleteTodoListener, OnUpdateTodoListener, OnRecordTodoListener, OnSaveTodoCompleteListener, OnUpdateUserCardNumListener, OnUpdateUserTrialListener, OnFindLastRecordListener, OnUpdateTodoAndDeleteRecordListener, OnSetTopListener, OnAddUserForgetNumListener {
    private val todoModelImp = TodoModelImp()  //todo模型层
    private val userModelImp = UserModelImp()  //用户模型层
    private lateinit var toolbar: Toolbar

    //整个布局
    private lateinit var coordinatorLayout: CoordinatorLayout

    //第一部分目标区域
    private lateinit var detailContentText:TextView //目标主题内容
    private lateinit var detailIncentiveText:TextView //激励语内容
    private lateinit var detailTargetDayImg:ImageView  //目标天数图标
    private lateinit var detailAlreadyDayImg:ImageView  //已达成天数图标
    private lateinit var detailFloatTextProgressBar:FloatTextProgressBar //进度条
    private lateinit var detailCircleProgressBar:MagicProgressCircle  //详情内环形进度条
    private lateinit var detailCircleProgressBarText:TextView  //详情环形进度条内文字

    //第二部分顶部时间区域
    private lateinit var detailCardTopText:TextView  //顶部最新打卡时间
    private lateinit var detailCreateText:TextView  //顶部创建时间

    private lateinit var detailStopDate:TextView  //预计完成打卡时间

    //第三部分打卡区域
    private lateinit var detailCardButton:CustomButtonView  //打卡按钮
    private lateinit var detailCardProgressBar:ProgressBar  //进度条
    private lateinit var detailCardProgressText:ProgressText  //进度条文字
    private lateinit var detailAlreadyDayText:TextView  //已经达成天数文字

    //todo卡片属性变量
    private lateinit var todoId:String
    private lateinit var todoContent:String
    /**
     * Null when the intent has no incentive extra; onUpdateTodoSuccess later stores either the new
     * text or an empty string, never null.
     */
    private var todoIncentive:String? = null
    private var todoTargetDay:Int? = null
    private var todoCardDateStr:String? = null
    private var todoCardDateNum:Int? = null
    private var todoAlreadyDay:Int? = null
    private lateinit var todoCreateDate:String
    private var todoIsTop:Boolean? = null
    /**
     * Read once from the intent; when true and the last punch is older than yesterday, the screen
     * opens straight into a non-cancellable delete dialog.
     */
    private var todoDeleteWhenUnPunched = false
    /**
     * Set only in onSaveTodoCompleteSuccess, just before the delete request, so
     * onDeleteTodoSuccess can tell a finished goal from one that was given up.
     */
    private var todoCompleted = false  //已完成的目标删除时不计入忘记次数

    //以下为编辑dialog中的组件
    private var detailEditTheme: EditText? = null
    private var detailEditMinus: ImageButton? = null
    private var detailEditAdd: ImageButton? = null
    private var detailEditExcitation: EditText? = null
    private var detailEditImage: ImageView? = null

    //标志变量，防止反复点击时反复回调出错
    private var click = false
    private var todoWidgetGetCarded = false

    //Todo组件sql控制器
    private var todoWidgetDbController = TodoWidgetSQLiteController()

    companion object {
        //静态实例，使任何地方都可以访问TodoActivity
        lateinit var instance:TodoActivity
    }

    /**
     * The navigation bar colour is set before super.onCreate, and the layout is set before
     * initViews looks up any view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this))
            window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo)

        instance = this

        //绑定
        initViews()
    }

    /**
     * Order matters: the toolbar must be bound before initToolbar, and the intent values must be
     * read before initDefaultFuckAllViews, which uses them with non-null assertions.
     */
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)

        //初始化toolbar
        initToolbar()
        //绑定所有组件
        initFuckAllViews()
        //获取传递过来的所有对象
        initFuckAllIntentObject()
        //初始化所有组件
        initDefaultFuckAllViews()
    }

    private fun initToolbar() {
        toolbar.title = resources.getString(R.string.activity_todo_toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Keys must match, spelling included, what the launching screen puts. id, content and
     * create_date are asserted non-null and throw when missing, while the Int and Boolean extras
     * fall back to 0 or false.
     */
    private fun initFuckAllIntentObject() {
        todoId = intent.getStringExtra("id")!!
        todoContent = intent.getStringExtra("content")!!
        todoIncentive = intent.getStringExtra("excition")
        todoCreateDate = intent.getStringExtra("create_date")!!
        todoAlreadyDay = intent.getIntExtra("aready_days", 0)
        todoTargetDay = intent.getIntExtra("days", 0)
        todoCardDateStr = intent.getStringExtra("card_new_date")
        todoCardDateNum = intent.getIntExtra("card_date", 0)
        todoIsTop = intent.getBooleanExtra("top", false)
        todoDeleteWhenUnPunched = intent.getBooleanExtra("deleteWhenUnPunched", false)
    }

    private fun initFuckAllViews() {
        coordinatorLayout = findViewById(R.id.coordinator)
        detailContentText = findViewById(R.id.activity_todo_content)
        detailIncentiveText = findViewById(R.id.activity_todo_incentive)
        detailTargetDayImg = findViewById(R.id.activity_todo_target_img)
        detailAlreadyDayImg = findViewById(R.id.activity_todo_already_img)
        detailFloatTextProgressBar = findViewById(R.id.activity_todo_floatProgressBar)
        detailCircleProgressBar = findViewById(R.id.activity_todo_magic_progress)
        detailCardTopText = findViewById(R.id.activity_todo_top)
        detailCreateText = findViewById(R.id.activity_todo_create)
        detailStopDate = findViewById(R.id.activity_todo_stop)
        detailCardButton = findViewById(R.id.activity_todo_card_button)
        detailCardProgressBar = findViewById(R.id.activity_todo_card_progress)
        detailCardProgressText = findViewById(R.id.activity_todo_progressText)
        detailAlreadyDayText = findViewById(R.id.detail_aready_days_text)
        detailCircleProgressBarText = findViewById(R.id.activity_todo_magic_text)
    }

    /**
     * Paints the whole screen from the intent values, then settles three states: whether to offer
     * deletion for a missed day, whether today is already punched, and whether the goal is already
     * complete.
     */
    private fun initDefaultFuckAllViews() {
        detailContentText.text = todoContent  //目标名称
        // One percentage drives the float bar, the animated circle text and the circle itself, so
        // all three show the same value.
        val percentage = CalculationUtils.getTwoNumberPercentage(todoAlreadyDay!!, todoTargetDay!!)  //计算百分比

        detailStopDate.text = resources.getString(R.string.activity_todo_card_stop_date) + DateUtils.plusDateForDayTodoStopDay(todoTargetDay!!, todoAlreadyDay!!)  //预计完成计划
        //判断如果存在激励语则显示
        if (todoIncentive!!.isNotEmpty() && !todoIncentive!!.isBlank()){
            detailIncentiveText.visibility = View.VISIBLE
            detailIncentiveText.text = todoIncentive
        } else
            detailIncentiveText.visibility = View.GONE
        //生成todo目标大小的图标
        val drawabletododay = TextDrawable.builder().buildRound(todoTargetDay.toString(), ThemeUtils.theme())  //目标天数数字
        detailTargetDayImg.setImageDrawable(drawabletododay)

        //剩余天数逻辑，剩余5天的时候显示targetDay-alreadyDay，否则alreadyDays
        if (todoTargetDay!! - todoAlreadyDay!! <= 5){
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_only)
            val drawableRestday = TextDrawable.builder().buildRound((todoTargetDay!! - todoAlreadyDay!!).toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        } else {
            val drawableRestday = TextDrawable.builder().buildRound(todoAlreadyDay.toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        }

        detailFloatTextProgressBar.setTriangleColor(ThemeUtils.theme())  //设置三角颜色
        detailFloatTextProgressBar.setRectColor(ThemeUtils.theme())  //设置矩形颜色
        detailFloatTextProgressBar.setFillColor(ThemeUtils.theme())  //设置填充完成颜色
        detailFloatTextProgressBar.progress = percentage  //设置进度
        // The text animation and setSmoothPercent both animate toward the percentage;
        // getNumberToFloat converts it to the float the circle takes.
        AnimationUtils.startSetTextAnimationWithNumberAndPer(detailCircleProgressBarText, percentage)

        detailCircleProgressBar.setSmoothPercent(CalculationUtils.getNumberToFloat(percentage))

        // A null or empty date both mean no punch is recorded, and in that case the missed-day
        // delete check is skipped.
        if (todoCardDateStr!=null && todoCardDateStr!="") {
            //获取上次打卡日期的显示文字
            val lastCardDate = DateUtils.getTodayDateCompareCardDate(todoCardDateStr!!)

            detailCardTopText.text = Html.fromHtml("上次打卡：<font color=\"" + ThemeUtils.theme() + "\">" + lastCardDate + "</font")

            //如果最近打卡日期早于昨天且开启了未打卡删除，则提示删除
            if (todoCardDateNum!! < DateUtils.plusDateForDay(-1) && todoDeleteWhenUnPunched)
                showDeleteUnPunchedDialog()
        } else
            detailCardTopText.text = Html.fromHtml("上次打卡：<font color=\"" + ThemeUtils.theme() + "\">" + "找不到上次打卡的时间" + "</font>")

        detailCreateText.text = resources.getString(R.string.activity_todo_card_create_date) + todoCreateDate  //创建时间

        //设置组件颜色
        detailCardProgressText.setStartTextColor(ThemeUtils.theme())
        detailCardProgressText.setLineText("/")
        detailCardProgressText.setLineColor(ThemeUtils.theme())
        detailCardProgressText.setEndTextColor(ThemeUtils.theme())
        detailCardProgressText.startSetTextAnimation(todoAlreadyDay!!, todoTargetDay!!)  //打卡进度

        detailCardButton.setButtonBg(ThemeUtils.theme())
        // Dates are compared as Ints from DateUtils. A last punch on or after today's value marks
        // the card as punched, so the first tap offers undo instead of a new punch.
        if (todoCardDateNum!! >= DateUtils.getSysTodayDateInt()) {
            detailCardButton.setButtonText(resources.getString(R.string.activity_todo_card_yes))  //已打卡
            //如果已经打卡则标记卡片状态
            todoWidgetGetCarded = true
            click = true
        } else
            click = false

        // The activity's own onClick handles the card button and both edit targets, dispatching on
        // the view id.
        detailCardButton.setOnClickListener(this)
        //绑定是编辑事件
        detailContentText.setOnClickListener(this)
        detailIncentiveText.setOnClickListener(this)

        //检测目标是否已完成，完成则弹出完成对话框
        initTodoIsComplete()
    }

    /**
     * Tapping the content or the incentive text opens the same edit dialog as the edit menu item.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.activity_todo_content -> {
                detailEditDialog()
            }
            R.id.activity_todo_incentive -> {
                detailEditDialog()
            }
            R.id.activity_todo_card_button -> {
                // click is set at once, so taps during the two-second delay take the undo branch
                // instead of sending a second punch; onCardTodoFailed clears it again.
                if (!click) {
                    click = true
                    AnimationUtils.setShowAnimation(detailCardProgressBar, 1000)  //显示进度条
                    // The button text is cleared while the progress bar shows. The request below
                    // sends the day count from before this punch, and onCardTodoSuccess adds one
                    // locally.
                    detailCardButton.setButtonText("")
                    //延时两秒，等待动画
                    Handler().postDelayed({
                        //传入当前todo的ID  当日天数 当日时间
                        todoModelImp.cardTodo(todoId, todoAlreadyDay!!, DateUtils.getSysTodayDateInt(), DateUtils.getSysTodayDateString(), this@TodoActivity)
                    }, 2000)
                } else {
                    //防止用户出现错误，天数已经到0天之后不给减
                    if (todoAlreadyDay!! -1 <= 0) {
                        // Example: with 1 day reached, 1 - 1 = 0 blocks the undo, so undo is
                        // offered only from 2 reached days upward.
                        ToastUtils.showToast(this, "不能再取消打卡啦")
                        return
                    }
                    //弹窗提示是否取消当前打卡
                    AlertDialog.Builder(this)
                            .setMessage("是否取消本次打卡？")
                            .setPositiveButton("取消本次打卡"
                            ) { _, _ -> todoModelImp.findLastTodoRecord(todoId, this@TodoActivity) }
                            .setNegativeButton("不", null).show()
                }
            }
        }
    }

    /**
     * cacheDays is a local captured by the plus, minus and OK lambdas, so its changes live only in
     * this dialog and are dropped on cancel. The OK handler sends the current cacheDays and, as
     * the last argument, the content from before editing.
     */
    private fun detailEditDialog() {
        var cacheDays = todoTargetDay!!
        val cacheAlreadyDays = todoAlreadyDay!!
        //初始化编辑dialog弹窗
        val editDialog = AlertDialog.Builder(this@TodoActivity)
        //设置自定义dialog界面
        val editView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit_todo, null)
        editDialog.setView(editView)
        editDialog.setNegativeButton(R.string.activity_todo_edit_dialog_no, null)
        // The lambda runs on tap, after detailEditTheme and detailEditExcitation have been
        // assigned below. An empty title only shows a toast; the dialog still closes without a
        // request.
        editDialog.setPositiveButton(R.string.activity_todo_edit_dialog_ok
        ) { _, _ ->
            //判断内容是否为空
            if (detailEditTheme?.text.toString().isEmpty()){
                ToastUtils.showToast(this@TodoActivity, resources.getString(R.string.activity_todo_edit_dialog_null))
            } else {
                //显示进度条
                ProgressUtils.showProgressDialog(this@TodoActivity, resources.getString(R.string.app_loading))
                //调用接口
                todoModelImp.updateTodo(todoId, detailEditTheme?.text.toString(), detailEditExcitation?.text.toString(), cacheDays, todoContent, this@TodoActivity)
            }
        }

        //获取编辑dialog的组件
        detailEditTheme = editView.findViewById(R.id.detail_edit_theme)
        detailEditExcitation = editView.findViewById(R.id.detail_edit_excition)
        detailEditImage = editView.findViewById(R.id.detail_edit_image)
        detailEditAdd = editView.findViewById(R.id.detail_edit_add)
        detailEditMinus = editView.findViewById(R.id.detail_edit_minus)
        //添加默认内容
        detailEditTheme?.setText(todoContent)
        detailEditExcitation?.setText(todoIncentive)
        //默认值
        detailEditImage?.setImageDrawable(TextDrawable.builder().buildRound(""+cacheDays, ThemeUtils.theme()))

        //添加
        detailEditAdd?.setOnClickListener {
            // Increasing has no upper bound.
            cacheDays++
            detailEditImage?.setImageDrawable(TextDrawable.builder().buildRound(""+cacheDays, ThemeUtils.theme()))
        }

        //减少
        detailEditMinus?.setOnClickListener {
            // The target can only go down while it stays above the days reached. Example: reached
            // 5, target 7: 5 < 6, so it becomes 6; then 5 < 5 fails and the minimum toast shows,
            // so the target cannot go below reached + 1. At target 1, 1 - 1 == 0 shows the
            // zero-days toast instead.
            if (cacheAlreadyDays < cacheDays-1 || cacheDays-1 == 0)
                if (cacheDays-1 == 0)
                    ToastUtils.showToast(this@TodoActivity, "不能减到零天咦")
                else
                    cacheDays--
            else
                ToastUtils.showToast(this@TodoActivity, resources.getString(R.string.activity_todo_edit_dialog_min))
            // Redrawn after every tap, refused ones included, so the image always matches
            // cacheDays.
            detailEditImage?.setImageDrawable(TextDrawable.builder().buildRound(""+cacheDays, ThemeUtils.theme()))
        }

        editDialog.show()
    }

    /**
     * Adds one to the local count instead of reloading, redraws everything from it, and starts the
     * user-side chain. Non-paying users first spend a trial through minusUserTrial, whose success
     * calls updateUserCardNum; paying users go straight to updateUserCardNum. Both paths reach
     * onUpdateUserCardNumSuccess.
     */
    override fun onCardTodoSuccess(todayDateString: String, todayDateNum: Int) {
        todoAlreadyDay = todoAlreadyDay!!.plus(1)
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_card_success))
        val percentage = CalculationUtils.getTwoNumberPercentage(todoAlreadyDay!!, todoTargetDay!!)  //计算百分比
        AnimationUtils.setHideAnimation(detailCardProgressBar, 1000) //隐藏进度条
        detailCardButton.setButtonText(resources.getString(R.string.activity_todo_card_yes))

        //剩余天数逻辑
        if (todoTargetDay!! - todoAlreadyDay!! <= 5) {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_only)
            val drawableRestday = TextDrawable.builder().buildRound((todoTargetDay!! - todoAlreadyDay!!).toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        } else {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_days)
            val drawableRestday = TextDrawable.builder().buildRound(todoAlreadyDay!!.toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        }

        detailCardProgressText.startSetTextAnimation(todoAlreadyDay!!, todoTargetDay!!)  //打卡进度
        detailFloatTextProgressBar.progress = percentage
        detailCircleProgressBar.setSmoothPercent(CalculationUtils.getNumberToFloat(percentage))
        AnimationUtils.startSetTextAnimationWithNumberAndPer(detailCircleProgressBarText, percentage)
        // Only the date string from the callback is used, for the last-punch text.
        detailCardTopText.text = Html.fromHtml("上次打卡：<font color=\"" + ThemeUtils.theme() + "\">" + DateUtils.getTodayDateCompareCardDate(todayDateString) + "</font")
        // The button now offers undo for today.
        click = true

        //判断是否是付费用户，如果不是则先扣除试用次数，然后再添加用户打卡次数
        MainFragment.refreshList = true
        if (!LeanCloudFactory.checkIsPayUser()) {
            todoModelImp.minusUserTrial(LeanCloudFactory.retUser(), LeanCloudFactory.retUserOnTrial(), this)
        } else {
            userModelImp.updateUserCardNum(this)
        }
    }

    override fun onCardTodoFailed(errorCode: Int) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_card_failed) + errorCode)
        // Back to "not punched", so the next tap punches again.
        click = false
        AnimationUtils.setHideAnimation(detailCardProgressBar, 1000) //隐藏进度条
        detailCardButton.setButtonText(resources.getString(R.string.activity_todo_card_no))
    }

    override fun onUpdateTodoSuccess(id: String, content: String, incentive: String, targetDays: Int, cacheContent: String) {
        //移除原先桌面小部件卡片
        todoWidgetDbController.removeTodo(this, cacheContent)
        todoContent = content

        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        //更新Mainfragment中的当前卡片数据
        MainFragment.refreshList = true

        detailContentText.text = content  //设置目标主题内容
        // Storing the new target keeps later remaining-day checks, completion checks and widget
        // writes consistent with the edited value.
        todoTargetDay = targetDays

        detailStopDate.text = resources.getString(R.string.activity_todo_card_stop_date) + DateUtils.plusDateForDayTodoStopDay(targetDays, todoAlreadyDay!!)  //预计完成计划

        // A blank or whitespace-only incentive hides the text view and is stored as an empty
        // string.
        if (incentive.isNotEmpty() && !incentive.isBlank()) {
            todoIncentive = incentive
            if (detailIncentiveText.visibility == View.GONE)
                detailIncentiveText.visibility = View.VISIBLE
            detailIncentiveText.text = incentive
        } else {
            todoIncentive = ""
            detailIncentiveText.visibility = View.GONE
        }

        //剩余天数逻辑
        if (targetDays - todoAlreadyDay!! <= 5) {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_only)
            val drawableRestday = TextDrawable.builder().buildRound((targetDays - todoAlreadyDay!!).toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        } else {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_days)
            val drawableRestday = TextDrawable.builder().buildRound(todoAlreadyDay.toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        }

        val drawabletododay = TextDrawable.builder().buildRound(targetDays.toString(), ThemeUtils.theme())  //目标天数数字
        detailTargetDayImg.setImageDrawable(drawabletododay)

        detailFloatTextProgressBar.progress = CalculationUtils.getTwoNumberPercentage(todoAlreadyDay!!, targetDays)  //设置进度
        AnimationUtils.startSetTextAnimationWithNumberAndPer(detailCircleProgressBarText, CalculationUtils.getTwoNumberPercentage(todoAlreadyDay!!, targetDays))
        detailCircleProgressBar.setSmoothPercent(CalculationUtils.getNumberToFloat(CalculationUtils.getTwoNumberPercentage(todoAlreadyDay!!, targetDays)))
        detailCardProgressText.startSetTextAnimation(todoAlreadyDay!!, targetDays)  //更新打卡计数动画
    }

    override fun onUpdateTodoFailed(errorCode: Int) {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_edit_failed) + errorCode)
    }

    override fun onFindLastRecordSuccess(isEmpty: Boolean, recordBean: TodoCardRecordBean?, previousRecordBean: TodoCardRecordBean?) {
        // Reached only from the undo confirmation in onClick.
        if (!isEmpty) {
            //更新todo的天数，并删除上次打卡记录
            val todoBean = TodoBean()
            todoBean.objectId = todoId
            todoBean.alreadyDay = todoAlreadyDay!!
            // When isEmpty is false, recordBean is non-null; previousRecordBean is null when it is
            // the only record. The new day count comes back in onUpdateTodoAndDeleteRecordSuccess.
            todoModelImp.updateTodoWithDeleteRecord(todoBean, recordBean!!, previousRecordBean, this)
        } else
            ToastUtils.showToast(this, "获取上次打卡信息失败：empty array")
    }

    override fun onFindLastRecordFailed(err: AVException) {
        ToastUtils.showToast(this, "获取上次打卡信息失败：" + err)
    }

    override fun onUpdateTodoAndDeleteRecordSuccess(todoBean: TodoBean) {
        MainFragment.refreshList = true
        click = false

        todoAlreadyDay = todoBean.alreadyDay
        //剩余天数逻辑
        if (todoTargetDay!! - todoBean.alreadyDay <= 5) {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_only)
            val drawableRestday = TextDrawable.builder().buildRound((todoTargetDay!! - todoBean.alreadyDay).toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        } else {
            detailAlreadyDayText.text = resources.getString(R.string.activity_todo_card_aready_days)
            val drawableRestday = TextDrawable.builder().buildRound(todoBean.alreadyDay.toString(), ThemeUtils.theme())  //已达成天数大小的数字
            detailAlreadyDayImg.setImageDrawable(drawableRestday)
        }
        detailFloatTextProgressBar.progress = CalculationUtils.getTwoNumberPercentage(todoBean.alreadyDay, todoTargetDay!!)  //设置进度
        AnimationUtils.startSetTextAnimationWithNumberAndPer(detailCircleProgressBarText,CalculationUtils.getTwoNumberPercentage(todoBean.alreadyDay, todoTargetDay!!))
        detailCircleProgressBar.setSmoothPercent(CalculationUtils.getNumberToFloat(CalculationUtils.getTwoNumberPercentage(todoBean.alreadyDay, todoTargetDay!!)))
        detailCardProgressText.startSetTextAnimation(todoBean.alreadyDay, todoTargetDay!!)  //更新打卡计数动画
        //更新顶部上次打卡时间
        detailCardTopText.text = Html.fromHtml("上次打卡：" + "<font color=\"" + ThemeUtils.theme() + "\">" + (todoBean.cardDateStr?.let { DateUtils.getTodayDateCompareCardDate(it) } ?: "找不到上次打卡的时间") + "</font")
        detailCardButton.setButtonText(resources.getString(R.string.activity_todo_card_no))
        // Must be cleared before insertOrUpdateTodoWithWidget so the widget row is written with 0.
        todoWidgetGetCarded = false
        insertOrUpdateTodoWithWidget()
    }

    override fun onUpdateTodoAndDeleteRecordFailed(err: String) {
        ToastUtils.showToast(this, err)
    }

    /**
     * Every deletion passes through here. Giving up raises the forget count; after completion the
     * screen closes without it.
     */
    override fun onDeleteTodoSuccess() {
        //放弃目标时把用户的forget次数加一
        if (todoCompleted) onAddUserForgetNumSuccess() else userModelImp.addUserForgetNum(this)
    }

    /**
     * Final step of every delete path; for a completed goal, onDeleteTodoSuccess calls it
     * directly. It removes the widget row keyed by the current content and closes the screen.
     */
    override fun onAddUserForgetNumSuccess() {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        MainFragment.refreshList = true
        //删除桌面组件的卡片
        todoWidgetDbController.removeTodo(this, todoContent)
        finish()
    }

    /**
     * The goal has already been deleted at this point, yet the screen stays open; the toast
     * reports only the failed count update.
     */
    override fun onAddUserForgetNumFailed(err: String) {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_del_success_and_update_forget_num_failed) + err)
    }

    override fun onDeleteTodoFailed(errorCode: Int) {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_del_failed) + errorCode)
    }

    /**
     * Reached after a record is saved. The fixed text used by the direct-punch path in
     * onUpdateUserCardNumSuccess suppresses the toast and skips closing AddRecordActivity, which
     * that path never opened. Either way the completion check runs, so a punch that reaches the
     * target opens the completion dialog.
     */
    override fun onRecordTodoSuccess(cardContent: String) {
        //如果是没有日迹的直接打卡，则不提示
        if (cardContent != "这一天没有打卡日迹哦") {
            ToastUtils.showToast(this, resources.getString(R.string.activity_todo_record_success))
            //关闭计数页
            AddRecordActivity.instance.finish()
        }
        //检查是否达成目标
        initTodoIsComplete()
    }

    override fun onRecordTodoFailed(errorCode: Int) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_record_failed) + errorCode)
    }

    override fun onSaveTodoCompleteSuccess() {
        //保存成就完成成功后删除todo卡片
        todoCompleted = true
        todoModelImp.deleteTodo(todoId, this)
    }

    override fun onSaveTodoCompleteFailed(error: String) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_complete_failed) + error)
    }

    /**
     * Last link of the punch chain. On first use a notice dialog is shown, and its button runs the
     * same branch as the else part. The widget row is written as punched right away, without
     * waiting for the record to be saved.
     */
    override fun onUpdateUserCardNumSuccess() {
        val isShowQuestion = IsFirstOpenTodoPreference.getIsFirstOpenTodo(this)

        if (isShowQuestion) {
            AlertDialog.Builder(this).setMessage(resources.getString(R.string.activity_todo_show_question))
                    .setPositiveButton("知道啦"){ _, _ ->
                        if (RecordPreference.getIsShowRecord(this@TodoActivity)) { //显示计数页
                            val records = Intent()
                            records.putExtra("id", todoId)
                            records.putExtra("content", todoContent)
                            records.setClass(this@TodoActivity, AddRecordActivity::class.java)
                            startActivity(records, ActivityOptions.makeSceneTransitionAnimation(this@TodoActivity).toBundle())

                        } else { //直接打卡。任务记录为：这一天没有打卡日迹哦
                            val cacheTodo = TodoBean()
                            cacheTodo.objectId = todoId
                            todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent, "这一天没有打卡日迹哦", DateUtils.curDateInt, cacheTodo, LeanCloudFactory.retUser(), this@TodoActivity)
                        }
                    }
                    .setCancelable(false)
                    .show()
            // Cleared right after show rather than on the button tap, so the notice is not shown
            // again even if the screen closes before the tap.
            IsFirstOpenTodoPreference.setIsFirstOpenTodo(this, false)
        } else {
            // With records enabled, AddRecordActivity is opened with the id and content; otherwise
            // a record with the fixed placeholder text is saved at once, and its callback is
            // onRecordTodoSuccess.
            if (RecordPreference.getIsShowRecord(this)) { //显示计数页
                val records = Intent()
                records.putExtra("id", todoId)
                records.putExtra("content", todoContent)
                records.setClass(this, AddRecordActivity::class.java)
                startActivity(records, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())

            } else { //直接打卡。任务记录为：这一天没有打卡日迹哦
                val cacheTodo = TodoBean()
                cacheTodo.objectId = todoId
                todoModelImp.recordTodo(DateUtils.curYear, DateUtils.curMonth, DateUtils.curDay, DateUtils.curTime, todoContent, "这一天没有打卡日迹哦", DateUtils.curDateInt, cacheTodo, LeanCloudFactory.retUser(), this)
            }
        }
        todoWidgetGetCarded = true
        insertOrUpdateTodoWithWidget()
    }

    override fun onUpdateUserCardNumFailed(err: AVException) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_update_user_card) + err)
    }

    /**
     * The trial is spent; this continues to the card-count update, matching the paying-user path
     * in onCardTodoSuccess.
     */
    override fun onUpdateUserTrialSuccess() {
        userModelImp.updateUserCardNum(this)
    }

    override fun onUpdateUserTrialFailed(err: AVException) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_todo_update_user_trial) + err)
    }

    override fun onSetTopSuccess() {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        //更新主界面
        MainFragment.refreshList = true
        onBackPressed()
    }

    override fun onSetTopFailed(err: String) {
        //取消显示进度条
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, "置顶失败："+err)
    }

    /**
     * When the card is already pinned, the pin item's title switches to the unpin text.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_todo_menu, menu)
        //监测是否置顶卡片
        if (todoIsTop!!) {
            val top = menu?.findItem(R.id.menu_detail_top)
            top?.title = "取消置顶"
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handled items still fall through to super, whose return value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> finish()

            R.id.menu_detail_edit -> detailEditDialog()  //编辑详情

            R.id.menu_detail_record -> {
                val recordIntent = Intent()
                recordIntent.putExtra("id", todoId)  //目标ID
                recordIntent.putExtra("content", todoContent)  //目标内容
                recordIntent.putExtra("days", todoTargetDay)  //目标天数
                recordIntent.setClass(this, RecordActivity::class.java)
                RecordActivity.showAllMenu = true
                IntentUtils.startIntent(this, recordIntent)
            }

            R.id.menu_detail_send_widget -> {
                // Widget rows are looked up and removed by the content text, the same key used by
                // onUpdateTodoSuccess and onAddUserForgetNumSuccess; adding writes the current
                // counts and punched flag.
                if (todoWidgetDbController.todoIsAdded(todoContent)) {
                    todoWidgetDbController.removeTodo(this, todoContent)
                    ToastUtils.showToast(this, "已移除")
                } else {
                    insertOrUpdateTodoWithWidget()
                    ToastUtils.showToast(this, "已添加")
                }
            }

            R.id.menu_detail_share -> {
                // Builds the share text from the username, the reached count and
                // AppConfig.APP_URL, with InputUtils spaces between the parts.
                ShareUtils.shareText(this, LeanCloudFactory.retUsername() + " 已经在小目标上完成了" + InputUtils.insertSpace() + todoAlreadyDay + InputUtils.insertSpace() + "次打卡，" + InputUtils.insertSpace() + "你也来试试吧~\n" + AppConfig.APP_URL)
            }

            R.id.menu_detail_give -> {
                //删除提示dialog弹窗
                val delDialog = AlertDialog.Builder(this@TodoActivity)
                //设置删除dialog弹窗内容
                delDialog.setMessage(resources.getString(R.string.activity_todo_del_msg_yes) + "\n\n" + resources.getString(R.string.activity_todo_del_msg_1) + "\n" + resources.getString(R.string.activity_todo_del_msg_2))
                delDialog.setPositiveButton(R.string.activity_todo_del_ok
                ) { _, _ ->
                    //显示进度条
                    ProgressUtils.showProgressDialog(this@TodoActivity, resources.getString(R.string.app_loading))
                    todoModelImp.deleteTodo(todoId, this@TodoActivity)
                }
                delDialog.setNegativeButton(R.string.activity_todo_del_no, null)
                delDialog.show()
            }

            //置顶卡片
            R.id.menu_detail_top -> {
                //显示进度条
                ProgressUtils.showProgressDialog(this, "处理中")
                // Requests the opposite of the current pinned state; onSetTopSuccess then closes
                // the screen.
                if (todoIsTop!!)
                    todoModelImp.setTodoTop(todoId, false, this)
                else
                    todoModelImp.setTodoTop(todoId, true, this)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun insertOrUpdateTodoWithWidget() {
        if (!todoWidgetGetCarded)
            todoWidgetDbController.insertOrUpdateTodo(this, todoContent, todoAlreadyDay!!, todoTargetDay!!, 0)
        else
            todoWidgetDbController.insertOrUpdateTodo(this, todoContent, todoAlreadyDay!!, todoTargetDay!!, 1)
    }

    /**
     * Not cancellable, so the delete button is the only way to dismiss it. Deletion then follows
     * the give-up path and raises the forget count.
     */
    private fun showDeleteUnPunchedDialog() {
        AlertDialog.Builder(this)
                .setMessage("由于昨天未打卡，此目标将会被删除")
                .setCancelable(false)
                .setPositiveButton("删除") { _, _ ->
                    //显示进度条
                    ProgressUtils.showProgressDialog(this@TodoActivity, "处理中")
                    todoModelImp.deleteTodo(todoId, this@TodoActivity)
                }
                .show()
    }

    //判断目标是否完成
    private fun initTodoIsComplete() {
        // Compares the two Int? values for equality, so the dialog opens when a punch brings the
        // count exactly to the target, or on open when the intent counts already match. Example:
        // target 21 with 21 reached opens it; 22 against 21 does not.
        if (todoAlreadyDay == todoTargetDay)
            showTodoCompleteDialog()
    }

    /**
     * Not cancellable. Its button saves the achievement with saveCompleteTodo, whose success
     * deletes the card without a forget count; on a save failure only a toast shows, and the
     * dialog has already closed.
     */
    private fun showTodoCompleteDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.activity_todo_complete_title)
                .setMessage(R.string.activity_todo_complete_content)
                .setPositiveButton(R.string.activity_todo_complete_ok) { _, _ -> todoModelImp.saveCompleteTodo(LeanCloudFactory.retUser(), todoContent, todoId, todoTargetDay!!, todoAlreadyDay!!, this) }
                .setCancelable(false)
                .show()
    }
}
