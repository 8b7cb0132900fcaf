package cn.nornevo.target.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.nornevo.progresstext.view.ProgressText
import cn.nornevo.target.R
import cn.nornevo.target.bean.TodoBean
import cn.nornevo.target.utils.CalculationUtils
import cn.nornevo.target.utils.DateUtils
import cn.nornevo.target.utils.ImageUtils
import cn.nornevo.target.utils.ThemeUtils
import cn.nornevo.target.views.FloatTextProgressBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TodoRecyclerViewAdapter(layoutResId: Int, data: MutableList<TodoBean>) : BaseQuickAdapter<TodoBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Read once at construction, so later theme changes miss these tints, while the check-in icon
     * reads the theme afresh at each bind.
     */
    private val themeColor = ThemeUtils.theme()
    override fun convert(helper: BaseViewHolder, item: TodoBean) {
        helper.getView<TextView>(R.id.main_todo_card).setTextColor(themeColor)
        if (item.todoType == 0) {
            // The "top" field is cast straight to Boolean, so a missing (null) or non-Boolean
            // value throws here; true prefixes the content with the pin label.
            if (item.get("top") as Boolean) {
                helper.setText(R.id.main_todo_content, "置顶：" + item.content)
            } else {
                helper.setText(R.id.main_todo_content, item.content)
            }
            // Made visible explicitly because type 1 rows hide this bar and views are recycled
            // between types.
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).visibility = View.VISIBLE
            // Progress comes from alreadyDay and targetDay through CalculationUtils; the same
            // color is then applied to the bar's fill, rect and triangle.
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).setProgress(CalculationUtils.getTwoNumberPercentage(item.alreadyDay, item.targetDay))
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).setFillColor(themeColor)
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).setRectColor(themeColor)
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).setTriangleColor(themeColor)
            // The head, divider and unit labels are reset on each bind along with the animated
            // count of alreadyDay over targetDay.
            helper.getView<ProgressText>(R.id.main_todo_progress).setHeadText("已坚持")
            helper.getView<ProgressText>(R.id.main_todo_progress).startSetTextAnimationWithNumber(item.alreadyDay, item.targetDay)
            helper.getView<ProgressText>(R.id.main_todo_progress).setLineText("/")
            helper.getView<ProgressText>(R.id.main_todo_progress).setBottomText("天")
            helper.getView<ProgressText>(R.id.main_todo_progress).setStartTextColor(themeColor)
            helper.getView<ProgressText>(R.id.main_todo_progress).setLineColor(themeColor)
            helper.getView<ProgressText>(R.id.main_todo_progress).setEndTextColor(themeColor)
            // cardDateNum must be non-null or this throws. When it equals today's date the
            // "签" icon is shown; otherwise the "未打卡" label is shown. The other one is hidden,
            // as a recycled row may still show it.
            if (item.cardDateNum!! == DateUtils.getSysTodayDateInt()) {
                helper.getView<ImageView>(R.id.main_todo_img).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.main_todo_card).visibility = View.GONE
                ImageUtils.setCardedImageIcon(helper.getView(R.id.main_todo_img), "签", ThemeUtils.theme())
            } else {
                helper.getView<TextView>(R.id.main_todo_card).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.main_todo_img).visibility = View.GONE
                helper.getView<TextView>(R.id.main_todo_card).text = "未打卡"
            }
            // Registering on item_cardView lets the adapter's child click and long-click listeners
            // receive taps on the card for this position.
            helper.addOnClickListener(R.id.item_cardView)
            helper.addOnLongClickListener(R.id.item_cardView)
        } else if (item.todoType == 1) {
            if (item.get("top") as Boolean) {
                helper.getView<TextView>(R.id.main_todo_content).text = "置顶：" + item.content
            } else {
                helper.getView<TextView>(R.id.main_todo_content).text = item.content
            }
            helper.getView<FloatTextProgressBar>(R.id.floatTextProgressBar).visibility = View.GONE
            helper.getView<ProgressText>(R.id.main_todo_progress).setHeadText("已坚持")
            // alreadyDay is passed as both numbers, so the counter shows the count over itself.
            helper.getView<ProgressText>(R.id.main_todo_progress).startSetTextAnimationWithNumber(item.alreadyDay, item.alreadyDay)
            helper.getView<ProgressText>(R.id.main_todo_progress).setLineText("/")
            helper.getView<ProgressText>(R.id.main_todo_progress).setBottomText("天")
            helper.getView<ProgressText>(R.id.main_todo_progress).setStartTextColor(themeColor)
            helper.getView<ProgressText>(R.id.main_todo_progress).setLineColor(themeColor)
            helper.getView<ProgressText>(R.id.main_todo_progress).setEndTextColor(themeColor)
            // Same today check as type 0, resetting both views either way.
            if (item.cardDateNum!! == DateUtils.getSysTodayDateInt()) {
                helper.getView<ImageView>(R.id.main_todo_img).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.main_todo_card).visibility = View.GONE
                ImageUtils.setCardedImageIcon(helper.getView(R.id.main_todo_img), "签", ThemeUtils.theme())
            } else {
                helper.getView<TextView>(R.id.main_todo_card).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.main_todo_img).visibility = View.GONE
                helper.getView<TextView>(R.id.main_todo_card).text = "未打卡"
            }
            helper.addOnClickListener(R.id.item_cardView)
            helper.addOnLongClickListener(R.id.item_cardView)
        }
    }
}
