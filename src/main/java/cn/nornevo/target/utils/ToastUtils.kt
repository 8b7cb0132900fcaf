/*
 * Shows a short CoolToast on the current theme's primary color from ThemeUtils.theme(), with the
 * default text size and radius and a shadow of 3.
 */
package cn.nornevo.target.utils

import android.content.Context
import cn.nornevo.cooltoast.view.CoolToast

object ToastUtils {
    fun showToast(context: Context, msg: String) {
        val coolToast = CoolToast()
        coolToast.init(context)
        coolToast.bgColor(ThemeUtils.theme())
            .bgTextSize(CoolToast.DEFAULT_SIZE)
            .bgRadius(CoolToast.DEFAULT_RADIUS)
            .shadow(3f)
            .short_(msg)
            .show()
    }
}
