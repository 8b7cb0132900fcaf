/*
 * Lets the user pick a widget theme, stored as mode 1 for transparent, 2 for light or 3 for dark.
 * The dialog first checks the radio button for the saved mode. Each button's click unchecks the
 * other two and saves its own mode at once, so there is no confirm step. When the dialog closes
 * for any reason, a broadcast asks WidgetProvider to update, so the widget picks up the last saved
 * mode. The object holds no state between calls.
 */
package cn.nornevo.target.views

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton

import cn.nornevo.target.R
import cn.nornevo.target.controller.activity.provider.WidgetProvider
import cn.nornevo.target.utils.perferences.WidgetShowModePreference

object WidgetThemeDialog {
    fun showSelectThemeDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("部件主题")
        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.layout_dialog_widget_theme, null)
        val radioButtonTransparent =
            layout.findViewById<AppCompatRadioButton>(R.id.theme_transparent_radio)
        val radioButtonLight = layout.findViewById<AppCompatRadioButton>(R.id.theme_light_radio)
        val radioButtonDark = layout.findViewById<AppCompatRadioButton>(R.id.theme_dark_radio)

        val themeId = WidgetShowModePreference.getWidgetShowMode(activity)
        // A saved value other than 1, 2 or 3 leaves all three buttons unchecked.
        when (themeId) {
            1 -> {
                radioButtonTransparent.isChecked = true
            }

            2 -> {
                radioButtonLight.isChecked = true
            }

            3 -> {
                radioButtonDark.isChecked = true
            }
        }

        // The listeners uncheck the other buttons themselves, so only the clicked button stays
        // checked.
        radioButtonTransparent.setOnClickListener {
            if (radioButtonLight.isChecked) {
                radioButtonLight.isChecked = false
            }
            if (radioButtonDark.isChecked) {
                radioButtonDark.isChecked = false
            }
            // The mode is saved on the click itself. Closing the dialog afterwards does not undo
            // it.
            WidgetShowModePreference.setWidgetShowMode(activity, 1)
        }
        radioButtonLight.setOnClickListener {
            if (radioButtonTransparent.isChecked) {
                radioButtonTransparent.isChecked = false
            }
            if (radioButtonDark.isChecked) {
                radioButtonDark.isChecked = false
            }
            WidgetShowModePreference.setWidgetShowMode(activity, 2)
        }
        radioButtonDark.setOnClickListener {
            if (radioButtonTransparent.isChecked) {
                radioButtonTransparent.isChecked = false
            }
            if (radioButtonLight.isChecked) {
                radioButtonLight.isChecked = false
            }
            WidgetShowModePreference.setWidgetShowMode(activity, 3)
        }
        builder.setView(layout)

        // 该回调在对话框关闭时调用，通知部件刷新
        builder.setOnDismissListener {
            // An explicit intent, so only WidgetProvider gets the update action.
            val intent = Intent(activity, WidgetProvider::class.java)
            intent.action = WidgetProvider.ACTION_UPDATE_WIDGET
            activity.sendBroadcast(intent)
        }

        // The dismiss listener also runs on back press or a touch outside the dialog, so the
        // widget is refreshed even when the mode did not change.
        builder.create().show()
    }
}
