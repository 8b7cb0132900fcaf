/*
 * Small numeric helpers that turn a part-of-total pair into a whole percentage and a hundredths
 * integer into a Float.
 */
package cn.nornevo.target.utils

import java.text.NumberFormat

object CalculationUtils {

    /**获取两个数字的百分率
     *
     * @param part 参数1
     * @param total 参数2
     * @return 返回两个数字的百分率，参数2为 0 时返回 0
     */
    fun getTwoNumberPercentage(part: Int, total: Int): Int {
        if (total == 0) return 0
        val formatter = NumberFormat.getInstance()
        formatter.maximumFractionDigits = 0
        // For example, part 2 and total 3 give 66.67, which the zero-fraction formatter rounds to
        // "67", so the method returns 67.
        val percentage =(part.toFloat() / total) * 100
        val format = formatter.format(percentage.toDouble())
        return format.toInt()
    }

    /**将int类型转换为 x.xx 格式的float
     *
     * @param number 传入的数值，如 231 会被转为 2.31
     * @return 返回 x.xx 格式的float
     */
    fun getNumberToFloat(number: Int): Float {
        return (number * 1.00f) / 100
    }
}
