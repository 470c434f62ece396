/*
 * Each method builds an explicit Intent for cls and starts it from the given activity. The caller
 * is finished only after the start call when finish is set, so the new screen is always launched
 * first.
 */
package com.talreRix.Utility

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Starting screens: [finish] also closes the calling activity. */
object Transition {

    @JvmStatic
    @JvmOverloads
    fun startActivity(activity: Activity, cls: Class<*>, finish: Boolean = false) {
        activity.startActivity(Intent(activity, cls))
        if (finish) activity.finish()
    }

    /** Opens [cls] with [bundle] as extras; [clearTask] makes it the only screen of the task. */
    @JvmStatic
    fun transit(activity: Activity, cls: Class<*>, finish: Boolean, bundle: Bundle?, clearTask: Boolean) {
        val intent = Intent(activity, cls)
        if (bundle != null) intent.putExtras(bundle)
        // NEW_TASK together with CLEAR_TASK empties the task before the new screen starts, so back
        // does not return to earlier screens.
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        if (finish) activity.finish()
    }

    @JvmStatic
    @JvmOverloads
    fun transitForResult(activity: Activity, cls: Class<*>, requestCode: Int, bundle: Bundle?, finish: Boolean = false) {
        val intent = Intent(activity, cls)
        if (bundle != null) intent.putExtras(bundle)
        // The opened screen's result comes back to this activity's onActivityResult, tagged with
        // requestCode.
        activity.startActivityForResult(intent, requestCode)
        if (finish) activity.finish()
    }
}
