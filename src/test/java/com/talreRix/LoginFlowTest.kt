package com.talreRix

import com.talreRix.activity.MyApplication
import com.talreRix.fragments.login.LoginByEmailFragment
import com.talreRix.fragments.login.LoginOtpFragment
import com.talreRix.fragments.login.LoginSignUpActivity
import com.talreRix.fragments.login.SplashFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hippo.HippoConfig
import com.hippocall.HippoCallConfig
import io.github.inflationx.viewpump.ViewPump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginFlowTest : AppTestBase() {
    @Test
    fun appStartsWholeAndSplashHandsOnToEmailLogin() {
        val application = app as MyApplication
        assertSame(application, HippoCallConfig.getInstance().callBackListener)
        assertSame(application, HippoConfig.getInstance().callListener)
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        ViewPump.get()
        val activity = open(LoginSignUpActivity::class.java)
        assertTrue(activity.fragmentIn(R.id.frame_login_signup) is SplashFragment)
        waitUntil("login step") { activity.fragmentIn(R.id.frame_login_signup) is LoginByEmailFragment }
    }

    @Test
    fun splashHandsOnToPhoneLoginWhenOtpFlowIsOn() {
        config { otpFlowEnabled = true }
        val activity = open(LoginSignUpActivity::class.java)
        waitUntil("login step") { activity.fragmentIn(R.id.frame_login_signup) is LoginOtpFragment }
    }
}
