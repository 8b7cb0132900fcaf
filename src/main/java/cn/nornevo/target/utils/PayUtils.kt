/*
 * Charges amount through Billing.pay and, when that returns true, marks the current user as paid
 * by saving isPayUser = 1, the value LeanCloudFactory.checkIsPayUser reads. After a good save,
 * refresh() refetches the user. A failed save leaves the payment made but the flag unsaved, and
 * shows the error code.
 */
package cn.nornevo.target.utils

import android.app.Activity

import cn.nornevo.target.net.LeanCloudFactory

import com.avos.avoscloud.AVException
import com.avos.avoscloud.SaveCallback

import standin.billing.Billing

object PayUtils {

    /**
     * 支付升级永久版，amount 单位为分。支付成功后把当前用户标记为永久版用户
     */
    fun startTrPay(activity: Activity, amount: Int) {
        if (Billing.pay(amount)) {
            val user = LeanCloudFactory.retUser()
            user.put("isPayUser", 1)
            user.saveInBackground(object : SaveCallback() {
                override fun done(e: AVException?) {
                    if (e == null) {
                        LeanCloudFactory.refresh()
                        ToastUtils.showToast(activity, "支付成功，感谢支持！")
                    } else {
                        ToastUtils.showToast(activity, "支付成功，但保存永久版状态失败：" + e.code)
                    }
                }
            })
        } else {
            ToastUtils.showToast(activity, "支付未完成")
        }
    }
}
