/*
 * LuBan result: success passes a path, a temp file path and a file name, while failure passes a
 * log string.
 */
package cn.nornevo.target.model.listener

interface OnLuBanListener {

    fun onLuBanSuccess(path: String, tempFilePath: String, fileName: String)

    fun onLuBanFailed(log: String)

}
