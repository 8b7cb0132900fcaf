package cn.nornevo.target.common

object Common {

    /**
     * 代表待办分类属性
     **/
    var selectedTodoClassification:Int = 2
}
