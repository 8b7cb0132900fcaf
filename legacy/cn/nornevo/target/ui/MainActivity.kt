package cn.nornevo.target.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.didikee.donate.AlipayDonate
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.db.Todo
import cn.nornevo.target.ui.activity.AddActivity
import cn.nornevo.target.ui.activity.DetailActivity
import cn.nornevo.target.ui.activity.SettingActivity
import cn.nornevo.target.util.ActivityManager
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils
import cn.nornevo.target.util.VersionUtil
import cn.nornevo.target.views.FloatTextProgressBar
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.FindCallback
import com.avos.avoscloud.GetCallback
import com.jessewu.library.SuperAdapter
import com.jessewu.library.view.ViewHolder
import java.util.ArrayList

class MainActivity : AppCompatActivity() {


    private var toolbar: Toolbar? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    private val ALIPAY_PAY_CODE = "YOUR_ALIPAY_PAY_CODE"
    private val NOTICE_ID = "5a83f493fe88c200385a2a4e"

    companion object {
        var isRefresh:Boolean = false        //判断是否是被刷新
        /**
         * Assigned only in initRecyclerView, which runs after the first successful query plus the
         * delay. The swipe listener and onResume notify the adapter set on the RecyclerView, so
         * before that first load they skip the notify.
         */
        lateinit var todoAdapter: SuperAdapter<Todo>
        /**
         * Read once when the companion is first initialised. Synchronization overwrites it with
         * the fetched user's objectId before every findData, so the query always uses the fetched
         * value.
         */
        private var USER_ID:String? = AVUser.getCurrentUser().objectId
        /**
         * Milliseconds that setDataForStopMillis waits between a successful query and building the
         * adapter.
         */
        private var STOP_DELAY_MILLIS:Int = 300
        /**
         * Held in the companion, so it outlives any one activity instance. initRecyclerView hands
         * this same list to the adapter, so clearing it and notifying empties the visible rows.
         */
        var todoList:ArrayList<Todo> = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // These three calls only start background work. Their callbacks use swipeRefreshLayout,
        // which initViews assigns further down this same onCreate, so they rely on arriving after
        // onCreate returns.
        checkUpdate()
        showNoticeDialog()
        Synchronization()

        initViews()
        initToolbar()
        initSwipRefresh()

        // mActivityManager is nullable, so registration is skipped silently when it is null.
        ActivityManager.mActivityManager?.addActivity(this)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after the reload starts, so later resumes without a new request do
        // not query again. Before the first load there is no adapter, so the notify does nothing.
        if (isRefresh) {
            swipeRefreshLayout!!.isRefreshing = true
            todoList.clear()
            recyclerView?.adapter?.notifyDataSetChanged()
            Synchronization()
            isRefresh = false
        }
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        //状态栏着色
        StatusBarCompat.compat(this,resources.getColor(R.color.colorPrimaryDark))

        toolbar = findViewById(R.id.toolbar)
        swipeRefreshLayout = findViewById(R.id.swipRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        // The layout manager is set here, ahead of any adapter, so rows can lay out as soon as
        // initRecyclerView attaches one.
        recyclerView?.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 初始化Toolbar
     */
    private fun initToolbar() {
        toolbar?.title = resources.getString(R.string.main_toolbar_title)
        toolbar?.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        toolbar?.setTitleTextColor(Color.WHITE)
        // Making the styled toolbar the action bar is what places the items from
        // onCreateOptionsMenu on it.
        setSupportActionBar(toolbar)
    }

    /**
     * 下拉刷新
     */
    private fun initSwipRefresh() {
        // The spinner starts on because onCreate has already begun Synchronization. findData's
        // callback turns it off, on success or error, and so does a failed user fetch.
        swipeRefreshLayout?.isRefreshing = true
        swipeRefreshLayout?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // The layout turns its own spinner on for a swipe. Emptying and redrawing first keeps
        // stale rows off screen while Synchronization reloads.
        swipeRefreshLayout?.setOnRefreshListener {
            todoList.clear()
            recyclerView?.adapter?.notifyDataSetChanged()
            Synchronization()
        }
    }

    private fun initRecyclerView() {
        // Each successful query creates a brand-new adapter and reattaches it, replaying the
        // layout animation, instead of notifying the previous adapter.
        todoAdapter = object : SuperAdapter<Todo>(R.layout.item_main_todo){

            override fun bindView(viewHolder: ViewHolder, todo: Todo, i: Int) {

                val days = todo.days_2
                val alreadyDays = todo.aready_days_2
                val cardDate = todo.card_date_2!!

                // A card date earlier than today's value from the same helper shows the unchecked
                // label. Otherwise the checked-in label is set, since rows are reused.
                if (cardDate < Utils.getTodayDateInt()){
                    viewHolder.getView<TextView>(R.id.main_todo_card).text = "未打卡"
                }else{
                    viewHolder.getView<TextView>(R.id.main_todo_card).text = "今天已打卡"
                }
                viewHolder.getView<TextView>(R.id.main_todo_content).text = todo.content_2

                // The helper receives the done days first and the target days second.
                viewHolder.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).progress = Utils.getTwoNumberPercentage(alreadyDays!!,days!!)

                viewHolder.getView<ProgressText>(R.id.main_todo_progress).headText = "已坚持"
                viewHolder.getView<ProgressText>(R.id.main_todo_progress).startSetTextAnimationWithNumber(alreadyDays,days)
                viewHolder.getView<ProgressText>(R.id.main_todo_progress).lineText = "/"
                viewHolder.getView<ProgressText>(R.id.main_todo_progress).bottomText = "天"

                viewHolder.getView<CardView>(R.id.item_cardView).setOnClickListener {
                    val intent = Intent(this@MainActivity,DetailActivity::class.java)
                    // The row's fields travel under these exact string keys, with createdAt
                    // formatted by Utils.ConverToString. Changing a key changes what
                    // DetailActivity receives.
                    intent.putExtra("id",todo.objectId)
                    intent.putExtra("content",todo.content_2)
                    intent.putExtra("days",todo.days_2!!)
                    intent.putExtra("aready_days",todo.aready_days_2!!)
                    intent.putExtra("card_date",todo.card_date_2!!)
                    intent.putExtra("create_date",Utils.ConverToString(todo.createdAt))
                    intent.putExtra("card_new_date",todo.card_new_date_2)
                    startActivity(intent)
                }
            }
        }

        // The animation is set before the adapter is attached, so it plays when the new rows first
        // lay out.
        recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(this,R.anim.list_main)

        todoAdapter.setEmptyDataView(R.layout.empty_main_view)
        recyclerView?.adapter = todoAdapter
        todoAdapter.setData(todoList)
    }

    /***
     * 查找数据
     * */
    private fun findData() {
        val obj = AVObject.createWithoutData("avUser", USER_ID)
        val query = AVQuery<Todo>("Todo")
        query.whereEqualTo("avUser",obj)
        query.findInBackground(object: FindCallback<Todo>(){

            // Success replaces the list contents, stops the spinner and schedules the adapter
            // build. Failure stops the spinner and shows app_get_error followed by the numeric
            // error code.
            override fun done(list: MutableList<Todo>, e: AVException?) {
                if(e == null){
                    todoList.clear()
                    todoList.addAll(list)
                    swipeRefreshLayout!!.isRefreshing = false
                    setDataForStopMillis()
                }else{
                    swipeRefreshLayout!!.isRefreshing = false
                    Toast.makeText(this@MainActivity,resources.getString(R.string.app_get_error) + e.code,Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * 延迟300ms再执行初始化函数
     * */
    private fun setDataForStopMillis() {
        // Handler() binds to the looper of the thread running the query callback, and
        // initRecyclerView runs there after the delay.
        Handler().postDelayed({ initRecyclerView() }, STOP_DELAY_MILLIS.toLong())
    }

    /**
     * 数据同步
     * */
    private fun Synchronization() {
        val avUser = AVUser.getCurrentUser()
        // The user record is fetched from the server rather than read from the cached object, so
        // the trial fields are current. findData runs only after this fetch succeeds.
        avUser.fetchInBackground(object: GetCallback<AVObject>(){

            override fun done(avObject: AVObject?, e: AVException?) {

                if (e == null) {
                    val onTrial = avObject?.getInt("OnTrial")
                    val isPayUser = avObject?.getInt("isPayUser")
                    USER_ID = avObject?.objectId
                    findData()
                    // The dialog or toast applies only when isPayUser is 0. For example, OnTrial 0
                    // opens the blocking dialog, and OnTrial 5 shows a toast with 5 remaining
                    // days. Any other isPayUser value, or a missing record, shows nothing.
                    if (isPayUser != null && isPayUser == 0) {
                        if (onTrial != null && onTrial == 0) {
                            showOnTrialDialog()
                        } else {
                            Toast.makeText(this@MainActivity,"试用天还有" + Utils.insertASpace() + onTrial + Utils.insertASpace() + "天\n\n" + Utils.insertASpace() + "打一次卡即少一天哦",Toast.LENGTH_SHORT).show()
                        }
                    }
                }else{
                    // Without a successful fetch findData never runs, so the spinner has to be
                    // stopped here.
                    swipeRefreshLayout!!.isRefreshing = false
                    Toast.makeText(this@MainActivity,e.toString(),Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * 试用天数弹窗
     * */
    private fun showOnTrialDialog() {
        // Because the dialog is not cancelable, it closes only through the positive button, which
        // finishes the activity. The layout's own button starts payment but leaves the dialog
        // open.
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.pay_dialog,null)
        val btn: Button = view.findViewById(R.id.btn)
        btn.setOnClickListener {
            payUserWithAlipay(ALIPAY_PAY_CODE)
        }
        builder.setView(view)
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(R.string.app_on_trial_exit)){ _: DialogInterface?, _: Int ->
            finish()
        }
        builder.show()
    }

    /**
     * 跳转至支付宝捐赠页面
     * */
    private fun payUserWithAlipay(payAlipayCode: String) {
        val hasInstalledAlipayClient = AlipayDonate.hasInstalledAlipayClient(this)
        // Without the Alipay client installed, the tap does nothing and shows no message.
        if (hasInstalledAlipayClient){
            Toast.makeText(this,resources.getString(R.string.setting_card_1_pay_toast),Toast.LENGTH_SHORT).show()
            AlipayDonate.startAlipayClient(this, payAlipayCode)
        }
    }

    /**
     * 检查更新
     * */
    private fun checkUpdate() {
        val update: AVObject = AVObject.createWithoutData("Update", "5a82be5e0b616000382d4181")
        // The error is ignored, and a null object skips the check. "ver" must parse as an integer,
        // because toInt throws on anything else.
        update.fetchInBackground(object : GetCallback<AVObject>(){

            override fun done(obj: AVObject?, e: AVException?) {
                if (obj != null) {
                    val currentVersionId = VersionUtil.getVersionCode(this@MainActivity)
                    val newVersionId = obj.getString("ver").toInt()

                    // For example, local version code 3 and remote "4" show the dialog, while
                    // equal or lower remote values do nothing.
                    if (currentVersionId < newVersionId) {
                        val title = obj.getString("title")
                        val content = obj.getString("content")
                        val downloadUrl = obj.getString("url")
                        showNewVersionDialog(title, content, downloadUrl)
                    }
                }
            }

        })
    }

    /**
     * 显示新版本弹窗
     * */
    private fun showNewVersionDialog(title: String?, content: String?, downloadUrl: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton("前往更新",{ _: DialogInterface?, _: Int ->
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(downloadUrl)
                    startActivity(intent)
                })
                .setNegativeButton("取消",null)
                .show()
    }

    /**
     * 通知弹窗
     * */
    private fun showNoticeDialog() {
        val notice = AVObject.createWithoutData("Notice", NOTICE_ID)
        // This runs on every onCreate, so the notice appears each time the activity is created and
        // the fetch succeeds.
        notice.fetchInBackground(object : GetCallback<AVObject>(){

            override fun done(obj: AVObject?, e: AVException?) {
                if (e == null){
                    val dialog = AlertDialog.Builder(this@MainActivity)
                    dialog.setTitle(obj?.getString("title"))
                    dialog.setMessage(obj?.getString("content"))
                    // The empty listener means the button only dismisses the dialog.
                    dialog.setPositiveButton("关闭") { _: DialogInterface?, _: Int ->
                    }
                    dialog.create().show()
                }else{
                    Toast.makeText(this@MainActivity,e.toString(),Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * 监听按钮
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.add -> {
                startActivity(Intent(this,AddActivity::class.java))
            }
            R.id.setting -> {
                startActivity(Intent(this,SettingActivity::class.java))
            }
            R.id.about -> {
                about()
            }
        }
        // Returning true for every id, including ones not matched above, marks all menu selections
        // as handled here.
        return true
    }

    /**
     * Opens a fixed web page through whichever app handles ACTION_VIEW for that URI.
     */
    private fun about() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("http://homepage.example")
        startActivity(intent)
    }


}
