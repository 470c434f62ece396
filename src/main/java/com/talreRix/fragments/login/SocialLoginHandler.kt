package com.talreRix.fragments.login

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.talreRix.R
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.appdata.structure.BaseFragment

/**
 * Base of the login steps that offer Facebook and Google sign-in. LoginSignUpActivity hands the
 * providers' results to googleUtil (request 1001) and callbackManager (other results). The
 * marketplace server has no social-login call, so a result only shows a toast.
 */
open class SocialLoginHandler : BaseFragment() {
    var googleUtil: GoogleUtil? = null
    var callbackManager: CallbackManager? = null

    fun socialLoginInit(activity: BaseActivity) {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    activity.showToast(activity.getString(R.string.screens_social_no_server))
                }

                override fun onCancel() {
                    activity.showToast(activity.getString(R.string.screens_social_cancelled))
                }

                override fun onError(error: FacebookException) {
                    activity.showToast(activity.getString(R.string.screens_social_failed))
                }
            })
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleUtil = GoogleUtil(activity, GoogleSignIn.getClient(activity, options))
    }

    /** Started from the activity, so the result reaches LoginSignUpActivity with Facebook's own request code. */
    fun goTofacebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(requireActivity(), listOf("email", "public_profile"))
    }
}
