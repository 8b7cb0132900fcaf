package cn.nornevo.target.controller.activity

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.bean.TodoCompleteBean
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.model.TodoModelImp
import cn.nornevo.target.model.listener.OnDeleteCompleteTodoListener
import cn.nornevo.target.model.listener.OnFindAllTodoCompleteListener
import cn.nornevo.target.model.listener.OnSaveTodoListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import com.avos.avoscloud.AVException
import com.jessewu.library.SuperAdapter
import com.jessewu.library.view.ViewHolder

import io.multimoon.colorful.CAppCompatActivity

/**
 * Class TodoCompleteActivity
 * 完成的目标
 */
class TodoCompleteActivity : CAppCompatActivity(), OnFindAllTodoCompleteListener, OnDeleteCompleteTodoListener, OnSaveTodoListener {

    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var toolbar: Toolbar? = null

    val todoModelImp = TodoModelImp()

    private var deleteCompleteId = ""

    private lateinit var completeBeanAdapter: SuperAdapter<TodoCompleteBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        // When this preference returns true the navigation bar is forced white, and this is done
        // before super.onCreate runs.
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo_complete)

        // Views are looked up before findData runs, because the query callbacks touch
        // swipeRefreshLayout and completeList.
        init()
        initToolbar()
        initRefreshLayout()

        findData()
    }

    /**
     * 初始化
     */
    private fun init() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 初始化 Toolbar
     */
    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.title = resources.getString(R.string.activity_complete_toolbar_title)
        toolbar?.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener(View.OnClickListener { finish() })
    }

    /**
     * 初始化下拉刷新
     */
    private fun initRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        // The spinner starts on so the first query shows progress; only the two find callbacks
        // turn it off.
        swipeRefreshLayout?.isRefreshing = true
        swipeRefreshLayout?.setColorSchemeColors(ThemeUtils.theme())
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Empty the shared list and redraw before reloading, so the old rows are gone
                // while the query is running. Before the first load the list has no adapter yet.
                completeList.clear()
                recyclerView?.adapter?.notifyDataSetChanged()
                findData()
            }
        })
    }

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclerView() {
        // This runs after every successful query, so the adapter is replaced each time and the
        // lateinit field is unset until the first success.
        completeBeanAdapter = object : SuperAdapter<TodoCompleteBean>(R.layout.layout_item_todo_complete) {
            override fun bindView(holder: ViewHolder, bean: TodoCompleteBean, position: Int) {
                holder.getView<TextView>(R.id.setting_complete_title).text = bean.title
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setLineText("/")
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setHeadText("目标天数")
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setStartText(bean.alreadyDay)
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setEndText(bean.targetDay)
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setStartTextColor(ThemeUtils.theme())
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setLineColor(ThemeUtils.theme())
                holder.getView<ProgressText>(R.id.setting_complete_tex_progress).setEndTextColor(ThemeUtils.theme())
                holder.getView<CardView>(R.id.item_cardView).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Item position decides the action: 0 opens the records screen, 1 re-adds
                        // the goal, 2 asks before deleting.
                        AlertDialog.Builder(this@TodoCompleteActivity).setItems(R.array.show_complete) { dialog, which ->
                            if (which == 0) {
                                if (bean.title.isNotEmpty() && bean.todoId != null) {
                                    val intent = Intent()
                                    intent.putExtra("id", bean.todoId)
                                    intent.putExtra("content", bean.title)
                                    intent.setClass(this@TodoCompleteActivity, RecordActivity::class.java)
                                    // The static flag on RecordActivity is set before the launch,
                                    // so the screen being started reads this value.
                                    RecordActivity.showAllMenu = false
                                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this@TodoCompleteActivity).toBundle())
                                } else {
                                    ToastUtils.showToast(this@TodoCompleteActivity, "获取 id 失败\n或者是 2.5.3 版本前完成的目标")
                                }
                            } else if (which == 1) {
                                saveTodoForCompleteTodo(bean)
                            } else if (which == 2) {
                                AlertDialog.Builder(this@TodoCompleteActivity)
                                    .setMessage("删除已完成的 \"" + bean.title + "\" ？")
                                    .setPositiveButton("删除") { dialog, which ->
                                        todoModelImp.deleteCompleteTodo(bean.objectId, this@TodoCompleteActivity)
                                    }
                                    .setNegativeButton("不", null)
                                    .show()
                            }
                        }.show()
                    }

                })
            }

        }

        recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.list_anim)
        completeBeanAdapter.setEmptyDataView(R.layout.layout_list_complete_empty)
        recyclerView?.adapter = completeBeanAdapter
        // The adapter holds the shared list object itself, so later clear and addAll calls change
        // the rows it shows.
        completeBeanAdapter.data = completeList
    }

    /**
     * 查询数据
     */
    private fun findData() {
        // Queries the completed goals of the current user; the answer comes back through
        // onFindAllCompleteTodoSuccess or onFindAllCompleteTodoFailed.
        todoModelImp.findAllCompleteTodo(LeanCloudFactory.retUserId(), this)
    }

    /**
     * 删除已完成目标成功
     */
    override fun onDeleteCompleteTodoSuccess() {
        // After any successful delete, whether from the dialog or from the re-add chain, the whole
        // list is reloaded with the spinner showing.
        swipeRefreshLayout?.isRefreshing = true
        findData()
    }

    /**
     * 删除已完成目标失败
     */
    override fun onDeleteCompleteTodoFailed(err: AVException) {
        // A failed delete only shows the error; the list and spinner are left as they were.
        ToastUtils.showToast(this, "删除失败：${err}")
    }

    /**
     * 查询已完成目标成功
     */
    override fun onFindAllCompleteTodoSuccess(list: List<TodoCompleteBean>) {
        swipeRefreshLayout?.isRefreshing = false
        // Contents are replaced in place rather than reassigning the list, keeping the same object
        // the adapter already holds.
        completeList.clear()
        completeList.addAll(list)
        setDataForStopMillis()
    }

    /**
     * 查询已完成目标失败
     */
    override fun onFindAllCompleteTodoFailed(errorCode: Int) {
        // On failure the list keeps its previous contents and no new adapter is built.
        swipeRefreshLayout?.isRefreshing = false
        ToastUtils.showToast(this, resources.getString(R.string.activity_complete_failed)+errorCode)
    }

    companion object {
        /**
         * Delay in milliseconds before the adapter is rebuilt after data arrives.
         */
        const val STOP_DELAY_MILLIS = 300
        /**
         * This list is shared by every instance of this activity and outlives it.
         */
        var completeList = ArrayList<TodoCompleteBean>()
    }

    /**
     * 延时加载数据
     */
    private fun setDataForStopMillis() {
        // A Handler built with no arguments uses the looper of the calling thread, and
        // initRecyclerView runs 300 ms later on that thread.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                initRecyclerView()
            }
        }, STOP_DELAY_MILLIS.toLong())
    }

    /**
     * 将已完成目标重新添加为目标，目标天数加十天
     */
    fun saveTodoForCompleteTodo(todoCompleteBean: TodoCompleteBean) {
        // The progress dialog stays up until onSaveTodoSuccess or onSaveTodoFailed dismisses it.
        ProgressUtils.showProgressDialog(this, "处理中，目标天数默认加十天")

        // Stored so onSaveTodoSuccess knows which completed record to delete once the new goal is
        // saved; only the latest re-add is kept.
        deleteCompleteId = todoCompleteBean.objectId

        val todoBean = TodoBean()
        todoBean.content = todoCompleteBean.title
        todoBean.incentive = ""
        todoBean.alreadyDay = todoCompleteBean.alreadyDay
        // The day count carries over and the target grows by ten: a goal completed at 30 of 30
        // comes back with alreadyDay 30 and targetDay 40.
        todoBean.targetDay = todoCompleteBean.targetDay + 10
        todoBean.user = LeanCloudFactory.retUser()
        todoModelImp.addTodo(todoBean, this)
    }

    /**
     * 保存成功
     */
    override fun onSaveTodoSuccess() {
        // An empty id skips the delete and shows an error toast instead.
        if (deleteCompleteId!="") {
            todoModelImp.deleteCompleteTodo(deleteCompleteId, this)
        } else {
            ToastUtils.showToast(this, "删除已完成的目标失败：id = null")
        }

        // The toast, the flag and the dialog dismissal happen right away, without waiting for the
        // delete started above.
        ToastUtils.showToast(this, "添加成功，目标天数默认加十天")
        MainFragment.refreshList = true

        ProgressUtils.dismissProgressDialog()
    }

    /**
     * 保存失败
     */
    override fun onSaveTodoFailed(errorCode: Int) {
        // Because the delete runs only in onSaveTodoSuccess, a failed save leaves the completed
        // record in place.
        ToastUtils.showToast(this, "失败：$errorCode")
        ProgressUtils.dismissProgressDialog()
    }
}
