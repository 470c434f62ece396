package com.talreRix

import android.widget.EditText
import com.talreRix.fragments.login.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginProbeTlTest : AppTestBase() {
    @Test
    fun probe() {
        val a = open(LoginSignUpActivity::class.java, "is_back_sm_screen" to true)
        println("PROBE frag=" + a.fragmentIn(R.id.frame_login_signup))
        waitUntil { true }
        println("PROBE fcm=" + com.talreRix.appdata.Dependencies.getFcmToken(app))
        a.click(R.id.facebookRL)
        val fb = shadowOf(a).nextStartedActivityForResult
        println("PROBE fb=" + fb?.requestCode + " " + fb?.intent + " toast=" + toast())
        a.click(R.id.googleRL)
        val g = shadowOf(a).nextStartedActivityForResult
        println("PROBE g=" + g?.requestCode + " " + g?.intent)
        a.findViewById<EditText>(R.id.emailET).setText("banned@example.com"); a.click(R.id.continueBT)
        waitForCalls(1)
        println("PROBE snack=" + snackbar(a))
        a.findViewById<EditText>(R.id.emailET).setText("pending@example.com"); a.click(R.id.continueBT)
        waitForCalls(2)
        println("PROBE snack=" + snackbar(a))
        val c = Class.forName("com.talreRix.fragments.login.LoginOtpFragment")
        config { otpFlowEnabled = true }
        val o = open(LoginSignUpActivity::class.java, "is_back_sm_screen" to true)
        println("PROBE otp=" + o.fragmentIn(R.id.frame_login_signup) + " code=" + o.text(R.id.tvCountryCode))
    }
}
