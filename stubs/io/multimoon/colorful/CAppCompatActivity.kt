/*
 * Stand-in for io.multimoon.colorful.CAppCompatActivity (Colorful theme library), written for this
 * project from the app's own calls: the base of the app's activities. It paints the stored primary
 * colour on the screen: the status bar in the darker shade and, once the subclass has set its
 * content, the Toolbar with id `toolbar` (and an app bar around it) in the normal shade, and the
 * status bar background of a DrawerLayout (which draws the status bar under a drawer) in the darker.
 */
package io.multimoon.colorful

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout

open class CAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val colorful = colorfulOrNull()
        super.onCreate(savedInstanceState)
        if (colorful != null) applyStatusBar(colorful)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val id = resources.getIdentifier("toolbar", "id", packageName)
        if (id != 0) {
            val view = findViewById<View>(id)
            if (view is Toolbar) applyToolbar(view)
        }
        val colorful = colorfulOrNull()
        if (colorful != null) {
            findDrawer(window.decorView)?.setStatusBarBackgroundColor(colorful.getPrimaryColor().getColorPack().dark().asInt())
        }
    }

    private fun findDrawer(view: View): DrawerLayout? = when (view) {
        is DrawerLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findDrawer(view.getChildAt(it)) }
        else -> null
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        if (toolbar != null) applyToolbar(toolbar)
    }

    private fun applyStatusBar(colorful: ColorfulDelegate) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = colorful.getPrimaryColor().getColorPack().dark().asInt()
    }

    private fun applyToolbar(toolbar: Toolbar) {
        val colorful = colorfulOrNull() ?: return
        val pack = colorful.getPrimaryColor().getColorPack()
        val normal = pack.normal().asInt()
        toolbar.setBackgroundColor(normal)
        val parent = toolbar.parent
        if (parent is AppBarLayout) parent.setBackgroundColor(normal)
    }
}
