/*
 * Lists the current user's Complete records from the backend, with pull-to-refresh, a share action
 * that sends the loaded count, and a clear-all action. onCreate builds the views and starts
 * findData, which queries Complete by the user pointer. It copies the results into the shared
 * completeList, stores the count in COMPLETE_SIZE and, after a short delay, rebuilds the adapter
 * through initRecyclerView. Refresh empties the list first and then queries again. Clear-all asks
 * for confirmation, deletes every matching record, then reruns the query. The list, adapter and
 * counts live in the companion object, so they outlive any single instance of the screen.
 */
package cn.nornevo.target.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.db.Complete
import cn.nornevo.target.util.StatusBarCompat
import cn.nornevo.target.util.Utils

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.DeleteCallback
import com.avos.avoscloud.FindCallback
import com.jessewu.library.SuperAdapter
import com.jessewu.library.view.ViewHolder

class CompleteActivity : AppCompatActivity() {


    companion object {
        /**
         * lateinit: the shown code reads it only inside initRecyclerView after assigning it; any
         * read before that assignment throws UninitializedPropertyAccessException.
         */
        lateinit var completeAdapter: SuperAdapter<Complete>
        /**
         * Read at each use from the user signed in at that moment.
         */
        val USER_ID: String
            get() = AVUser.getCurrentUser().objectId
        /**
         * Record count from the last successful query, used as the number in the share text; it is
         * 0 until a load succeeds.
         */
        var COMPLETE_SIZE = 0
        var COMPLETE_DAYS_SIZE = 1
        /**
         * findData clears and refills this same instance rather than assigning a new list.
         */
        var completeList: ArrayList<Complete> = ArrayList()
        // delay before the loaded list is shown
        private var STOP_DELAY_MILLIS = 300
    }

    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    private var swipRefreshLayout: SwipeRefreshLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        init()
        initToolbar()
        initSwipRefreshLayout()
        findData()
    }

    private fun init() {
        StatusBarCompat.compat(this,resources.getColor(R.color.colorPrimaryDark))
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this)

    }

    private fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = resources.getString(R.string.complete_title)
        toolbar?.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initSwipRefreshLayout() {
        swipRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipRefreshLayout)
        // Starts in the refreshing state because onCreate launches findData right after this call;
        // both branches of the query callback stop it.
        swipRefreshLayout?.isRefreshing = true
        swipRefreshLayout?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        swipRefreshLayout?.setOnRefreshListener {
            // Clearing first makes the old rows disappear during the reload; before the first
            // successful load the adapter is null and the safe call skips the notify.
            completeList.clear()
            recyclerView?.adapter?.notifyDataSetChanged()
            findData()
        }
    }


    private fun initRecyclerView() {
        // A new adapter is built on each successful load; each row shows the title and a progress
        // text of done / total, e.g. 3 / 7.
        completeAdapter = object : SuperAdapter<Complete>(R.layout.item_setting_complete) {
            override fun bindView(holder: ViewHolder, item: Complete, position: Int) {
                (holder.getView(R.id.setting_complete_title) as TextView).text = item.title_2
                (holder.getView(R.id.setting_complete_tex_progress) as ProgressText).setLineText("/")
                (holder.getView(R.id.setting_complete_tex_progress) as ProgressText).setStartText(item.aready_days_2)
                (holder.getView(R.id.setting_complete_tex_progress) as ProgressText).setEndText(item.days_2)
            }
        }
        // The layout animation is set together with the new adapter so the list entry animation
        // plays on each load.
        recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.list_main)
        completeAdapter.setEmptyDataView(R.layout.empty_complete_view)
        recyclerView?.adapter = completeAdapter
        completeAdapter.setData(completeList)

    }

    private fun findData() {
        // The pointer is built without fetching the user, and the query matches records whose
        // avUser field points at the current user id.
        val avUser = AVObject.createWithoutData("avUser", USER_ID)
        val avQuery = AVQuery<Complete>("Complete")
        avQuery.whereEqualTo("avUser", avUser)
        avQuery.findInBackground(object : FindCallback<Complete>(){
            override fun done(objects: MutableList<Complete>, e: AVException?) {
                if (e == null) {
                    // The spinner is stopped in both branches, so a failed query never leaves it
                    // spinning.
                    swipRefreshLayout?.isRefreshing = false
                    completeList.clear()
                    completeList.addAll(objects)
                    COMPLETE_SIZE = objects.size
                    setDataForStopMillis()
                }else {
                    swipRefreshLayout?.isRefreshing = false
                    Toast.makeText(this@CompleteActivity,e.toString(),Toast.LENGTH_SHORT).show()
                }

            }

        })
    }

    private fun setDataForStopMillis() {
        // Handler() binds to the calling thread's looper, and the adapter build runs 300 ms later.
        Handler().postDelayed({ initRecyclerView() }, STOP_DELAY_MILLIS.toLong())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.complete_menu,menu)
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

         // item may be null; a null id matches no branch, and true is still returned.
         when (item?.itemId) {
            android.R.id.home ->  finish()

            R.id.menu_complete_share -> {
                // Shares the count from the last load instead of running a new query; if no load
                // has succeeded it sends 0.
                completeShare(COMPLETE_SIZE)
            }

            R.id.menu_complete_clear ->  {
                completeClearAll()
            }
        }
        return true
    }

    private fun completeClearAll() {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(resources.getString(R.string.menu_complete_clear_message))
        // Deletion happens only from the positive button; the negative button has no listener and
        // only closes the dialog.
        dialog.setPositiveButton(resources.getString(R.string.menu_complete_clear_ok),object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface, which: Int) {
                deleteAllComplete()
            }

        })
        dialog.setNegativeButton(resources.getString(R.string.menu_complete_clear_no),null)
        dialog.show()
    }

    private fun completeShare(size: Int) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The count is placed between separators from Utils.insertASpace, e.g. size 5 puts 5
        // between the fixed message parts.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "我已经在小目标上完成了" + Utils.insertASpace() + java.lang.String.valueOf(size) + Utils.insertASpace() + "个目标，" + Utils.insertASpace() + "你也来试试吧~\nhttp://app.example/")
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share to..."))
    }

    private fun deleteAllComplete() {
        val avUser = AVObject.createWithoutData("avUser", USER_ID)
        val avQuery = AVQuery<Complete>("Complete")
        avQuery.whereEqualTo("avUser",avUser)
        // Deletes every Complete record that matches the user query in one call; on success the
        // spinner turns on and findData reloads, which shows the empty view once nothing remains.
        avQuery.deleteAllInBackground(object : DeleteCallback(){
            override fun done(e: AVException?) {
                if (e == null) {
                    Toast.makeText(this@CompleteActivity,"完成",Toast.LENGTH_SHORT).show()
                    swipRefreshLayout?.isRefreshing = true
                    findData()
                }else {
                    // On failure the list is not reloaded and keeps showing the old rows.
                    Toast.makeText(this@CompleteActivity,e.toString(),Toast.LENGTH_SHORT).show()
                }
            }

        })
    }
}
