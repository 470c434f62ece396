/*
 * Builds a yes/no confirmation dialog. Only the yes button reaches the listener, and each tap
 * passes a new empty image list, so the listener learns only that yes was chosen.
 */
package com.talreRix.dialog

import android.app.Activity
import android.app.AlertDialog

import com.talreRix.R
import com.talreRix.listeners.OnImageDeletedListener

object AlertDialogSingleButton {

    /** Asks [message] with yes and no; yes calls [listener]. */
    @JvmStatic
    fun doubleShow(activity: Activity, message: String, cancelable: Boolean, listener: OnImageDeletedListener) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.app_yes) { _, _ -> listener.onImageDeleted(ArrayList()) }
            .setNegativeButton(R.string.app_no, null)
            .show()
    }
}
