/*
 * Wraps the cloud "Complete" class, exposing typed getters and setters for title, avUser, days and
 * aready_days over the AVObject key store.
 */
package cn.nornevo.target.db

import com.avos.avoscloud.AVClassName
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser

@AVClassName("Complete")
class Complete : AVObject() {


    fun getTitle(): String {
        return getString("title")
    }

    fun setTitle(title: String) {
        put("title", title)
    }

    val title: Void? = null

    fun getAVUser(): AVUser {
        return getAVUser("avUser")
    }

    /**
     * The getter reads back the same "avUser" key string, so changing it on one side alone breaks
     * the other.
     */
    fun setAVUser(avUser: AVUser) {
        put("avUser", avUser)
    }

    val avUser: Void? = null

    fun getDays(): Int {
        return getInt("days")
    }

    fun setDays(days: Int) {
        put("days", days)
    }

    val days: Void? = null

    fun getAready_days(): Int {
        return getInt("aready_days")
    }

    fun setAready_days(aready_days: Int) {
        put("aready_days", aready_days)
    }

    val aready_days: Void? = null
}
