/*
 * User trial forever update result: success gives an Int position, and failure an AVException.
 */
package cn.nornevo.target.model.listener

import com.avos.avoscloud.AVException

interface OnUpdateUserTrialForeverListener {

    fun onUpdateUserTrialForeverSuccess(position: Int)

    fun onUpdateUserTrialForeverFailed(err: AVException)

}
