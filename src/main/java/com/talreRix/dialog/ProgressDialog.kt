/*
 * Keeps at most one loading dialog through this object: show closes any earlier one before opening
 * a new spinner, and dismiss closes it and forgets it.
 */
package com.talreRix.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** The app's one loading dialog: a spinner that the user cannot dismiss. */
object ProgressDialog {
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity?) {
        // A null or finishing activity gets no dialog, and any earlier dialog stays up because the
        // return comes before dismiss().
        if (activity == null || activity.isFinishing) return
        dismiss()
        val progress = Dialog(activity)
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progress.setContentView(ProgressBar(activity))
        progress.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progress.setCancelable(false)
        progress.show()
        dialog = progress
    }

    @JvmStatic
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: RuntimeException) {
            // Its activity's window is already gone.
        }
        // Cleared even when dismiss throws, so the next show starts fresh.
        dialog = null
    }
}
