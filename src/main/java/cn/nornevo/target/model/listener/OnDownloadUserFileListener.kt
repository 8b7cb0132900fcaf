/*
 * User file download result, delivering the file as an in-memory byte array or a failure message.
 */
package cn.nornevo.target.model.listener

interface OnDownloadUserFileListener {

    fun onDownloadFileSuccess(buffer: ByteArray)

    fun onDownloadFileFailed(message:String)
}
