/*
 * Email configuration result callbacks; both pass the calling CAppCompatActivity, and failure adds
 * an Int code.
 */
package cn.nornevo.target.model.listener

import io.multimoon.colorful.CAppCompatActivity

interface OnConfigEmailListener {

    fun onConfigEmailSuccess(activity: CAppCompatActivity)

    fun onConfigEmailFailed(activity: CAppCompatActivity, errorCode: Int)

}
