/*
 * Runs the app's main screen. It first checks the login state: a signed-out user is sent to the
 * splash screen, while a signed-in user may pass through the lock and fingerprint screens before
 * the toolbar, side drawer, drawer header and one MainFragment are built. The activity is also the
 * callback target for the shared model objects in its companion, so their results come back to it.
 * Setting a header image runs a chain: the gallery, then a UCrop crop, then LuBan compression,
 * then a cloud upload, while the cloud option downloads bytes and writes them to a new file. The
 * header image path is kept in UCropPreferences, and each branch that replaces the image deletes
 * the old file first.
 */
package cn.nornevo.target.controller

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.controller.activity.AboutActivity
import cn.nornevo.target.controller.activity.AddActivity
import cn.nornevo.target.controller.activity.EmailRemindActivity
import cn.nornevo.target.controller.activity.FeedbackActivity
import cn.nornevo.target.controller.activity.FingerAuthenticateActivity
import cn.nornevo.target.controller.activity.LockActivity
import cn.nornevo.target.controller.activity.PermanentEditionActivity
import cn.nornevo.target.controller.activity.SentenceListActivity
import cn.nornevo.target.controller.activity.SettingActivity
import cn.nornevo.target.controller.activity.SplashActivity
import cn.nornevo.target.controller.activity.StatisticsActivity
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.controller.fragment.MainFragment
import cn.nornevo.target.model.AppModelImp
import cn.nornevo.target.model.LuBanModelImp
import cn.nornevo.target.model.UCropModelImp
import cn.nornevo.target.model.UserModelImp
import cn.nornevo.target.model.listener.OnConfigNameListener
import cn.nornevo.target.model.listener.OnDownloadUserFileListener
import cn.nornevo.target.model.listener.OnFindAppUpdateListener
import cn.nornevo.target.model.listener.OnLuBanListener
import cn.nornevo.target.model.listener.OnSaveFileListener
import cn.nornevo.target.model.listener.OnSaveUserColorListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.AnimationUtils
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.ImageUtils
import cn.nornevo.target.utils.IntentUtils
import cn.nornevo.target.utils.PermissionUtils
import cn.nornevo.target.utils.ProgressUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.VersionUtils
import cn.nornevo.target.utils.perferences.CheckConfigEmailPreference
import cn.nornevo.target.utils.perferences.FingerAuthenticatePreference
import cn.nornevo.target.utils.perferences.IsFirstOpenTodoPreference
import cn.nornevo.target.utils.perferences.ListDateDescPreference
import cn.nornevo.target.utils.perferences.NavColorPreference
import cn.nornevo.target.utils.perferences.NoticePreference
import cn.nornevo.target.utils.perferences.PasswordPreference
import cn.nornevo.target.utils.perferences.PermanentEditionPreference
import cn.nornevo.target.utils.perferences.RecordPreference
import cn.nornevo.target.utils.perferences.UCropPreferences

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.yalantis.ucrop.UCrop

import io.multimoon.colorful.CAppCompatActivity

import java.io.File
import java.io.FileNotFoundException

/**
 * Implements each model listener itself, so the models can be handed `this` and report success or
 * failure straight back to the screen that started the call.
 */
class MainActivity : CAppCompatActivity(),
        OnLuBanListener, OnConfigNameListener, OnSaveFileListener,
        OnSaveUserColorListener, OnFindAppUpdateListener, OnDownloadUserFileListener, ThemeUtils.ReplaceThemeListener {

    /**
     * Assigned only on the signed-in path of initIsLogin, either freshly created or recovered from
     * the fragment manager.
     */
    private lateinit var mainFragment : MainFragment
    private lateinit var toolbar: Toolbar
    private lateinit var drawerResult : Drawer
    /**
     * Set in initDrawer from the drawer header layout and later reused by the image callbacks, so
     * initDrawer must run before any of them.
     */
    lateinit var drawerHeader: ImageView
    lateinit var drawerHeaderTitle: TextView
    private lateinit var drawerHeaderSubTitle: TextView

    /**
     * Tags the gallery pick so onActivityResult can tell it apart from the UCrop result.
     */
    val requestCode : Int = 200
    private val loginInstanceState = "login_status_code"
    /**
     * Passed to ImageUtils.compressByQuality every time the default header bitmap is shown.
     */
    val compressImageQuality : Int = 100

    /**
     * Sets the navigation bar color on the window before super.onCreate and the layout are
     * applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //设置底部虚拟栏为白色
        if (NavColorPreference.getNavColorMode(this)) {
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Published in the companion so code holding no reference to this activity can reach the
        // current one.
        instance = this
        // All remaining setup depends on the login state, so it lives in initIsLogin rather than
        // here.
        initIsLogin(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marker read back by initIsLogin: the MainFragment was added and comes back with the state.
        if (::mainFragment.isInitialized) outState.putInt(loginInstanceState, 100)
    }

    /**
     * When the user is signed out, this only starts the splash screen, and none of the views, the
     * drawer or the fragment are created on that path.
     */
    private fun initIsLogin(savedInstanceState : Bundle?){
        if(!LeanCloudFactory.checkIsLogin()){
            IntentUtils.start(this, false, SplashActivity::class.java)
        }else{
            LeanCloudFactory.refresh()
            // A non-empty stored password means the lock screen is on, and it is started on top of
            // this activity.
            if (PasswordPreference.getOpenPassword(this).isNotEmpty()) {
                IntentUtils.start(this, false,  LockActivity::class.java)
            }
            // Checked separately from the password, so with both enabled both the lock and
            // fingerprint screens are started.
            if(FingerAuthenticatePreference.getIsShowFingerAuthenticate(this)){
                FingerAuthenticateActivity.type = FingerAuthenticateActivity.TYPE.GET
                IntentUtils.start(this, false, FingerAuthenticateActivity::class.java)
            }

            //永久版
            if (PermanentEditionPreference.getPermanentEditionDate(this) == 0) {
                PermanentEditionPreference.setPermanentEditionDate(this, DateUtils.getSysTodayDateInt())
            }

            // Order matters: the toolbar must exist before initToolbar and initDrawer attach to
            // it, and initDrawer assigns the header views that initDrawerHeader fills.
            initViews()
            initToolbar()
            initDrawer()
            initDrawerHeader()

            if(CheckConfigEmailPreference.getIsCheckConfigEmail(this)){
                LeanCloudFactory.checkConfigEmail(this)
            }

            // The update lookup reports back through onFindAppUpdateSuccess or
            // onFindAppUpdateFailed on this activity.
            PermissionUtils.checkPermissions(this)
            //判断是否有新版本发布
            appModelImp.findUpdate(this)

            // A bundle with the marker brings its MainFragment back, so a new one is added only on
            // a first start or when the saved state held none.
            if (savedInstanceState == null || (savedInstanceState.getInt(loginInstanceState) != 100)) {
                mainFragment = MainFragment()
                val transaction = this.fragmentManager.beginTransaction()
                transaction.add(R.id.layFrame, mainFragment).commit()
            } else {
                // Cast to MainFragment because the marker guarantees one was added to layFrame
                // before the state was saved.
                mainFragment = this.fragmentManager.findFragmentById(R.id.layFrame) as MainFragment
            }
        }
    }

    private fun initViews(){
        toolbar = findViewById(R.id.toolbar)
    }

    private fun initToolbar(){
        toolbar.title = resources.getString(R.string.activity_main_toolbar)
        setSupportActionBar(toolbar)
    }

    // initialize drawer layout and the listeners
    private fun initDrawer(){
        // Each icon is tinted with the current theme color from ThemeUtils, so the drawer matches
        // the theme chosen when the activity was built.
        val one = resources.getDrawable(R.drawable.ic_drawer_list_one)
        one.setTint(ThemeUtils.theme())
        val two = resources.getDrawable(R.drawable.ic_drawer_list_two)
        two.setTint(ThemeUtils.theme())
        val ok = resources.getDrawable(R.drawable.ic_drawer_list_ok)
        ok.setTint(ThemeUtils.theme())
        val sentence = resources.getDrawable(R.drawable.ic_drawer_list_sentence)
        sentence.setTint(ThemeUtils.theme())
        val alarm = resources.getDrawable(R.drawable.ic_drawer_list_alarm)
        alarm.setTint(ThemeUtils.theme())
        val five = resources.getDrawable(R.drawable.ic_drawer_list_five)
        five.setTint(ThemeUtils.theme())
        val six = resources.getDrawable(R.drawable.ic_drawer_list_six)
        six.setTint(ThemeUtils.theme())
        val aboutIcon = resources.getDrawable(R.drawable.ic_drawer_list_about)
        aboutIcon.setTint(ThemeUtils.theme())
        val seven = resources.getDrawable(R.drawable.ic_drawer_list_seven)
        seven.setTint(ThemeUtils.theme())
        // Identifiers run 1 to 9, but the click handler below switches on list position, not on
        // these identifiers.
        val myGoals = SecondaryDrawerItem().withIdentifier(1)
                .withName(R.string.drawer_one).withIcon(one)
        val statistics = SecondaryDrawerItem().withIdentifier(2)
                .withName(R.string.drawer_two).withIcon(two)
        val theme = SecondaryDrawerItem().withIdentifier(3)
                .withName(R.string.drawer_ok).withIcon(ok)
        val sentenceList = SecondaryDrawerItem().withIdentifier(4)
                .withName(R.string.drawer_sentence).withIcon(sentence)
        val email = SecondaryDrawerItem().withIdentifier(5)
                .withName(R.string.drawer_alarm).withIcon(alarm)
        val setting = SecondaryDrawerItem().withIdentifier(6)
                .withName(R.string.drawer_five).withIcon(five)
        val feedback = SecondaryDrawerItem().withIdentifier(7)
                .withName(R.string.drawer_six).withIcon(six)
        val about = SecondaryDrawerItem().withIdentifier(8)
                .withName(R.string.drawer_about).withIcon(aboutIcon)
        val pay = SecondaryDrawerItem().withIdentifier(9)
                .withName(R.string.drawer_seven).withIcon(seven)

        drawerResult = DrawerBuilder().withActivity(this).withToolbar(toolbar)
                .addDrawerItems(
                        myGoals.withSelectable(false), statistics.withSelectable(false)
                        , theme.withSelectable(false), sentenceList.withSelectable(false)
                        , email.withSelectable(false), DividerDrawerItem()
                        , setting.withSelectable(false), feedback.withSelectable(false)
                        , about.withSelectable(false)
                        , if(LeanCloudFactory.checkIsPayUser()){
                            null
                        }else{
                            pay.withSelectable(false)
                        }
                )
                .withHeader(R.layout.activity_main_header)
                .withCloseOnClick(false)
                .withHasStableIds(true)
                .withSelectedItem(9.toLong())
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
                        // The branches assume position 1 is the first item: the ten entries passed
                        // to addDrawerItems fill positions 1 to 10, with the divider at 6, which
                        // has no branch, and the sponsor entry at 10.
                        when (position) {
                            1 -> //统计-文件
                                drawerResult.closeDrawer()
                            2 -> //统计-图表
                                IntentUtils.start(this@MainActivity, StatisticsActivity::class.java)
                            3 -> //主题
                                ThemeUtils.selectThemeDialog(this@MainActivity, this@MainActivity)
                            4 -> //名言
                                IntentUtils.start(this@MainActivity, SentenceListActivity::class.java)
                            5 -> //设置-提醒
                                if(LeanCloudFactory.checkIsPayUser()){
                                    IntentUtils.start(this@MainActivity, true, EmailRemindActivity::class.java)
                                }else{
                                    IntentUtils.showDisCountEmailDialog(this@MainActivity)
                                }
                            7 -> //设置
                                IntentUtils.start(this@MainActivity, SettingActivity::class.java)
                            8 -> //反馈
                                IntentUtils.start(this@MainActivity, FeedbackActivity::class.java)
                            9 -> //关于
                                IntentUtils.start(this@MainActivity, AboutActivity::class.java)
                            10 -> //赞助
                                IntentUtils.start(this@MainActivity, PermanentEditionActivity::class.java)
                        }
                        // Returning true for every position means the drawer handles the click
                        // itself; withCloseOnClick(false) keeps it open unless a branch closes it.
                        return true
                    }
                })
                .build()
        drawerHeader = drawerResult.header.findViewById<ImageView>(R.id.header_img)
        drawerHeaderTitle = drawerResult.header.findViewById<TextView>(R.id.header_title)
        drawerHeaderSubTitle = drawerResult.header.findViewById<TextView>(R.id.header_sub_title)

        // Decoded once here and captured by the click listener below, so choosing the default
        // image does not decode the resource again.
        val bitmap = resources.openRawResource(R.drawable.default_header).use { BitmapFactory.decodeStream(it) }
        drawerHeader.setOnClickListener {
            // The dialog item index selects the source: 0 is the gallery, 1 is the cloud copy, 2
            // restores the default image.
            AlertDialog.Builder(this).setItems(R.array.show_select_img) { _, i ->
                when (i) {
                    0 -> {
                        //本地图片
                        val intent = Intent("android.intent.action.GET_CONTENT")
                        intent.type = "image/*"
                        // The result arrives in onActivityResult with this request code and goes
                        // on to cropping.
                        startActivityForResult(intent, requestCode)
                    }
                    1 -> {
                        //线上图片
                        ProgressUtils.showProgressDialog(this, "处理中")
                        // Cloud download only starts when the user has a stored file; otherwise
                        // the progress dialog opened just above is dismissed here, and on the
                        // download path onDownloadFileSuccess or onDownloadFileFailed dismisses
                        // it.
                        if(LeanCloudFactory.retUserFile() != null){
                            userModelImp.downloadUserFile(LeanCloudFactory.retUserFile()!!, this)
                        }else{
                            ToastUtils.showToast(this, "未在云端找到背景图片数据")
                            ProgressUtils.dismissProgressDialog()
                        }
                    }
                    2 -> {
                        //默认图片
                        //删除文件
                        if(File(UCropPreferences.getUCropFilePath(this)).exists()){
                            try {
                                File(UCropPreferences.getUCropFilePath(this)).delete()
                                // Clearing the path to empty makes initDrawerHeader and the later
                                // callbacks treat the header as having no custom image.
                                UCropPreferences.setUCropFilePath(this, "")
                            }catch (e : FileNotFoundException){
                                e.printStackTrace()
                            }
                        }
                        AnimationUtils.showImageBitmapWithAnimation(drawerHeader, 1000)
                        // Shown through compressByQuality with the quality field, the same way
                        // initDrawerHeader shows the default.
                        drawerHeader.setImageBitmap(ImageUtils.compressByQuality(true, bitmap, compressImageQuality))
                    }
                }
            }.show()
        }
    }

    //在登录成功后才执行
    private fun initDrawerHeader() {
        // Three cases pick the header image: an empty stored path shows the default, a stored path
        // whose file exists shows that file, and a stored path whose file is gone shows a toast
        // and the default.
        val bitmap = resources.openRawResource(R.drawable.default_header).use { BitmapFactory.decodeStream(it) }
        if(UCropPreferences.getUCropFilePath(this) != ""){
            if(File(UCropPreferences.getUCropFilePath(this)).exists()){
                drawerHeader.setImageBitmap(ImageUtils.retPathImageToBitmap(UCropPreferences.getUCropFilePath(this)))
            }else{
                ToastUtils.showToast(this, resources.getString(R.string.activity_main_crop_error_path))
                drawerHeader.setImageBitmap(ImageUtils.compressByQuality(true, bitmap, compressImageQuality))
            }
        }else{
            drawerHeader.setImageBitmap(ImageUtils.compressByQuality(true, bitmap, compressImageQuality))
        }

        // Title and subtitle are filled only while a user is signed in; the subtitle becomes
        // clickable only for users who have not paid.
        if (LeanCloudFactory.checkIsLogin()) {
            //设置抽屉布局标题显示
            drawerHeaderTitle.text = LeanCloudFactory.retUsername()
            //显示测试期限或者到诚永久版
            if(LeanCloudFactory.checkIsPayUser()){
                drawerHeaderSubTitle.text = resources.getString(R.string.activity_main_pay_user)
            }else{
                drawerHeaderSubTitle.text = resources.getString(R.string.activity_main_no_pay_user)
                drawerHeaderSubTitle.setOnClickListener{
                    IntentUtils.start(this, PermanentEditionActivity::class.java)
                }
            }
        }
        drawerHeaderTitle.setOnClickListener { v ->
            val popupMenu = PopupMenu(this, v)
            popupMenu.menuInflater.inflate(R.menu.activity_main_drawer_menu, popupMenu.menu)
            popupMenu.show()
            // The listener is attached after show(); it is read only when an item is tapped, so
            // the order does not matter.
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (item.itemId == R.id.menu_change_name) {
                        //修改名字
                        LeanCloudFactory.changeUserName(this@MainActivity)
                    } else if (item.itemId == R.id.menu_change_password) {
                        //修改密码
                        LeanCloudFactory.changeUserPass(this@MainActivity)
                    } else if (item.itemId == R.id.menu_change_email) {
                        //修改邮箱
                        LeanCloudFactory.checkConfigEmail(this@MainActivity)
                    } else if (item.itemId == R.id.menu_verified_email) {
                        //验证邮箱
                        LeanCloudFactory.verifiedEmail(this@MainActivity)
                    }else if (item.itemId == R.id.menu_logout) {
                        //退出登录并且关闭此活动
                        AVUser.logOut()

                        val preperences = this@MainActivity
                        LeanCloudFactory.refresh()
                        PasswordPreference.setOpenPassword(preperences, "")
                        FingerAuthenticatePreference.setIsShowFingerAuthenticate(preperences, false)
                        ThemeUtils.replaceTheme(preperences, "#F44336")
                        ListDateDescPreference.setListDateDesc(preperences, false)
                        NoticePreference.setIsShowNotice(preperences, false)
                        PermanentEditionPreference.setPermanentEditionDate(preperences, 0)
                        RecordPreference.setIsShowRecord(preperences, true)
                        IsFirstOpenTodoPreference.setIsFirstOpenTodo(preperences, true)
                        CheckConfigEmailPreference.setIsCheckConfigEmail(preperences, true)

                        //删除文件
                        if(UCropPreferences.getUCropFilePath(preperences).isNotEmpty()){
                            // The locally stored header image is deleted and its path cleared, so
                            // the next signed-in user starts with the default header.
                            ImageUtils.deleteFileWithPath(UCropPreferences.getUCropFilePath(preperences))
                            UCropPreferences.setUCropFilePath(preperences, "")
                        }
                        //删除Widget数据
                        WidgetProvider.todoWidgetSQLiteController.deleteAllTodos()
                        val update = Intent(preperences, WidgetProvider::class.java)
                        update.action = WidgetProvider.ACTION_UPDATE_WIDGET
                        sendBroadcast(update)
                        // Restarting runs onCreate again, and with the user now signed out
                        // initIsLogin sends them to the splash screen.
                        IntentUtils.restart(this@MainActivity)
                    }
                    return true
                }
            })
        }
    }

    /** User ConfigName */
    override fun onConfigNameSuccess(name: String) {
        // The new name is shown right away, without waiting for a LeanCloudFactory.refresh.
        drawerHeaderTitle.text = name
        ToastUtils.showToast(this, "以后即用此名称登陆")
    }

    override fun onConfigNameFailed(err: String) {
        // err must be a numeric error code as a string, since toInt throws on anything else;
        // USERNAME_TAKEN gets its own message and every other code is appended to a generic one.
        when (err.toInt()) {
            AVException.USERNAME_TAKEN -> ToastUtils.showToast(this, "用户名已占用")
            else -> ToastUtils.showToast(this, resources.getString(R.string.config_activity_main_name_failed) + err)
        }
    }

    /**
     * Last local step of the gallery chain (pick, crop, compress): path is the compressed file,
     * tempFilePath is the cropped input, and fileName is what gets uploaded.
     */
    override fun onLuBanSuccess(path: String, tempFilePath: String, fileName: String) {
        Log.e("path: ", path)
        Log.e("tempFile: ", tempFilePath)
        //如果path不一致，则删除临时文件
        if(path != tempFilePath) {
            ImageUtils.deleteFileWithPath(tempFilePath)
        }

        val uCropFilePath = UCropPreferences.getUCropFilePath(this)
        // Both branches store path and show it with the same animation; only a non-empty old path
        // causes the previous image file to be deleted first.
        if(uCropFilePath != ""){

            ImageUtils.deleteFileWithPath(uCropFilePath)
            UCropPreferences.setUCropFilePath(this, path)
            AnimationUtils.showImageBitmapWithAnimation(drawerHeader, 1000)
            drawerHeader.setImageBitmap(ImageUtils.retPathImageToBitmap(path))
        }else{
            UCropPreferences.setUCropFilePath(this, path)
            AnimationUtils.showImageBitmapWithAnimation(drawerHeader, 1000)
            drawerHeader.setImageBitmap(ImageUtils.retPathImageToBitmap(path))
        }

        // Runs on a plain thread: an existing cloud file is deleted before the new one is saved,
        // and the save reports to onSaveFileSuccess or onSaveFileFailed.
        val runnable = Runnable {
            if(LeanCloudFactory.retUserFile() != null){
                userModelImp.deleteFile(LeanCloudFactory.retUserFile()!!)
                userModelImp.saveFile(fileName, this)
            }else{
                userModelImp.saveFile(fileName, this)
            }
        }
        Thread(runnable).start()

        // Opened after the thread starts and dismissed by one of the save callbacks.
        ProgressUtils.showProgressDialog(this, resources.getString(R.string.activity_main_set_cloud_loading))
    }

    override fun onLuBanFailed(log: String) {
        ToastUtils.showToast(this, log)
    }

    /** Save File Model */
    override fun onSaveFileSuccess(url: String) {
        ProgressUtils.dismissProgressDialog()
        // Refreshing the user lets a later LeanCloudFactory.retUserFile() call see the newly
        // uploaded file.
        LeanCloudFactory.refresh()
    }

    override fun onSaveFileFailed(err: AVException) {
        ProgressUtils.dismissProgressDialog()
        ToastUtils.showToast(this, resources.getString(R.string.activity_main_set_cloud_failed) + err.code)
    }

    /** Upload user color */
    override fun onSaveUserColorSuccess(color: String) {
        // The theme is applied locally only after the cloud save succeeds, so a failed save leaves
        // the current theme in place.
        ThemeUtils.replaceTheme(this, color)
        LeanCloudFactory.refresh()
    }

    override fun onSaveUserColorFailed(err: AVException) {
        ToastUtils.showToast(this, "设置主题失败：" + err.code)
    }

    /** UpdateManager */
    override fun onFindAppUpdateSuccess(update: AVObject) {
        // The server version arrives as a string and is compared numerically: with an installed
        // version code of 12 and "ver" "13" a dialog is shown, while "12" or lower shows nothing.
        if (VersionUtils.getVersionCode(this) < update.getString("ver").toInt()) {
            // A true "must" flag turns into cancelable = false, so a required update cannot be
            // dismissed.
            if (update.getBoolean("must")) {
                showUpdateDialog(update.getString("title"), update.getString("content"), update.getString("url"), false)
            } else {
                showUpdateDialog(update.getString("title"), update.getString("content"), update.getString("url"), true)
            }
        }
    }

    override fun onFindAppUpdateFailed(err: String) {
        ToastUtils.showToast(this, resources.getString(R.string.fragment_main_find_update_failed) + err)
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first; only a closed drawer lets back finish the
        // activity.
        if(drawerResult.isDrawerOpen){
            drawerResult.closeDrawer()
        }else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.activity_main_add) {
            IntentUtils.start(this, AddActivity::class.java)
        }else if(item.itemId == R.id.activity_main_classical){
            // Relies on mainFragment being set, which happens only on the signed-in path of
            // initIsLogin.
            mainFragment.showClassical()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A timestamp-named file under external storage is created as the crop target for every
        // result, though only the gallery branch uses it.
        val outPutFile =
        File(Environment.getExternalStorageDirectory(), "${System.currentTimeMillis()}.png")
        // The gallery branch checks only the request code: a cancelled pick with null data is
        // skipped by let, while a returned intent is cropped into outPutFile.
        if (requestCode == this.requestCode) {
            data?.let {
                uCropModelImp.cropImage(this, it.data!!, Uri.fromFile(outPutFile))
            }
        }else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A successful crop goes to LuBan compression, which reports back through
            // onLuBanSuccess or onLuBanFailed.
            luBanModelImp.handleImageGetPath(this, UCrop.getOutput(data!!)!!, this)
        }else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showToast(this, resources.getString(R.string.activity_main_crop_error) + UCrop.getError(data!!))
        }
    }

    private fun setDrawerBackgroundImage(path: String){
        drawerHeader.setImageBitmap(ImageUtils.retPathImageToBitmap(path))
    }

    /**
     * cancelable is handed straight to setCancelable, so true means the dialog can be dismissed.
     */
    private fun showUpdateDialog(title: String, content: String, url: String, cancelable: Boolean) {
        // The only button opens the update URL, so a non-cancelable dialog can be left only
        // through it.
        AlertDialog.Builder(this).setTitle(title).setMessage(content)
                .setPositiveButton("前往更新") { _, _ -> IntentUtils.goUrl(this, url) }
                .setCancelable(cancelable)
                .show()
    }

    /**
     * Called by the theme dialog opened from drawer position 3; the color is saved to the user's
     * cloud record first and applied in onSaveUserColorSuccess.
     */
    override fun selectedTheme(color: String) {
        userModelImp.saveUserColor(color, this)
    }

    /**
     * Writes the downloaded bytes to a new timestamp-named file under external storage after
     * deleting any stored image, then stores the new path and shows it.
     */
    override fun onDownloadFileSuccess(buffer: ByteArray) {
        val length = UCropPreferences.getUCropFilePath(this).length
        if(length > 0){
                ImageUtils.deleteFileWithPath(UCropPreferences.getUCropFilePath(this))
        }
        // The current time in milliseconds gives each downloaded image a distinct file name.
        val file = File(Environment.getExternalStorageDirectory(), "${System.currentTimeMillis()}.png")
        ImageUtils.writeBufferWithImagePath(buffer, file.path)
        if(UCropPreferences.getUCropFilePath(this).length > 0){
            ImageUtils.deleteFileWithPath(UCropPreferences.getUCropFilePath(this))
            UCropPreferences.setUCropFilePath(this, file.path)
            // The progress dialog from the cloud option is dismissed on both branches before the
            // image is shown.
            ProgressUtils.dismissProgressDialog()
        }else{
            UCropPreferences.setUCropFilePath(this, file.path)
            ProgressUtils.dismissProgressDialog()
        }
        // Read back from the preference, so the header shows exactly the path that was just
        // stored.
        setDrawerBackgroundImage(UCropPreferences.getUCropFilePath(this))
        ToastUtils.showToast(this, "成功")
    }

    override fun onDownloadFileFailed(message: String) {
        ToastUtils.showToast(this, "下载图片文件失败：" + message)
        // Dismisses the progress dialog opened by the cloud option in the header menu.
        ProgressUtils.dismissProgressDialog()
    }

    /**
     * The model objects are created once and shared; each call takes the listener as an argument,
     * so results go to whichever activity made the call.
     */
    companion object {
        /**
         * Assigned in onCreate; reading it before any MainActivity has been created throws.
         */
        lateinit var instance : MainActivity
        val uCropModelImp = UCropModelImp()
        val luBanModelImp = LuBanModelImp()
        val userModelImp = UserModelImp()
        val appModelImp = AppModelImp()
    }
}
