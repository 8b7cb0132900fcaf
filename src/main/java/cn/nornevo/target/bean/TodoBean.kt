package cn.nornevo.target.bean

import com.avos.avoscloud.AVClassName
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser

@AVClassName("Todo")
class TodoBean : AVObject() {

    var content: String? = ""
        get() = getString("content")
        set(value) {
            put("content", value)
            field = Unit.toString()
        }

    /**
     * Stored under the key "excition", not "incentive", so any query on this value must use that
     * key.
     */
    var incentive: String? = ""
        get() = getString("excition")
        set(value) {
            put("excition", value)
            field = Unit.toString()
        }

    var todoType: Int
        get() = getInt("todo_type")
        set(type) = put("todo_type", type)

    var alreadyDay: Int
        get() = getInt("aready_days")
        set(already_days) = put("aready_days", already_days)

    var targetDay: Int
        get() = getInt("days")
        set(days) = put("days", days)

    var cardDateStr: String?
        get() = getString("card_new_date")
        set(card_date_str) = put("card_new_date", card_date_str)

    var cardDateNum: Int?
        get() = getInt("card_date")
        set(card_date_num) = put("card_date", card_date_num)

    var user: AVUser
        get() = getAVUser("avUser")
        set(user) = put("avUser", user)

    var deleteWhenUnPunched: Boolean
        get() = getBoolean("deleteWhenUnPunched")
        set(deleteWhenUnPunched) = put("deleteWhenUnPunched", deleteWhenUnPunched)
}
