/*
 * Shows a dialog with one text field and passes the entered text back to a listener. Each show()
 * call inflates a new layout and sets the field's hint. The confirm button sends the text and the
 * stored enum to listener.onClick, and the cancel button only closes the dialog.
 */
package cn.nornevo.target.views

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import cn.nornevo.target.R
import cn.nornevo.target.model.listener.OnEditableDialogClickListener
import cn.nornevo.target.utils.enums.ChangeUserProfileEnum

/**
 * EditableWithDialog是个获得用户输入编辑框的对话框
 *
 * @param activity 该对话框被调用的Activity
 * @param hint 用户输入框的提示内容
 * @param changeUserProfileEnum [ChangeUserProfileEnum] 用于区分在哪种活动类型中调用该对话框
 * @param listener 选择确认后的回调函数
 */
class EditableWithDialog(
    private val activity: Activity,
    private val hint: String,
    private val changeUserProfileEnum: ChangeUserProfileEnum,
    private val listener: OnEditableDialogClickListener
) {

    fun show() {
        val builder = AlertDialog.Builder(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_editable_dialog, null)
        builder.setView(dialogView)


        val editText = dialogView.findViewById<EditText>(R.id.editText)
        editText.hint = hint

        // The text is read when the button is clicked, so the callback gets the final input. An
        // empty field is passed on as an empty string.
        builder.setPositiveButton("确定") { _, _ ->
            listener.onClick(editText.text.toString(), changeUserProfileEnum)
        }

        // Cancel, like any other dismissal, closes the dialog without calling the listener.
        builder.setNegativeButton("取消") { _, _ -> }

        builder.show()
    }
}
