/*
 * Shows the signed-in user's settings screen and acts on taps on its cards. The current AVUser's
 * username and isPayUser flag are read once, when the activity object is created. onCreate binds
 * the views first, then init fills them with the name and payment status, then initToolbar sets up
 * the action bar with an up arrow. The activity itself is the single click listener, and it
 * dispatches each card tap by view id to payment, navigation, sharing or logout.
 */
package cn.nornevo.target.ui.activity

import android.content.Intent
import android.didikee.donate.AlipayDonate
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.nornevo.target.R
import cn.nornevo.target.util.ActivityManager
import cn.nornevo.target.util.StatusBarCompat
import com.avos.avoscloud.AVUser

class SettingActivity : AppCompatActivity(), View.OnClickListener {
    private val ALIPAY_PAY_CODE = "YOUR_ALIPAY_PAY_CODE"

    /**
     * Both values are read before onCreate runs and are not read again, so they reflect the user
     * as cached when the screen was created.
     */
    private val isPayUser = AVUser.getCurrentUser().getInt("isPayUser")
    private val userName = AVUser.getCurrentUser().getString("username")

    private var card_1: CardView? = null
    private var card_1_1: TextView? = null
    private var card_1_2: TextView? = null
    private var card_2: CardView? = null
    private var card_3: CardView? = null
    private var card_4: CardView? = null
    private var card_5: CardView? = null
    private var card_6: CardView? = null
    private var card_7: CardView? = null
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // initCardView must run before init, because init dereferences card_1_1, card_1_2 and
        // card_2 with !!, and those stay null until findViewById assigns them.
        initCardView()
        init()
        initToolbar()
    }

    /**
     * 初始化布局
     */
    private fun init() {
        StatusBarCompat.compat(this, resources.getColor(R.color.colorPrimaryDark))

        card_1_1!!.text = userName
        // 判断是否已经支付
        if (isPayUser == 1) {
            // Hiding card_2 also makes its pay click unreachable for users who have already paid.
            card_2!!.visibility = View.GONE
            card_1_2!!.text = resources.getString(R.string.setting_card_1_pay_yes)
        } else {
            card_2!!.visibility = View.VISIBLE
            card_1_2!!.text = resources.getString(R.string.setting_card_1_pay_no)
        }
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar!!.title = resources.getString(R.string.setting_title)
        toolbar!!.setTitleTextColor(Color.WHITE)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * 初始化泡泡卡等UI
     */
    private fun initCardView() {
        card_1 = findViewById<CardView>(R.id.card_1)
        card_1_1 = findViewById<TextView>(R.id.card_1_1)
        card_1_2 = findViewById<TextView>(R.id.card_1_2)
        card_2 = findViewById<CardView>(R.id.card_2)
        card_3 = findViewById<CardView>(R.id.card_3)
        card_4 = findViewById<CardView>(R.id.card_4)
        card_5 = findViewById<CardView>(R.id.card_5)
        card_6 = findViewById<CardView>(R.id.card_6)
        card_7 = findViewById<CardView>(R.id.card_7)

        card_1!!.setOnClickListener(this)
        card_2!!.setOnClickListener(this)
        card_3!!.setOnClickListener(this)
        card_4!!.setOnClickListener(this)
        card_5!!.setOnClickListener(this)
        card_6!!.setOnClickListener(this)
        card_7!!.setOnClickListener(this)
    }

    /**
     * 点击事件回调
     */
    override fun onClick(v: View) {
        // Taps on ids without a branch, such as card_1 and card_6, do nothing.
        when (v.id) {
            R.id.card_2 -> payUserWithAlipay(ALIPAY_PAY_CODE)
            R.id.card_3 -> startActivity(Intent(this, CompleteActivity::class.java))
            R.id.card_4 -> share()
            R.id.card_5 -> startActivity(Intent(this, FeedActivity::class.java))
            R.id.card_7 -> logout()
        }
    }

    /**
     * 付款
     *
     * @param payCode 付款二维码 code
     */
    private fun payUserWithAlipay(payCode: String) {
        // 判断是否安装支付宝客户端
        val isAliPayInstalled = AlipayDonate.hasInstalledAlipayClient(this)

        // When the Alipay client is missing, the method does nothing: no toast and no fallback.
        if (isAliPayInstalled) {
            Toast.makeText(this, resources.getString(R.string.setting_card_1_pay_toast), Toast.LENGTH_SHORT).show()
            AlipayDonate.startAlipayClient(this, payCode)
        }
    }

    /**
     * 分享
     */
    private fun share() {
        val sendIntent = Intent()
        sendIntent.setAction(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, "我正在小目标上完成我的梦想，你也来试试吧~\nhttp://target.example/")
        sendIntent.setType("text/plain")
        // createChooser makes the system show the app picker each time instead of reusing a
        // default share target.
        startActivity(Intent.createChooser(sendIntent, "Share to..."))
    }

    /**
     * 注销操作
     */
    private fun logout() {
        // The session is ended first, then the login screen is started, then this screen and every
        // activity registered with ActivityManager are finished, so Back cannot return to a
        // signed-in screen.
        AVUser.logOut()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
        ActivityManager.mActivityManager!!.clearAll()
    }

    /**
     * toolbar动作回调
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow only finishes this screen, and returning true marks every menu item as
            // handled.
            android.R.id.home -> finish()
        }
        return true
    }
}
