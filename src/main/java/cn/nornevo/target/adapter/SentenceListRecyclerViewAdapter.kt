/*
 * Binds each GetSentenceDataListBean to a row showing its content, an author line and a date label
 * derived from its creation time, and registers the row card for child-click events.
 */
package cn.nornevo.target.adapter

import android.widget.TextView

import cn.nornevo.target.R
import cn.nornevo.target.bean.api.GetSentenceDataListBean
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.ThemeUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SentenceListRecyclerViewAdapter(layoutResId: Int, data: MutableList<GetSentenceDataListBean>)
    : BaseQuickAdapter<GetSentenceDataListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: GetSentenceDataListBean) {
        helper.addOnClickListener(R.id.item_cardView)
        helper.getView<TextView>(R.id.sentence_title).text = item.getContent()
        // The author is shown only when it is non-empty and the item isn't anonymous; if either
        // check fails, the fixed "匿名" label is shown instead.
        if (item.getAuthor() != "" && !item.isAnonymous()) {
            helper.getView<TextView>(R.id.sentence_author).text = item.getAuthor()
        } else {
            helper.getView<TextView>(R.id.sentence_author).text = "匿名"
        }
        helper.getView<TextView>(R.id.sentence_author).setTextColor(ThemeUtils.theme())
        helper.getView<TextView>(R.id.sentence_date).text = DateUtils.checkToDayCompareStrDate(item.getCreateAt())
    }
}
