/*
 * Hosts the login and sign-up screens in the frame_login_signup container. onCreate stores the
 * intent extras, requests an FCM token and initialises the Facebook SDK. It then opens login
 * directly when the back flag is set or "signature" is "Login", and opens SplashFragment
 * otherwise. goTOLogin picks the OTP or the email login screen from the config. onActivityResult
 * passes successful results to the current login fragment's helpers, or finishes this activity for
 * request codes 10 and 300.
 */
package com.talreRix.fragments.login

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.FacebookSdk
import com.talreRix.R
import com.talreRix.Utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.fcm.FCMTokenInterface
import com.talreRix.appdata.fcm.MyFirebaseInstanceIdService
import com.talreRix.appdata.structure.BaseActivity

class LoginSignUpActivity : BaseActivity() {
    private var isFromSignUp = false
    private var isBackToScreen: Boolean = false
    private  var referrerClient: InstallReferrerClient?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sign_up)
        getBundleData()
        fetchFCMToken()

        if (intent.hasExtra("is_back_sm_screen")) {
            isBackToScreen = intent.getBooleanExtra("is_back_sm_screen", false)
        }
        FacebookSdk.sdkInitialize(this)
        // The bundle carries both flags to whichever first screen is shown. It also gives
        // LoginOtpFragment the non-null arguments it reads with !!.
        val bundle = Bundle()
        bundle.putBoolean("is_back_sm_screen", isBackToScreen)
        bundle.putBoolean("is_from_sign_up", isFromSignUp)
        if (isBackToScreen) {
            goTOLogin(bundle)
        } else {
            // A missing "signature" extra gives null, which does not equal "Login", so the splash
            // screen is shown.
            val loginBy = intent.getStringExtra("signature")
            if (loginBy == "Login") {
                goTOLogin(bundle)
            } else {
                val fragment = SplashFragment()
                fragment.arguments = bundle
                // The first screen is added. Later screens opened by goTOLogin replace whatever
                // fragment is in the container.
                addFragmentToActivity(supportFragmentManager, fragment, R.id.frame_login_signup)
            }

        }
    }
    fun goTOLogin(bundle: Bundle) {
        // Both branches pass the same bundle and use the same container, so callers do not need to
        // know which login screen is chosen.
        if(Dependencies.getConfig(this).otpFlowEnabled){
            val fragment = LoginOtpFragment()
            fragment.arguments = bundle
            replaceFragmentToActivity(supportFragmentManager, fragment, R.id.frame_login_signup)
        }else{
            val fragment = LoginByEmailFragment()
            fragment.arguments = bundle
            replaceFragmentToActivity(supportFragmentManager, fragment, R.id.frame_login_signup)
        }
    }

    private fun fetchFCMToken() {
        // The token is requested only when the internet check passes. Nothing in this code tries
        // again later.
        if (Utils.internetCheck(this)) {
            MyFirebaseInstanceIdService.setCallback(object : FCMTokenInterface {

                override fun onTokenReceived(token: String) {
                    Log.e("Token = ", ",onTokenReceived,")
                    // A received token is saved through Dependencies. A failure is only logged.
                    Dependencies.saveFcmToken(this@LoginSignUpActivity, token)
                }

                override fun onFailure() {
                    Log.e("Token = ", ",onFailure,")
                }
            }, this)
        }
    }

    /**
     * This runs before the flag handling in onCreate and passes the whole extras bundle to
     * Dependencies.setBundle. Flags that are missing default to false.
     */
    private fun getBundleData() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            Dependencies.setBundle(bundle)
            isFromSignUp = bundle.getBoolean("is_from_sign_up", false)
            isBackToScreen = bundle.getBoolean("is_back_sm_screen", false)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are passed on only when the fragment currently in the container is one of the
        // two login fragment types. Any other fragment gets nothing here.
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_login_signup)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    // A Google sign-in result is passed to the login fragment's googleUtil.
                    GoogleUtil.REQUEST_CODE -> {
                        if (fragment is LoginByEmailFragment) {
                            fragment.googleUtil!!.onActivityResult(data)
                        } else if (fragment is LoginOtpFragment) {
                            fragment.googleUtil!!.onActivityResult(data)
                        }
                    }
                    // Codes 10 and 300 both close this activity with RESULT_OK and an empty
                    // Intent. Code 300 is the request code LoginOtpFragment uses to start
                    // LinkedIn.
                    10 -> {
                        setResult(RESULT_OK, Intent())
                        finish()
                    }
                    300 -> {
                        setResult(RESULT_OK, Intent())
                        finish()
                    }
                    else -> {
                        // Any other successful request code goes to the current login fragment's
                        // callbackManager, together with the original codes and data.
                        if (fragment is LoginByEmailFragment) {
                            fragment.callbackManager!!.onActivityResult(requestCode, resultCode, data)
                        } else if (fragment is LoginOtpFragment) {
                            fragment.callbackManager!!.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                }
            }
            else -> {
                // Results that are not RESULT_OK, including cancellations, are only logged and
                // never reach a fragment here.
                Log.e(".RESULT = ", ",.RESULT cancell,")
            }
        }
        // super is still called after every branch, including the two that call finish().
        super.onActivityResult(requestCode, resultCode, data)
    }

}
