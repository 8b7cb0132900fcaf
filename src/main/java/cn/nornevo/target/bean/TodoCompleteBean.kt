package cn.nornevo.target.bean

import com.avos.avoscloud.AVClassName
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser

@AVClassName("Complete")
class TodoCompleteBean : AVObject() {

    var todoId: String? = null
        get() = getString("todoId")
        set(value) {
            put("todoId", value)
            field = Unit.toString()
        }

    var title: String = ""
        get() = getString("title")
        set(value) {
            put("title", value)
            field = Unit.toString()
        }

    var targetDay: Int
        get() = getInt("days")
        set(targetDay) = put("days", targetDay)

    var alreadyDay: Int
        get() = getInt("aready_days")
        set(alreadyDay) = put("aready_days", alreadyDay)

    var user: AVUser
        get() = getAVUser("avUser")
        set(user) = put("avUser", user)
}
