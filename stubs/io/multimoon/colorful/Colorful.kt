/*
 * Stand-in for the Colorful theme library (io.multimoon.colorful), written for this project from
 * the app's own calls (utils/ThemeUtils.kt and the activities that extend CAppCompatActivity).
 * It is not the library's code: the chosen primary colour is kept in SharedPreferences so it
 * survives a restart, and CAppCompatActivity paints its shades on each screen.
 */
package io.multimoon.colorful

import android.app.Application
import android.content.Context

/** A colour the theme can use; it hands out its shades through a [ColorPack]. */
interface ThemeColorInterface {
    fun getColorPack(): ColorPack
}

/** One packed ARGB colour. */
class ColorfulColor(private val color: Int) {
    fun asInt(): Int = color
}

/** The shades of one theme colour: the normal one (toolbar) and a darker one (status bar). */
class ColorPack(private val normal: ColorfulColor, private val dark: ColorfulColor) {
    fun normal(): ColorfulColor = normal
    fun dark(): ColorfulColor = dark
}

/** The Material palette colours, as 500 (normal) and 700 (dark) shades. */
enum class ThemeColor(normal: Int, dark: Int) : ThemeColorInterface {
    RED(0xFFF44336.toInt(), 0xFFD32F2F.toInt()),
    PINK(0xFFE91E63.toInt(), 0xFFC2185B.toInt()),
    PURPLE(0xFF9C27B0.toInt(), 0xFF7B1FA2.toInt()),
    DEEP_PURPLE(0xFF673AB7.toInt(), 0xFF512DA8.toInt()),
    INDIGO(0xFF3F51B5.toInt(), 0xFF303F9F.toInt()),
    BLUE(0xFF2196F3.toInt(), 0xFF1976D2.toInt()),
    LIGHT_BLUE(0xFF03A9F4.toInt(), 0xFF0288D1.toInt()),
    CYAN(0xFF00BCD4.toInt(), 0xFF0097A7.toInt()),
    TEAL(0xFF009688.toInt(), 0xFF00796B.toInt()),
    GREEN(0xFF4CAF50.toInt(), 0xFF388E3C.toInt()),
    LIGHT_GREEN(0xFF8BC34A.toInt(), 0xFF689F38.toInt()),
    YELLOW(0xFFFFEB3B.toInt(), 0xFFFBC02D.toInt()),
    AMBER(0xFFFFC107.toInt(), 0xFFFFA000.toInt()),
    ORANGE(0xFFFF9800.toInt(), 0xFFF57C00.toInt()),
    DEEP_ORANGE(0xFFFF5722.toInt(), 0xFFE64A19.toInt()),
    BROWN(0xFF795548.toInt(), 0xFF5D4037.toInt()),
    GREY(0xFF9E9E9E.toInt(), 0xFF616161.toInt()),
    BLUE_GREY(0xFF607D8B.toInt(), 0xFF455A64.toInt()),
    BLACK(0xFF000000.toInt(), 0xFF000000.toInt());

    private val pack = ColorPack(ColorfulColor(normal), ColorfulColor(dark))

    override fun getColorPack(): ColorPack = pack
}

/**
 * What the theme is before the user has chosen anything. Only the primary colour is kept: the app
 * always passes it as the accent too, with no dark theme and no translucent status bar.
 */
class Defaults(
    val primaryColor: ThemeColorInterface,
    accentColor: ThemeColorInterface,
    useDarkTheme: Boolean,
    translucent: Boolean
)

private const val PREFS_NAME = "io.multimoon.colorful"
private const val KEY_PRIMARY = "primary_color"

/** The current theme choice, read from the stored settings (or the defaults) at start-up. */
class ColorfulDelegate internal constructor(private var primaryColor: ThemeColorInterface) {
    fun getPrimaryColor(): ThemeColorInterface = primaryColor

    fun edit(): ThemeEditor = ThemeEditor(this, primaryColor)

    internal fun update(primary: ThemeColorInterface) {
        primaryColor = primary
    }
}

/**
 * Collects a new theme choice; [apply] stores it and makes it current. The app always sets the
 * accent to the primary colour and switches dark theme and translucency off, so only the primary
 * colour is kept.
 */
class ThemeEditor internal constructor(private val delegate: ColorfulDelegate, private var primaryColor: ThemeColorInterface) {
    fun setPrimaryColor(color: ThemeColorInterface): ThemeEditor {
        primaryColor = color
        return this
    }

    fun setAccentColor(color: ThemeColorInterface): ThemeEditor = this

    fun setTranslucent(translucent: Boolean): ThemeEditor = this

    fun setDarkTheme(darkTheme: Boolean): ThemeEditor = this

    /** Writes the choice to storage (synchronously), makes it current, then runs [callback]. */
    fun apply(context: Context, callback: () -> Unit) {
        val editor = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        nameOf(primaryColor)?.let { editor.putString(KEY_PRIMARY, it) }
        editor.commit()
        delegate.update(primaryColor)
        callback()
    }

    private fun nameOf(color: ThemeColorInterface): String? = (color as? ThemeColor)?.name
}

private var colorfulDelegate: ColorfulDelegate? = null

/** The current theme; [initColorful] must have run first. */
fun Colorful(): ColorfulDelegate =
    colorfulDelegate ?: throw IllegalStateException("Colorful has not been initialised: call initColorful(application, defaults) first")

internal fun colorfulOrNull(): ColorfulDelegate? = colorfulDelegate

/** Loads the stored theme choice, falling back to [defaults] for whatever was never stored. */
fun initColorful(app: Application, defaults: Defaults) {
    val prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    colorfulDelegate = ColorfulDelegate(colorOf(prefs.getString(KEY_PRIMARY, null)) ?: defaults.primaryColor)
}

private fun colorOf(name: String?): ThemeColorInterface? =
    if (name == null) null else ThemeColor.values().firstOrNull { it.name == name }
