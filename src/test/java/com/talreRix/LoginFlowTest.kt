/*
 * Drives the login host activity from app start through the splash, email, password, phone/OTP and
 * social-provider steps. Each test checks which fragment fills frame_login_signup, what reached
 * the test server and which screen or activity result follows. Most tests open the host through
 * loginStep or passwordStep and then type and tap with enter, which does not run the main looper.
 * That lets a request still in flight be checked before waitUntil lets it finish. Requests are
 * read back with calls(name), and config { } flags are set before the activity that should see
 * them is opened.
 */
package com.talreRix

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.facebook.FacebookActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.hippo.HippoConfig
import com.hippocall.HippoCallConfig
import com.mukesh.countrypicker.CountryPicker
import com.talreRix.activity.ForgotPasswordActivity
import com.talreRix.activity.LinkedInLoginActivity
import com.talreRix.activity.MyApplication
import com.talreRix.activity.SignUpActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.fragments.homepage.HomePageActivity
import com.talreRix.fragments.login.LoginByEmailFragment
import com.talreRix.fragments.login.LoginOtpFragment
import com.talreRix.fragments.login.LoginSignUpActivity
import com.talreRix.fragments.login.OTPFragment
import com.talreRix.fragments.login.PasswordFragment
import com.talreRix.fragments.login.SplashFragment
import com.talreRix.fragments.subscription.SubscriptionFragment
import io.github.inflationx.viewpump.ViewPump
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast

class LoginFlowTest : AppTestBase() {
    @Test
    fun appStartsWholeAndSplashHandsOnToEmailLogin() {
        // The application object itself must be the registered listener for both Hippo configs,
        // checked before any screen opens.
        val application = app as MyApplication
        assertSame(application, HippoCallConfig.getInstance().callBackListener)
        assertSame(application, HippoConfig.getInstance().callListener)
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        ViewPump.get()
        val activity = open(LoginSignUpActivity::class.java)
        // Without the back flag the splash step is shown first, and the wait below covers its
        // hand-off to the email step.
        assertTrue(activity.fragmentIn(R.id.frame_login_signup) is SplashFragment)
        waitUntil("login step") { activity.fragmentIn(R.id.frame_login_signup) is LoginByEmailFragment }
    }

    @Test
    fun splashHandsOnToPhoneLoginWhenOtpFlowIsOn() {
        // With this flag on, the same splash hands over to the phone step instead of the email
        // step.
        config { otpFlowEnabled = true }
        val activity = open(LoginSignUpActivity::class.java)
        waitUntil("login step") { activity.fragmentIn(R.id.frame_login_signup) is LoginOtpFragment }
    }

    @Test
    fun emailStepShowsConfiguredRowsAndOpensPasswordForAcceptedAccount() {
        // back = false keeps the host in its from-start mode, where skipTV reads skip_to_home and
        // not back_to_home as in the back-flag test.
        val activity = loginStep(back = false)
        assertTrue(activity.shown(R.id.facebookRL) && activity.shown(R.id.googleRL) && activity.shown(R.id.connectWithTV))
        // Under the default config the LinkedIn row stays hidden; the social test turns
        // islinkedInEnable on to show it.
        assertFalse(activity.shown(R.id.linkedINRL))
        assertEquals(activity.getString(R.string.skip_to_home), activity.text(R.id.skipTV))
        activity.enter(R.id.emailET, "alice@example.com", R.id.continueBT)
        waitUntil("password step") { activity.fragmentIn(R.id.frame_login_signup) is PasswordFragment }
        // The password step gets the typed email and the host's back flag as fragment arguments.
        val arguments = activity.fragmentIn(R.id.frame_login_signup)!!.requireArguments()
        assertEquals("alice@example.com", arguments.getString("email"))
        // The default of true makes a missing key fail, so this proves false was passed
        // explicitly.
        assertFalse(arguments.getBoolean("is_back_sm_screen", true))
        // Exactly one existence check went out, carrying the typed address unchanged.
        assertEquals("alice@example.com", calls("checkEmailExist").single()["email"])
    }

    @Test
    fun emailStepRejectsBadInputAndShowsEachAccountStatusWithTheFormLockedMeanwhile() {
        val activity = loginStep()
        // Spaces alone count as empty and get the empty-email message, not the invalid-format one.
        activity.enter(R.id.emailET, "  ", R.id.continueBT)
        activity.awaitSnackbar(R.string.please_enter_email_id)
        activity.enter(R.id.emailET, "alice@example", R.id.continueBT)
        activity.awaitSnackbar(R.string.email_field_invalid)
        // Neither rejected input made a request.
        assertTrue(server.requests.isEmpty())
        val button = activity.findViewById<View>(R.id.continueBT)
        val email = activity.findViewById<View>(R.id.emailET)
        // Each address is expected to get the snackbar that matches its account status on the test
        // server.
        mapOf(
            "banned" to R.string.your_email_Id_has_been_banned,
            "pending" to R.string.kindly_confirm_your_email_by_visiting_your_email_inbox,
            "deleted" to R.string.user_with_this_email_Id_has_been_deleted,
            "consent" to R.string.your_email_has_a_pending_consent
        ).forEach { (user, message) ->
            activity.enter(R.id.emailET, "$user@example.com", R.id.continueBT)
            // Checked before any wait: the request is still pending, so the field and button must
            // both be locked, with please_wait on the button.
            assertFalse(button.isEnabled || email.isEnabled)
            assertEquals(activity.getString(R.string.please_wait), activity.text(R.id.continueBT))
            activity.awaitSnackbar(message)
            // Once the answer is shown, both controls are usable again so the next address can be
            // entered.
            assertTrue(button.isEnabled && email.isEnabled)
        }
        assertTrue(activity.fragmentIn(R.id.frame_login_signup) is LoginByEmailFragment)
        // There is one check per status address; the blank and malformed inputs added none.
        assertEquals(4, calls("checkEmailExist").size)
    }

    @Test
    fun unknownEmailOrFailedCheckOpensSignUpWhoseResultEndsTheLogin() {
        val activity = loginStep()
        activity.enter(R.id.emailET, "newbie@example.com", R.id.continueBT)
        // An unknown address still leads to sign-up, but with no email extra (null).
        checkSignUp(started(activity), null)
        // With the server stopped the check fails, and the flow still falls back to sign-up, this
        // time carrying the typed address.
        server.stop()
        activity.enter(R.id.emailET, "alice@example.com", R.id.continueBT)
        val signUp = started(activity)
        checkSignUp(signUp, "alice@example.com")
        // A RESULT_OK from sign-up finishes the host with RESULT_OK, passing the outcome on to
        // whatever opened the login.
        shadowOf(activity).receiveResult(signUp.intent, Activity.RESULT_OK, Intent())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun rightPasswordSavesTheLoginAndOpensHomeWithTheArguments() {
        val activity = passwordStep("alice@example.com", back = false)
        // The greeting is pinned exactly, with no space after the comma.
        assertEquals("Hi,Alice", activity.text(R.id.nameTV))
        activity.enter(R.id.passwordET, "secret1", R.id.btnContinue)
        // With back = false, a successful login starts the home screen instead of returning a
        // result.
        val home = started(activity).intent
        assertEquals(HomePageActivity::class.java.name, home.component!!.className)
        assertEquals("alice@example.com", home.getStringExtra("email"))
        assertFalse(home.getBooleanExtra("is_back_sm_screen", true))
        assertTrue(activity.isFinishing)
        // The login answer is saved as customer info, and its token and person id must match the
        // p100 fixture account.
        val customer = Dependencies.getCustomerInfo(app)!!.data!!
        assertEquals("tok-alice" to "p100", customer.sessionToken to customer.personId)
        // Paper's default book stores the login method and the locale.
        assertEquals("EMAIL", Paper.book().read<String>("login_by"))
        assertEquals("en", Paper.book().read<String>("locale"))
        val login = calls("customerLOGIN").single()
        assertEquals("secret1", login["password"])
        // The device token sent with the login equals the FCM token already stored for the app.
        assertEquals(Dependencies.getFcmToken(app), login["device_token"])
    }

    @Test
    fun passwordStepTogglesMaskingAndRejectsEmptyOrWrongPasswords() {
        val activity = passwordStep("alice@example.com")
        val password = activity.findViewById<EditText>(R.id.passwordET)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        activity.click(R.id.showhidePwd)
        // Showing the password clears the transformation method entirely (null), and the toggle's
        // label switches to hide.
        assertNull(password.transformationMethod)
        assertEquals(activity.getString(R.string.hide), activity.text(R.id.showhidePwd))
        activity.click(R.id.showhidePwd)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertEquals(activity.getString(R.string.view), activity.text(R.id.showhidePwd))
        activity.enter(R.id.passwordET, "", R.id.btnContinue)
        activity.awaitSnackbar(R.string.please_enter_password)
        // An empty password is caught locally, and no login request is made.
        assertTrue(calls("customerLOGIN").isEmpty())
        activity.enter(R.id.passwordET, "secret2", R.id.btnContinue)
        // Checked before waiting: the button is disabled while the login request is pending.
        assertFalse(activity.findViewById<View>(R.id.btnContinue).isEnabled)
        // The wrong-password message is compared as literal text rather than a string resource.
        waitUntil("wrong password") { snackbar(activity) == "Incorrect password" }
        assertTrue(activity.findViewById<View>(R.id.btnContinue).isEnabled)
        assertFalse(activity.isFinishing)
        // A failed login neither finishes the host nor starts a screen, so nothing is queued
        // before the forgot-password tap.
        assertNull(activity.nextStarted())
        activity.click(R.id.frogotPasswordTV)
        assertEquals(ForgotPasswordActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun rightPasswordReturnsToTheCallerOrOpensPlansWhenSubscriptionIsDue() {
        // With the default back flag, success finishes the host with RESULT_OK and starts nothing.
        val back = passwordStep("alice@example.com")
        back.enter(R.id.passwordET, "secret1", R.id.btnContinue)
        waitUntil("result") { back.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(back).resultCode)
        assertNull(back.nextStarted())
        // With skipping disallowed, this account gets the plans fragment in the same host, and the
        // session token is already saved while the host stays open.
        config { allowSkipSubscription = false }
        val gated = passwordStep("carol@example.com")
        gated.enter(R.id.passwordET, "secret4", R.id.btnContinue)
        waitUntil("plans") { gated.fragmentIn(R.id.frame_login_signup) is SubscriptionFragment }
        assertEquals("tok-carol", Dependencies.getSessionToken(app))
        assertFalse(gated.isFinishing)
        assertNull(gated.nextStarted())
    }

    @Test
    fun phoneStepSendsTheNumberWithTheDialCodeToOtp() {
        config { otpFlowEnabled = true }
        val activity = loginStep()
        // +1 is the dial code shown before any country is picked.
        assertEquals("+1", activity.text(R.id.tvCountryCode))
        activity.enter(R.id.phoneNumberET, "5551234", R.id.btnContinue)
        // The number and the dial code travel as separate arguments to the OTP step.
        checkOtp(activity, "5551234", "+1")
    }

    @Test
    fun phoneStepRejectsEmptyOrShortNumbersAndTakesThePickedCountryCode() {
        config { otpFlowEnabled = true }
        val activity = loginStep()
        activity.enter(R.id.phoneNumberET, "", R.id.btnContinue)
        // The phone step reports errors as toasts, unlike the email step's snackbars.
        assertEquals("Please enter a phone number", toast())
        activity.enter(R.id.phoneNumberET, "12345", R.id.btnContinue)
        // Five digits are rejected while six are accepted below, so six digits is enough to pass.
        assertEquals("Please enter a valid number", toast())
        val step = activity.fragmentIn(R.id.frame_login_signup) as LoginOtpFragment
        activity.click(R.id.countryCodeLL)
        assertTrue(step.childFragmentManager.findFragmentByTag("COUNTRY_PICKER") is CountryPicker)
        // Calls the picker callback directly, as a country choice would; +91 then replaces +1 and
        // the picker closes.
        step.onSelectCountry("India", "IN", "+91", 0)
        waitUntil("picker closed") { step.childFragmentManager.findFragmentByTag("COUNTRY_PICKER") == null }
        activity.enter(R.id.phoneNumberET, "123456", R.id.btnContinue)
        checkOtp(activity, "123456", "+91")
    }

    @Test
    fun hostWithBackFlagOpensTheLoginStepAtOnceAndSavesTheFcmToken() {
        // With the back flag the email step is in place at once, with no splash, and skipTV offers
        // back_to_home.
        val activity = open(LoginSignUpActivity::class.java, "is_back_sm_screen" to true)
        assertTrue(activity.fragmentIn(R.id.frame_login_signup) is LoginByEmailFragment)
        assertEquals(activity.getString(R.string.back_to_home), activity.text(R.id.skipTV))
        // The FCM token is stored asynchronously, so the wait is needed before comparing it with
        // the Firebase Messaging task's result.
        waitUntil("fcm token") { Dependencies.getFcmToken(app).isNotEmpty() }
        assertEquals(FirebaseMessaging.getInstance().token.result, Dependencies.getFcmToken(app))
    }

    @Test
    fun socialRowsStartTheirProvidersAndTheHostRoutesTheirResults() {
        // With both flags on, the LinkedIn row appears and skipTV is hidden.
        config { islinkedInEnable = true; privateMarketplace = true }
        val activity = loginStep()
        assertTrue(activity.shown(R.id.linkedINRL) && activity.shown(R.id.connectWithTV))
        assertFalse(activity.shown(R.id.skipTV))
        val failed = activity.getString(R.string.screens_social_failed)
        activity.click(R.id.googleRL)
        val google = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, google.requestCode)
        assertTrue(google.intent.component!!.className.startsWith("com.google.android.gms.auth.api.signin"))
        // An empty result Intent carries no signed-in account, so screens_social_failed is
        // toasted; the count checks that one failure gives exactly one toast.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, Intent())
        assertEquals(failed to 1, toast() to ShadowToast.shownToastCount())
        activity.click(R.id.facebookRL)
        val facebook = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, facebook.intent.component!!.className)
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, Intent())
        // The Facebook failure raises the toast count to two.
        assertEquals(failed to 2, toast() to ShadowToast.shownToastCount())
        activity.click(R.id.linkedINRL)
        val linkedIn = shadowOf(activity).nextStartedActivityForResult
        // The LinkedIn activity is started for result with request code 300 and carries the back
        // flag as true.
        assertEquals(300, linkedIn.requestCode)
        assertEquals(LinkedInLoginActivity::class.java.name, linkedIn.intent.component!!.className)
        assertTrue(linkedIn.intent.getBooleanExtra("is_back_sm_screen", false))
        // A cancelled LinkedIn result leaves the host open, while RESULT_OK finishes it with
        // RESULT_OK.
        shadowOf(activity).receiveResult(linkedIn.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(linkedIn.intent, Activity.RESULT_OK, Intent())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** The host with the login step shown; [back] (is_back_sm_screen) skips the splash. */
    private fun loginStep(back: Boolean = true): LoginSignUpActivity {
        val activity = open(LoginSignUpActivity::class.java, "is_back_sm_screen" to back)
        // Waits for anything other than the splash, so the same helper serves both the email step
        // and the phone step.
        waitUntil("login step") { activity.fragmentIn(R.id.frame_login_signup) !is SplashFragment }
        return activity
    }

    /**
     * Opens the login step, submits the email and waits for the password step, so the account must
     * be one the check accepts.
     */
    private fun passwordStep(email: String, back: Boolean = true) = loginStep(back).apply {
        enter(R.id.emailET, email, R.id.continueBT)
        waitUntil("password step") { fragmentIn(R.id.frame_login_signup) is PasswordFragment }
    }

    /** Types [text] into [field] and taps [button], leaving the looper alone (so a pending call stays pending). */
    private fun Activity.enter(field: Int, text: String, button: Int) {
        findViewById<EditText>(field).setText(text)
        findViewById<View>(button).performClick()
    }

    /**
     * Waits until the snackbar shows the resource's text, which also serves as the wait label.
     */
    private fun Activity.awaitSnackbar(message: Int) = getString(message).let { waitUntil(it) { snackbar(this) == it } }

    private fun started(activity: Activity): IntentForResult {
        var started: IntentForResult? = null
        // nextStartedActivityForResult removes the intent it returns, so the value is kept from
        // inside the wait rather than read again afterwards.
        waitUntil("next screen") { started = shadowOf(activity).nextStartedActivityForResult; started != null }
        return started!!
    }

    private fun checkSignUp(signUp: IntentForResult, email: String?) {
        // Sign-up is started for result with request code 10 and carries the back flag as true.
        assertEquals(10 to SignUpActivity::class.java.name, signUp.requestCode to signUp.intent.component!!.className)
        assertEquals(email, signUp.intent.getStringExtra("email"))
        assertTrue(signUp.intent.getBooleanExtra("is_back_sm_screen", false))
    }

    private fun checkOtp(activity: LoginSignUpActivity, phone: String, code: String) {
        waitUntil("otp step") { activity.fragmentIn(R.id.frame_login_signup) is OTPFragment }
        val arguments = activity.fragmentIn(R.id.frame_login_signup)!!.requireArguments()
        // Comparing the values as pairs makes a failure show both the number and the code.
        assertEquals(phone to code, arguments.getString("phone_number") to arguments.getString("code"))
        assertTrue(arguments.getBoolean("is_back_sm_screen"))
    }
}
