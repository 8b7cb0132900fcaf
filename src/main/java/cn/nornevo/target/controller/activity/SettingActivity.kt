/*
 * Hosts the settings screen, with a toolbar showing an up arrow above a frame that holds a
 * SettingFragment. The activity publishes itself through the companion's instance, so other code
 * can reach the running screen. The fragment is added only on a fresh start, not after a
 * recreation.
 */
package cn.nornevo.target.controller.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import cn.nornevo.target.R
import cn.nornevo.target.controller.fragment.SettingFragment
import cn.nornevo.target.utils.perferences.NavColorPreference
import io.multimoon.colorful.CAppCompatActivity

class SettingActivity : CAppCompatActivity() {
    private lateinit var toolbar: Toolbar

    companion object {
        /**
         * Overwritten in every onCreate with the newest SettingActivity. Because it is lateinit,
         * it holds a value only after the first onCreate has run.
         */
        lateinit var instance: SettingActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if(NavColorPreference.getNavColorMode(this)){
            window.navigationBarColor = Color.WHITE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initViews()
        SettingActivity.instance = this
        // After a recreation the fragment manager restores the earlier SettingFragment itself, so
        // adding another one here would stack a duplicate in R.id.frame.
        if (savedInstanceState == null) {
            fragmentManager
                .beginTransaction()
                .add(R.id.frame, SettingFragment())
                .commit()
        }
    }

    private fun initViews() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(resources.getString(R.string.activity_setting_toolbar_title))
        // The toolbar must be installed as the support action bar before supportActionBar returns
        // it for the up-arrow settings that follow.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen. The item is still passed to super, and super's result
        // is returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
