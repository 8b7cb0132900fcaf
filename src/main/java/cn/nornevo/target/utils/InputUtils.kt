/*
 * Shows and hides the soft keyboard for an EditText and keeps spaces out of it, where the space is
 * what insertSpace() returns.
 */
package cn.nornevo.target.utils

import android.content.Context
import android.text.InputFilter
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object InputUtils {

    fun insertSpace(): String {
        return " "
    }

    fun hideSoftWare(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showSoftWare(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 禁止输入空格
     */
    fun setEditTextInhibitInputSpace(editText: EditText) {
        // Returning null keeps the typed text; otherwise the returned text replaces it, so pasting
        // "a b c" inserts "abc".
        val filter = InputFilter { source, _, _, _, _, _ ->
            if (source.contains(insertSpace())) source.toString().replace(insertSpace(), "") else null
        }
        // The filter is appended to the existing ones, so others such as a length limit stay in
        // force.
        editText.filters = editText.filters + filter
    }
}
