/*
 * The dialog is held weakly so that a closed activity's dialog can be collected; run() dismisses
 * whatever is still reachable and clears the slot, so a second run() does nothing.
 */
package cn.nornevo.target.utils

import android.app.Dialog

import java.lang.ref.WeakReference

/**
 * Closes the dialog an action was started from, once that action has gone through.
 */
object ProcessUtils {

    private var dialogRef: WeakReference<Dialog>? = null

    /**
     * The dialog still showing while its action runs. Set where the dialog is shown.
     */
    var dialog: Dialog?
        get() = dialogRef?.get()
        set(value) {
            dialogRef = if (value == null) null else WeakReference(value)
        }

    fun run() {
        // Dismissing a dialog that the user already closed does nothing.
        dialog?.dismiss()
        dialog = null
    }
}
