package cn.nornevo.target.bean

import com.avos.avoscloud.AVClassName
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser

@AVClassName("TodoCardRecord")
class TodoCardRecordBean : AVObject() {

    /**
     * Declared non-null, so reading a record that lacks this key throws instead of yielding null.
     */
    var content: String = ""
        get() = getString("content")
        set(value) {
            put("content", value)
            field = Unit.toString()
        }

    var cardContent: String = ""
        get() = getString("card_content")
        set(value) {
            put("card_content", value)
            field = Unit.toString()
        }

    /**
     * Date parts are stored as strings, separately from the numeric "card_date".
     */
    var year: String = ""
        get() = getString("year")
        set(value) {
            put("year", value)
            field = Unit.toString()
        }

    var month: String = ""
        get() = getString("month")
        set(value) {
            put("month", value)
            field = Unit.toString()
        }

    var day: String = ""
        get() = getString("day")
        set(value) {
            put("day", value)
            field = Unit.toString()
        }

    var time: String = ""
        get() = getString("time")
        set(value) {
            put("time", value)
            field = Unit.toString()
        }

    var cardDate: Int
        get() = getInt("card_date")
        set(cardDate) = put("card_date", cardDate)

    var user: AVUser
        get() = getAVUser("avUser")
        set(user) = put("avUser", user)

    var todo: TodoBean
        get() = getAVObject<AVObject>("todo") as TodoBean
        set(todoBean) = put("todo", todoBean)

}
