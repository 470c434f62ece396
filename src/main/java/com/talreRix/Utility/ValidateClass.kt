package com.talreRix.Utility

import android.app.Activity
import android.util.Patterns
import android.widget.EditText

class ValidateClass(private val activity: Activity) {

    /** True when the trimmed text is an email address; otherwise, with [showError], sets [message] as the field's error. */
    fun checkEmail(editText: EditText, message: String, showError: Boolean): Boolean {
        val valid = Patterns.EMAIL_ADDRESS.matcher(editText.text.toString().trim()).matches()
        if (!valid && showError) editText.error = message
        return valid
    }
}
