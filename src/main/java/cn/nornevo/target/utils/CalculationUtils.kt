package cn.nornevo.target.utils

import java.text.NumberFormat

object CalculationUtils {

    /**获取两个数字的百分率
     *
     * @param v1 参数1
     * @param v2 参数2
     * @return 返回两个数字的百分率，参数2为 0 时返回 0
     */
    fun getTwoNumberPercentage(v1: Int, v2: Int): Int {
        if (v2 == 0) return 0
        val formatter = NumberFormat.getInstance()
        formatter.maximumFractionDigits = 0
        val percentage =(v1.toFloat() / v2) * 100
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
