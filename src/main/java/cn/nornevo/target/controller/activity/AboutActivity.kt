/*
 * Builds the app's about screen on top of AbsAboutActivity. The base class calls onCreateHeader to
 * fill the header and onItemsCreated to fill the list, and this class supplies the content for
 * both. It also inflates a toolbar menu whose share item starts a plain-text share through the
 * system chooser.
 */
package cn.nornevo.target.controller.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import cn.nornevo.target.R
import cn.nornevo.target.config.AppConfig
import cn.nornevo.target.utils.perferences.NavColorPreference

import me.drakeet.multitype.Items
import me.drakeet.support.about.AbsAboutActivity
import me.drakeet.support.about.Card
import me.drakeet.support.about.Category
import me.drakeet.support.about.Contributor
import me.drakeet.support.about.License

class AboutActivity : AbsAboutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation-bar preference is applied before super.onCreate. The toolbar is only
        // touched after that call, because the base class sets up its views there.
        if (NavColorPreference.getNavColorMode(this)) window.navigationBarColor = Color.WHITE
        super.onCreate(savedInstanceState)
        toolbar.title = "小目标"
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextSize)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_about_menu, menu)
        // The menu's items are inflated into the menu that is passed in, and the base result
        // decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the share item is handled here. Every item, share included, still falls through to
        // super, so the base class keeps its own handling.
        if (menuItem.itemId == R.id.activity_about_share_menu) {
            share()
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * The list shows entries in the order they are added: an introduction card, then a category
     * with two contributor rows, then a category with one license row per library.
     */
    override fun onItemsCreated(items: Items) {
        items.add(Card(AppConfig.APP_INTRODUCTION))
        items.add(Category("我们"))
        items.add(Contributor(R.drawable.turaiiao, "AuthorOne", "All | Developer", AppConfig.TURAIIAO_URL))
        items.add(Contributor(R.drawable.roger_real, "AuthorTwo", "Designer", AppConfig.ROGER_REAL_URL))
        items.add(Category("声明"))
        items.add(License("FuckProgress", "AuthorOne", "Apache Software License 2.0", "https://code.example/authorone/FuckProgress"))
        items.add(License("ProgressText", "AuthorOne", "Apache Software License 2.0", "https://code.example/authorone/ProgressText"))
        items.add(License("CoolToast", "AuthorOne", "Apache Software License 2.0", "https://code.example/authorone/CoolToast"))
        items.add(License("AboutPage", "Drakeet", "Apache Software License 2.0", "https://github.com/drakeet/about-page"))
        items.add(License("MultiType", "Drakeet", "Apache Software License 2.0", "https://github.com/drakeet/MultiType"))
        items.add(License("Gson", "Google", "Apache Software License 2.0", "https://github.com/google/gson"))
        items.add(License("TextDrawable", "amulyakhare", "MIT License", "https://github.com/amulyakhare/TextDrawable"))
        items.add(License("MaterialDialogs", "afollestad", "MIT License", "https://github.com/afollestad/material-dialogs"))
        items.add(License("CalendarView", "huanghaibin-dev", "Apache Software License 2.0", "https://github.com/huanghaibin-dev/CalendarView"))
        items.add(License("SuperAdapter", "JesseWuuu", "MIT License", "https://github.com/JesseWuuu/SuperAdapter"))
        items.add(License("MaterialDrawer", "mikepenz", "Apache Software License 2.0", "https://github.com/mikepenz/MaterialDrawer"))
        items.add(License("PasscodeView", "hanks-zyh", "Apache Software License 2.0", "https://github.com/hanks-zyh/PasscodeView"))
        items.add(License("BRVAH", "Allen", "Apache Software License 2.0", "https://github.com/AllenCoder/BRVAH_kotlin"))
        items.add(License("Luban", "Curzibn", "Apache Software License 2.0", "https://github.com/Curzibn/Luban"))
        items.add(License("Colorful", "garretyoder", "Apache Software License 2.0", "https://github.com/garretyoder/Colorful"))
        items.add(License("uCrop", "Yalantis", "Apache Software License 2.0", "https://github.com/Yalantis/uCrop"))
    }

    /**
     * The header uses the app icon, a fixed slogan, and the blog name and address in the version
     * field.
     */
    override fun onCreateHeader(icon: ImageView, slogan: TextView, version: TextView) {
        icon.setImageResource(R.drawable.icon)
        slogan.text = "关于小目标和我们"
        // The blog's name and address are joined with a single space.
        version.text = AppConfig.BLOG_NAME + " " + AppConfig.BLOG_URL
    }

    // 分享App
    private fun share() {
        // The implicit ACTION_SEND intent carries a fixed message, a newline and
        // AppConfig.APP_URL. Wrapping it in createChooser lets the user pick the receiving app
        // each time.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, "我正在小目标上完成我的目标，你也来试试吧~\n" + AppConfig.APP_URL)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "Share to..."))
    }
}
