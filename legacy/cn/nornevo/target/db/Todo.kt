package cn.nornevo.target.db

import com.avos.avoscloud.AVClassName
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser

@AVClassName("Todo")
class Todo : AVObject() {
    /**
     * Declared nullable because getString yields null when the key was never set.
     */
    fun getCard_new_date(): String? {
        return getString("card_new_date")
    }

    val card_new_date: Void? = null

    /**
     * Setters only change this local object; the values reach the server when the object is saved.
     */
    fun setCard_new_date(card_new_date: String) {
        put("card_new_date", card_new_date)
    }

    fun getCard_date(): Int? {
        return getInt("card_date")
    }

    fun setCard_date(card_date: Int?) {
        put("card_date", card_date)
    }

    val card_date: Void? = null

    fun getAready_days(): Int? {
        return getInt("aready_days")
    }

    fun setAready_days(aready_days: Int?) {
        put("aready_days", aready_days)
    }

    val aready_days: Void? = null

    fun getAvUser(): AVUser {
        return getAVUser("avUser")
    }

    fun setAvUser(avUser: AVUser) {
        put("avUser", avUser)
    }

    val avUser: Void? = null

    fun getContent(): String {
        return getString("content")
    }

    fun setContent(content: String) {
        put("content", content)
    }

    val content: Void? = null

    fun getDays(): Int? {
        return getInt("days")
    }

    fun setDays(days: Int?) {
        put("days", days)
    }

    val days: Void? = null
}
