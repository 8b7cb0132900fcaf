/*
 * Pay QR code download result: success gives a path string, and failure a message.
 */
package cn.nornevo.target.model.listener

interface OnDownloadPayQRCodeListener {

    fun onDownloadPayQRCodeSuccess(path: String)

    fun onDownloadPayQRCodeFailed(message:String)

}
