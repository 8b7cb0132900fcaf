/*
 * Result of editing a record, with failure reported as an Int error code.
 */
package cn.nornevo.target.model.listener

interface OnEditRecordListener {

    fun onEditRecordSuccess()

    fun onEditRecordFailed(errorCode: Int)

}
