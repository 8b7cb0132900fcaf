/*
 * Showing a dialog replaces the previous one and dismissing forgets it, so the field holds at most
 * one dialog and its activity.
 */
package cn.nornevo.target.utils

import android.app.Activity
import android.app.ProgressDialog

/**
 * The one progress dialog the app shows at a time.
 */
object ProgressUtils {

    private var progressDialog: ProgressDialog? = null

    fun showProgressDialog(activity: Activity, msg: String) {
        // A dialog still open is closed first, so none is left behind.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(msg)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        // The dialog is not cancelable, so back does not close it and every show needs a later
        // dismissProgressDialog().
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        // Some results dismiss without a dialog having been shown, so none open is no error.
        progressDialog?.dismiss()
        progressDialog = null
    }
}
