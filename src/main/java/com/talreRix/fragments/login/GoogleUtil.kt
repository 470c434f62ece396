package com.talreRix.fragments.login

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.talreRix.R
import com.talreRix.appdata.structure.BaseActivity

/**
 * Google sign-in for the login screens: login() starts it for request 1001, and
 * LoginSignUpActivity hands that result to onActivityResult. The marketplace server has no
 * social-login call, so the result only shows a toast.
 */
class GoogleUtil(private val activity: BaseActivity, private val client: GoogleSignInClient) {

    fun login() {
        activity.startActivityForResult(client.signInIntent, REQUEST_CODE)
    }

    fun onActivityResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        activity.showToast(
            activity.getString(
                if (task.isSuccessful) R.string.screens_social_no_server else R.string.screens_social_failed
            )
        )
    }

    companion object {
        const val REQUEST_CODE = 1001
    }
}
