/*
 * User trial update outcome: success carries no data, and failure an AVException.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnUpdateUserTrialListener {

    fun onUpdateUserTrialSuccess()

    fun onUpdateUserTrialFailed(err: AVException)

}
