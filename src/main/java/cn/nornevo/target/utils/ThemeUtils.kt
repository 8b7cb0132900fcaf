/*
 * Keeps the app's theme colors in the Colorful library. It sets a red default at startup, reads
 * the current primary color as an int, and switches the theme from a hex string. selectThemeDialog
 * shows a palette and reports the tapped hex string through ReplaceThemeListener without changing
 * anything itself. replaceTheme maps such a string to a ThemeColor constant, applies it as both
 * primary and accent, then relaunches the app's launch activity so the new color shows. theme()
 * reads whatever state was last applied, so initDefaultTheme has to run before it.
 */
package cn.nornevo.target.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import cn.nornevo.target.R
import io.multimoon.colorful.CAppCompatActivity
import io.multimoon.colorful.Colorful
import io.multimoon.colorful.Defaults
import io.multimoon.colorful.ThemeColor
import io.multimoon.colorful.ThemeColorInterface
import io.multimoon.colorful.initColorful
import java.util.Locale

/**
 * 主题色管理
 */
object ThemeUtils {
    /**
     * Receives the hex string of the swatch tapped in selectThemeDialog; each string sent is one
     * of the values replaceTheme recognizes.
     */
    interface ReplaceThemeListener {
        fun selectedTheme(color: String)
    }

    /**
     * 默认初始化为红色
     */
    fun initDefaultTheme(context: Context){
        // Red for both colors and both boolean options off, the same light, non-translucent setup
        // that replaceThemeByColor writes for every color.
        val defaults = Defaults(
            ThemeColor.RED,
            ThemeColor.RED,
            false,
            false
        )
        // The cast needs the Application object itself; passing an Activity or any other Context
        // throws ClassCastException.
        initColorful(context as Application, defaults)
    }

    fun theme(): Int {
        // Returns the normal shade of the current primary color as a packed color int, which
        // ToastUtils uses as the toast background.
        return Colorful().getPrimaryColor().getColorPack().normal().asInt()
    }

    /**
     * 替换主题色[@param]表示Color的Hex色值，需要转换成[ThemeColor]里面定义的颜色常量
     */
    fun replaceTheme(activity: CAppCompatActivity, color: String) {
        // An 8-character value is read as ARGB without '#': the first two characters are dropped
        // and '#' is added, so "FFF44336" becomes "#F44336". Seven-character "#rrggbb" input
        // passes through unchanged; other lengths, such as "#FFF44336", are kept as they are and
        // end in the else branch.
        var mColor = color
        if (mColor.length == 8) {
            mColor = mColor.substring(2, mColor.length)
            mColor = "#$mColor"
        }
        // Upper-casing makes lowercase hex match, e.g. "#f44336" selects RED; an unknown value
        // only logs the string and leaves the theme unchanged.
        when (mColor.uppercase(Locale.getDefault())) {
            "#F44336" -> replaceThemeByColor(activity,ThemeColor.RED)
            "#00BCD4" -> replaceThemeByColor(activity,ThemeColor.CYAN)
            "#E91E63" -> replaceThemeByColor(activity,ThemeColor.PINK)
            "#FF9800" -> replaceThemeByColor(activity,ThemeColor.ORANGE)
            "#009688" -> replaceThemeByColor(activity,ThemeColor.TEAL)
            "#8BC34A" -> replaceThemeByColor(activity,ThemeColor.LIGHT_GREEN)
            "#795548" -> replaceThemeByColor(activity,ThemeColor.BROWN)
            "#9C27B0" -> replaceThemeByColor(activity,ThemeColor.PURPLE)
            "#03A9F4" -> replaceThemeByColor(activity,ThemeColor.LIGHT_BLUE)
            "#4CAF50" -> replaceThemeByColor(activity,ThemeColor.GREEN)
            "#FF5722" -> replaceThemeByColor(activity,ThemeColor.DEEP_ORANGE)
            "#673AB7" -> replaceThemeByColor(activity,ThemeColor.DEEP_PURPLE)
            "#607D8B" -> replaceThemeByColor(activity,ThemeColor.BLUE_GREY)
            "#FFC107" -> replaceThemeByColor(activity,ThemeColor.AMBER)
            "#9E9E9E" -> replaceThemeByColor(activity,ThemeColor.GREY)
            "#2196F3" -> replaceThemeByColor(activity,ThemeColor.BLUE)
            "#3F51B5" -> replaceThemeByColor(activity,ThemeColor.INDIGO)
            "#FFEB3B" -> replaceThemeByColor(activity,ThemeColor.YELLOW)
            "#000000" -> replaceThemeByColor(activity,ThemeColor.BLACK)
            else -> Log.e("color", mColor)
        }
    }

    /**
     * 修改主题色
     */
    private fun replaceThemeByColor(activity: CAppCompatActivity, color: ThemeColorInterface,) {
        // Writes the same color as primary and accent and forces light, non-translucent mode, so
        // any earlier dark or translucent setting is overwritten.
        Colorful().edit()
            .setPrimaryColor(color)
            .setAccentColor(color)
            .setTranslucent(false)
            .setDarkTheme(false)
            .apply(activity) { // 仅仅改变了主题色，这里需要重启Activity主题色才会改变
                // Relaunches the app's launch activity with CLEAR_TOP; the !! throws if the
                // package has no launch intent.
                val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
            }
    }

    /**
     * 选择主题色
     */
    fun selectThemeDialog(activity: CAppCompatActivity, listener: ReplaceThemeListener) {
        // The dialog only reports a pick through the listener and applies no theme; the caller
        // decides what to do with the string.
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_select_them_dialog, null)
        builder.setView(view)
        view.findViewById<RelativeLayout>(R.id.colorOrangeRed).setOnClickListener {
                listener.selectedTheme("#F44336")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepPink).setOnClickListener {
            listener.selectedTheme("#E91E63")
        }
        view.findViewById<RelativeLayout>(R.id.colorPurple).setOnClickListener {
            listener.selectedTheme("#9C27B0")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepPurple).setOnClickListener {
            listener.selectedTheme("#673AB7")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepBlue).setOnClickListener {
            listener.selectedTheme("#3F51B5")
        }
        view.findViewById<RelativeLayout>(R.id.colorZhihuBlue).setOnClickListener {
            listener.selectedTheme("#2196F3")
        }
        view.findViewById<RelativeLayout>(R.id.colorShallowBlue).setOnClickListener {
            listener.selectedTheme("#03A9F4")
        }
        view.findViewById<RelativeLayout>(R.id.colorShallowGreen).setOnClickListener {
            listener.selectedTheme("#00BCD4")
        }
        view.findViewById<RelativeLayout>(R.id.colorDuckGreen).setOnClickListener {
            listener.selectedTheme("#009688")
        }
        view.findViewById<RelativeLayout>(R.id.colorFuckGreen).setOnClickListener {
            listener.selectedTheme("#4CAF50")
        }
        view.findViewById<RelativeLayout>(R.id.colorShallowGreen2).setOnClickListener {
            listener.selectedTheme("#8BC34A")
        }
        view.findViewById<RelativeLayout>(R.id.colorShallowYellow).setOnClickListener {
            listener.selectedTheme("#FFEB3B")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepYellow).setOnClickListener {
            listener.selectedTheme("#FFC107")
        }
        view.findViewById<RelativeLayout>(R.id.colorShallowOrange).setOnClickListener {
            listener.selectedTheme("#FF9800")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepOrange).setOnClickListener {
            listener.selectedTheme("#FF5722")
        }
        view.findViewById<RelativeLayout>(R.id.colorBrown).setOnClickListener {
            listener.selectedTheme("#795548")
        }
        view.findViewById<RelativeLayout>(R.id.colorGray).setOnClickListener {
            listener.selectedTheme("#9E9E9E")
        }
        view.findViewById<RelativeLayout>(R.id.colorDeepGray).setOnClickListener {
            listener.selectedTheme("#607D8B")
        }
        view.findViewById<RelativeLayout>(R.id.colorBlack).setOnClickListener {
            listener.selectedTheme("#000000")
        }
        // The nineteen swatches send the same nineteen strings that replaceTheme's when lists, so
        // every pick maps to a ThemeColor.
        builder.show()
    }


}
