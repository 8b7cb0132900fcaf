/*
 * Shows the permanent-edition purchase screen: it loads a pay message from the model into a text
 * view and starts a payment with a randomly reduced amount when the button is pressed. AppModelImp
 * reports the message back through the OnFindAppPayListener callbacks, which show it or show the
 * error as a toast. The home button finishes the screen, and on destroy the whole process is
 * exited when the trial count is zero or below.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.nornevo.target.R
import cn.nornevo.target.model.AppModelImp
import cn.nornevo.target.model.listener.OnFindAppPayListener
import cn.nornevo.target.net.LeanCloudFactory
import cn.nornevo.target.utils.PayUtils
import cn.nornevo.target.utils.ToastUtils
import cn.nornevo.target.utils.perferences.NavColorPreference

import io.multimoon.colorful.CAppCompatActivity

import kotlin.random.Random

class PermanentEditionActivity : CAppCompatActivity(), OnFindAppPayListener {

    private lateinit var appModelImp: AppModelImp

    private lateinit var toolbar: Toolbar
    private lateinit var messageView: TextView
    private lateinit var button: Button

    init {
        appModelImp = AppModelImp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour is set before super.onCreate, when the saved preference asks
        // for it.
        if (NavColorPreference.getNavColorMode(this@PermanentEditionActivity)) {
            window.setNavigationBarColor(Color.WHITE)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permanent_edition)

        initViews()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        messageView = findViewById(R.id.messageView)

        initToolbar()

        // The request starts before the button is wired; its result arrives later in
        // onFindAppPayMessageSuceess or onFindAppPayMessageFailed.
        appModelImp.findAppPayMessage(this)

        button = findViewById(R.id.button_forever)
        button.text = "原价 12 元，现在支付可随机减免！"
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // nextInt(1, 200) returns 1 to 199, so the amount passed is between 1001 and 1199
                // (for example 1200 - 37 = 1163) and never the full 1200.
                PayUtils.startTrPay(this@PermanentEditionActivity, 1200 - Random.nextInt(1, 200))
            }
        })
    }

    private fun initToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onFindAppPayMessageSuceess(message: String) {
        messageView.text = message
    }

    override fun onFindAppPayMessageFailed(err: String) {
        ToastUtils.showToast(this@PermanentEditionActivity, err)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // finish() does not consume the event, so the item is still passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // No trial left: end the process
        if (LeanCloudFactory.retUserOnTrial() <= 0){
            Runtime.getRuntime().exit(1)
        }
    }
}
