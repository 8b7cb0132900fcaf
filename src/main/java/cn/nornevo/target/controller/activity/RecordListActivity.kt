package cn.nornevo.target.controller.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nornevo.target.R
import cn.nornevo.target.adapter.RecordListRecyclerViewAdapter
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.model.RecordModelImp
import cn.nornevo.target.model.listener.OnFindAllRecordListListener
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference
import io.multimoon.colorful.CAppCompatActivity

class RecordListActivity: CAppCompatActivity(), SwipeRefreshLayout.OnRefreshListener, OnFindAllRecordListListener{

    private lateinit var toolbar : Toolbar
    private lateinit var todoId : String
    private lateinit var todoContent : String
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Handed to the adapter when it is built, and refilled in place on each load rather than
     * replaced.
     */
    private val recordList = ArrayList<TodoCardRecordBean>()
    private var recordListRecyclerViewAdapter = RecordListRecyclerViewAdapter(R.layout.layout_item_record_list, recordList)
    /**
     * Delay in milliseconds, used both for binding the list after a load and for attaching the
     * footer on first setup.
     */
    private val stopDelayMillis = 300
    private val recordModelImp = RecordModelImp()
    /**
     * Set to false after the first initRecyclerView call, so the layout manager, empty view and
     * footer are configured only once.
     */
    private var isFirstInitRecyclerView = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour follows the stored preference and is set before
        // super.onCreate.
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_list)

        initAllObject()
        initViews()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)

        initToolbar()
        initSwipeRefreshLayout()
        findAllRecordList()
    }

    private fun initToolbar() {
        toolbar.title = resources.getString(R.string.activity_record_list_toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { this.finish() }
    }

    private fun initAllObject() {
        // Both extras are required; if either is missing, the non-null assertion throws and the
        // activity fails to start.
        todoId = intent.getStringExtra("id")!!
        todoContent = intent.getStringExtra("content")!!
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.theme())
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    @SuppressLint("InflateParams")
    private fun initRecyclerView() {
        if (isFirstInitRecyclerView) {
            recyclerView.layoutManager = LinearLayoutManager(this)

            recordListRecyclerViewAdapter.notifyDataSetChanged()
            recordListRecyclerViewAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_list_record_empty, null))
            val footerView = LayoutInflater.from(this).inflate(R.layout.layout_list_record_footer, null)

            Handler().postDelayed({
                recordListRecyclerViewAdapter.addFooterView(footerView)
            }, stopDelayMillis.toLong())
            isFirstInitRecyclerView = false
        }

        // The animation is reloaded and the adapter reassigned on every call, so the entry
        // animation plays again after each load or refresh.
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.list_anim)
        recyclerView.adapter = recordListRecyclerViewAdapter
    }

    private fun findAllRecordList() {
        swipeRefreshLayout.isRefreshing = true
        // Results come back through onFindAllRecordListSuccess or onFindAllRecordListFailed on
        // this activity.
        recordModelImp.findAllRecordList(todoId, 200, this)
    }

    override fun onFindAllRecordListSuccess(list: MutableList<TodoCardRecordBean>) {
        // An empty result still calls initRecyclerView, so the empty view is set up. recordList is
        // left as it was, which is empty on first load and after onRefresh.
        if (list.isEmpty()) {
            ToastUtils.showToast(this, resources.getString(R.string.activity_record_list_find_empty))
            initRecyclerView()
            swipeRefreshLayout.isRefreshing = false
        } else {
            // Reversing changes the caller's list, so [a, b, c] becomes [c, b, a] before
            // filtering. Entries whose cardContent equals the fixed placeholder text are then
            // dropped, so a result made only of placeholders leaves recordList empty.
            list.reverse()
            recordList.clear()
            val keptIndices = list.indices.filter { list[it].cardContent != "这一天没有打卡日迹哦" }
            keptIndices.forEach { recordList.add(list[it]) }
            Handler().postDelayed({
                initRecyclerView()
            }, stopDelayMillis.toLong())
            // The spinner stops at once, while the rows appear only after the 300 ms delay.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onFindAllRecordListFailed(errorCode: Int) {
        ToastUtils.showToast(this, resources.getString(R.string.activity_record_list_find_error) + errorCode.toString())
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onRefresh() {
        // Clearing first removes the old rows while the new request is running.
        recordList.clear()
        recordListRecyclerViewAdapter.notifyDataSetChanged()
        findAllRecordList()
    }

}
