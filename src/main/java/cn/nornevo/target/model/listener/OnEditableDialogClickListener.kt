/*
 * Editable dialog click callback, passing the content string together with a ChangeUserProfileEnum
 * value.
 */
package cn.nornevo.target.model.listener

import cn.nornevo.target.utils.enums.ChangeUserProfileEnum

interface OnEditableDialogClickListener {

    fun onClick(content:String, changeUserProfileEnum: ChangeUserProfileEnum)

}
