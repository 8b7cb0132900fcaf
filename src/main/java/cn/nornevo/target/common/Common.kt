package cn.nornevo.target.common

/**
 * Although named a fixed value, this is a var, so any reassignment changes it for every reader.
 */
object Common {

    /**
     * 代表待办分类属性
     **/
    var todoClassificationFixedValue:Int = 2
}
