package cn.nornevo.target.adapter

import android.widget.TextView

import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoCardRecordBean
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.ThemeUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RecordListRecyclerViewAdapter(layoutResId: Int, data: MutableList<TodoCardRecordBean>)
    : BaseQuickAdapter<TodoCardRecordBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TodoCardRecordBean) {
        helper.setText(R.id.record_list_date, DateUtils.checkToDayCompareCardListDay(item.cardDate, item.createdAt))
        helper.setText(R.id.record_list_content, item.cardContent)
        // The theme color is read on every bind, so a theme change shows on rows as they rebind.
        helper.getView<TextView>(R.id.record_list_content).setTextColor(ThemeUtils.theme())
        helper.setText(R.id.record_list_u, DateUtils.retDateToE(item.createdAt))
    }
}
