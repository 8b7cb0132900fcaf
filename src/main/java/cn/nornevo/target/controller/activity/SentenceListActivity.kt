/*
 * Shows a swipe-to-refresh, scrolling list of sentences, either everyone's or only the current
 * user's, fetched page by page through SentenceModelImp. Users can copy entries and delete their
 * own. Every load goes through find(), which picks the request by mode. The model answers through
 * the OnSentenceApiMethodListener callbacks, which append the page to sentenceList, notify the
 * adapter and stop the spinner. The refresh, scroll, menu and delete paths share page, isLoading
 * and sentenceList; each reset clears the list and sets page to 0 before calling find(), and the
 * first load starts from onPrepareOptionsMenu rather than onCreate.
 */
package cn.nornevo.target.controller.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nornevo.target.R
import cn.nornevo.target.adapter.SentenceListRecyclerViewAdapter
import cn.nornevo.target.bean.api.GetSentenceDataListBean
import cn.nornevo.target.bean.api.GetSentenceListBean
import cn.nornevo.target.model.SentenceModelImp
import cn.nornevo.target.model.api.OnSentenceApiMethodListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.StringUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.multimoon.colorful.CAppCompatActivity

/**
 * The activity is its own model listener, so each request passes this and results come back to the
 * callbacks below.
 */
class SentenceListActivity : CAppCompatActivity(), OnSentenceApiMethodListener {

    private lateinit var sentenceListRecyclerViewAdapter: SentenceListRecyclerViewAdapter
    /**
     * The adapter gets this list in initRecyclerView and it is cleared and appended in place, so
     * every change must be followed by notifyDataSetChanged.
     */
    var sentenceList: ArrayList<GetSentenceDataListBean> = ArrayList<GetSentenceDataListBean>()
    val sentenceModelImp: SentenceModelImp = SentenceModelImp()

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var toolbar: Toolbar

    /**
     * Zero-based page index sent with each request; the scroll listener increments it, and
     * refresh, delete and mode change reset it to 0.
     */
    private var page: Int = 0
    /**
     * Page size sent with page on each request, for example page 2 with amount 10 after two
     * scrolls to the bottom.
     */
    private var amount: Int = 10

    /**
     * Chooses between the current user's sentences and all sentences; the menu flips it, and the
     * switch takes effect in onPrepareOptionsMenu.
     */
    private var isOnlyShowUsersSentence: Boolean = false

    /** The mode the list was last loaded in from page 0; null before the first load. */
    private var loadedMode: Boolean? = null

    /**
     * Set while a page is requested, and kept once a page comes back empty, so scrolling asks for
     * no further page until the list is loaded again from page 0.
     */
    private var isLoading: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        if (NavColorPreference.getNavColorMode(this))
            window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sentence_list)

        // Order matters: initToolbar also looks up recyclerView for initRecyclerView, and the
        // adapter built there is used by the refresh listener and onPrepareOptionsMenu.
        initToolbar()
        initSwipeRefreshLayout()
        initRecyclerView()
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.activity_sentence_list_toolbar_title)
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping the toolbar jumps back to the first entry.
                recyclerView.scrollToPosition(0)
            }
        })
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView)
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.theme())
        // The spinner shows at once, before the first load is started from onPrepareOptionsMenu.
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                //下拉刷新时，重置到首页
                sentenceList.clear()
                sentenceListRecyclerViewAdapter.notifyDataSetChanged()
                page = 0
                find()
            }

        })
    }

    private fun find() {
        // Set before the request so scroll events arriving while it runs ask for no further page.
        isLoading = true
        // In user-only mode the user id from LeanCloudFactory is sent, and unlike
        // findSentenceList(true) the spinner is not turned on here.
        if (isOnlyShowUsersSentence)
            sentenceModelImp.postUserSentenceList(LeanCloudFactory.retUserId(), page, amount, this)
        else
            findSentenceList(true)
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        sentenceListRecyclerViewAdapter = SentenceListRecyclerViewAdapter(R.layout.layout_item_sentence, sentenceList)
        sentenceListRecyclerViewAdapter.notifyDataSetChanged()
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.list_anim)
        recyclerView.adapter = sentenceListRecyclerViewAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Once the list cannot scroll further down, the next page is requested and
                // appended, unless a page is still on its way or the last one came back empty.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    // Example: once page 0 has loaded, reaching the bottom requests page 1 with
                    // amount 10, and isLoading then blocks repeats until a callback clears it.
                    page++
                    find()
                }
            }
        })
        sentenceListRecyclerViewAdapter.onItemChildClickListener =
            object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // Kept for the dialog, so a reload while it is open does not change the entry.
                    val sentence = sentenceList[position]
                    // Only entries whose authorId matches the current user get the menu with a
                    // delete option.
                    if (sentence.authorId == LeanCloudFactory.retUserId())
                        AlertDialog.Builder(this@SentenceListActivity)
                            .setItems(R.array.show_sentence_list_2,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface?, which: Int) {
                                        // In the owner's menu item 0 deletes and any other item
                                        // copies the content.
                                        if (which == 0)
                                            // On success the model calls deleteSentenceSuccess,
                                            // which reloads from page 0.
                                            sentenceModelImp.deleteSentence(
                                                sentence.id,
                                                this@SentenceListActivity
                                            )
                                        else {
                                            StringUtils.copyToSystemClipManager(
                                                this@SentenceListActivity, sentence.content
                                            )
                                            ToastUtils.showToast(this@SentenceListActivity, "已复制")
                                        }
                                    }
                                }).show()
                    else
                        AlertDialog.Builder(this@SentenceListActivity)
                            .setItems(R.array.show_sentence_list_1,
                                object : DialogInterface.OnClickListener {
                                    // In the other menu every item copies the content.
                                    override fun onClick(di: DialogInterface?, which: Int) {
                                        StringUtils.copyToSystemClipManager(
                                            this@SentenceListActivity, sentence.content
                                        )
                                        ToastUtils.showToast(this@SentenceListActivity, "已复制")
                                    }
                                }).show()
                }
            }
    }

    private fun findSentenceList(isPageRefresh: Boolean) {
        // isPageRefresh only decides whether the spinner is turned on; the request uses the
        // current page and amount either way.
        if (isPageRefresh)
            swipeRefreshLayout.isRefreshing = true
        sentenceModelImp.getSentenceList(page, amount, this)
    }

    override fun getSentenceListSuccess(getSentenceListBean: GetSentenceListBean) {
        // A page with zero counts ends paging: isLoading stays set, the list is left as it is and
        // only the spinner is stopped.
        if (getSentenceListBean.data.counts == 0) {
            ToastUtils.showToast(this, "已全部加载")
            swipeRefreshLayout.isRefreshing = false
            return
        }
        isLoading = false
        // Pages are appended, so the list grows by one page per successful request until it is
        // reset.
        sentenceList.addAll(getSentenceListBean.data.list)
        sentenceListRecyclerViewAdapter.notifyDataSetChanged()
        swipeRefreshLayout.isRefreshing = false
    }

    override fun getSentenceListFailed(msg: String) {
        // Clearing the flag lets the next scroll to the bottom request again.
        isLoading = false
        ToastUtils.showToast(this, msg)
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu holds the send entry and the mode toggle handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.activity_sentence_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item: MenuItem? = menu?.findItem(R.id.menu_sentence_list_user)
        // The title names the mode the toggle will switch to, not the current one.
        item?.title = if (isOnlyShowUsersSentence) "浏览所有" else "只看我的"
        // When the menu is first prepared, or the mode has changed since the last load, the list is
        // reset and page 0 of the current mode is fetched; this gives both the first load and the
        // reload after a toggle.
        if (loadedMode != isOnlyShowUsersSentence) {
            // Recorded before find() so a later prepare without a toggle does not reload.
            loadedMode = isOnlyShowUsersSentence
            page = 0
            sentenceList.clear()
            sentenceListRecyclerViewAdapter.notifyDataSetChanged()
            find()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the activity.
        if (item.itemId == android.R.id.home)
            finish()
        else if (item.itemId == R.id.menu_sentence_list_send)
            // Opens SentenceActivity from the send entry; the list is not reloaded on return.
            IntentUtils.start(this, SentenceActivity::class.java)
        else if (item.itemId == R.id.menu_sentence_list_user) {
            // Flipping the mode and invalidating the menu makes onPrepareOptionsMenu run again,
            // which renames the item and reloads page 0 of the new mode.
            isOnlyShowUsersSentence = !isOnlyShowUsersSentence
            invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handled like getSentenceListSuccess for the user-only list, except that an empty page shows
     * no toast; isLoading also stays set there.
     */
    override fun postUserSentenceListSuccess(getUserSentenceBean: GetSentenceListBean) {
        if (getUserSentenceBean.data.counts == 0) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        isLoading = false
        sentenceList.addAll(getUserSentenceBean.data.list)
        sentenceListRecyclerViewAdapter.notifyDataSetChanged()
        swipeRefreshLayout.isRefreshing = false
    }

    override fun postUserSentenceListFailed(msg: String) {
        // As with the full list, a failure clears isLoading, shows the message and stops the
        // spinner without changing the list.
        isLoading = false
        ToastUtils.showToast(this, msg)
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * After a delete the list is refetched from page 0 in the current mode, so the removed entry
     * disappears.
     */
    override fun deleteSentenceSuccess() {
        ToastUtils.showToast(this, "成功")
        //重置到首页
        sentenceList.clear()
        sentenceListRecyclerViewAdapter.notifyDataSetChanged()
        page = 0
        find()
    }

    override fun deleteSentenceFailed(msg: String) {
        // A failed delete leaves the list and page as they are.
        ToastUtils.showToast(this, msg)
    }


}
