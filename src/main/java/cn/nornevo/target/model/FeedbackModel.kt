package cn.nornevo.target.model

import cn.nornevo.target.model.listener.OnFeedbackListener

import com.avos.avoscloud.AVUser

/**
 * Submits user feedback; the outcome is reported only through the listener.
 */
interface FeedbackModel {
    /**
     * 反馈
     * @param content 反馈内容
     * @param contact 联系方式
     * @param userName 用户名
     * @param user AVUser
     * @param listener 监听
     */
    fun feedback(
        content: String,
        contact: String,
        userName: String,
        user: AVUser,
        listener: OnFeedbackListener
    )

}
