package cn.nornevo.target.model.listener

import android.widget.TextView
import com.avos.avoscloud.AVException

interface OnUpdateForeverTodoListener {

    /**
     * The TextViews come back with the new text; the receiver gets no other link between result
     * and views.
     */
    fun onUpdateForeverTodoSuccess(content: String, incentive: String, contentTextView: TextView, incentiveTextView: TextView, day: Int)

    fun onUpdateForeverTodoFailed(err: AVException)

}
