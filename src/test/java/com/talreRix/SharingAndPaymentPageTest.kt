/*
 * Robolectric tests of the referral screen, the tell-a-friend screen and the in-app web page, both
 * as a plain page and as a checkout. Share checks read the text out of the share intent wrapped in
 * the next started activity's EXTRA_INTENT. The web page tests hand a made-up navigation to the
 * page's WebViewClient through navigate, then move the main looper's clock with advance to pass
 * the page's delayed finish and read its result.
 */
package com.talreRix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.firebase.analytics.FirebaseAnalytics
import com.talreRix.activity.ReferAndEarnActivity
import com.talreRix.activity.TellFriendActivity
import com.talreRix.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

class SharingAndPaymentPageTest : AppTestBase() {
    private fun sharedText(activity: Activity) =
        activity.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    private fun referralScreen(personId: String, token: String): ReferAndEarnActivity {
        loginAs(personId, token)
        // Waits for the first server call, the referral info request, before the tests read the
        // screen.
        return open(ReferAndEarnActivity::class.java).also { waitForCalls(1) }
    }

    @Test
    fun referralOfPercentageTypeShowsPercentAndMaximumsAndSharesCode() {
        val activity = referralScreen("p100", "tok-alice")
        assertEquals("tok-alice", calls("getReferralInfo").single()["session_token"])
        // Percentage type: the two discounts carry a % sign, and the maximum rows show 50 and 30.
        assertEquals(listOf("ALICE10", "20", "Earn 10% per friend", "Successful referrals\n3", "Referral discounts left\n2",
            "10%", "15%", "50", "30"),
            listOf(R.id.tvReferralCode, R.id.tvMinAmount, R.id.tvReferrerDescription, R.id.tvSuccessfulReferral,
                R.id.tvReferralDiscountLeft, R.id.tvReferrerDiscount, R.id.tvRefreeDiscount,
                R.id.tvMaxReferrerDiscount, R.id.tvMaxRefereeDiscount).map { activity.text(it) })
        assertTrue(activity.shown(R.id.llMaxReferrerDiscount) && activity.shown(R.id.llMaxRefereeDiscount))
        activity.click(R.id.tvReferralCode)
        // The shared text names the referee discount, 15%, not the referrer's 10%.
        assertEquals("Use my referral code: ALICE10\nYour friend gets 15% off", sharedText(activity))
    }

    @Test
    fun referralOfFlatTypeHidesPercentAndMaximums() {
        val activity = referralScreen("p101", "tok-bob")
        assertEquals(listOf("BOB5", "5", "5"), listOf(R.id.tvReferralCode, R.id.tvReferrerDiscount, R.id.tvRefreeDiscount).map { activity.text(it) })
        // Flat type hides both maximum rows, and the amounts show as bare numbers.
        assertFalse(activity.shown(R.id.llMaxReferrerDiscount) || activity.shown(R.id.llMaxRefereeDiscount))
        activity.click(R.id.invitefrndTV)
        // \$ escapes Kotlin's string template, so the expected text holds a literal $5.
        assertEquals("Use my referral code: BOB5\nYour friend gets \$5 off", sharedText(activity))
    }

    @Test
    fun referralLoadFailureToastsServerMessage() {
        // No loginAs here, so the referral request fails and the toast shows the server's message.
        open(ReferAndEarnActivity::class.java)
        waitForCalls(1)
        assertEquals("Session expired, please log in again", toast())
    }

    @Test
    fun tellFriendLogsEventAndSharesConfigTextAndLink() {
        val activity = open(TellFriendActivity::class.java)
        // The analytics stub keeps every event on one shared instance, so last() is the event
        // logged when this screen opened.
        assertEquals("TellAFriendScreen", FirebaseAnalytics.getInstance(app).events.last().name)
        assertEquals("Tell your friends about Acme", activity.text(R.id.invitefrndTV))
        activity.click(R.id.shareBT)
        assertEquals("Book sessions with experts on Acme.\nhttps://example.com/app", sharedText(activity))
    }

    private fun webPage(checkout: Boolean) = open(WebViewActivity::class.java,
        "url_webview" to "https://pay.example.com/checkout", "header_webview" to "Checkout", "is_checkout_screen" to checkout)

    /** Hands [url] to the page's WebViewClient as the WebView does when the page navigates. */
    private fun navigate(activity: WebViewActivity, url: String): WebView {
        val webView = activity.findViewById<WebView>(R.id.wvWebsite)
        // A dynamic proxy answers only getUrl; every other method gets null, which throws
        // NullPointerException if the client calls one that returns a primitive such as
        // isForMainFrame.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(url) else null
        } as WebResourceRequest
        // True means the client handles the navigation itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        // Runs the work the client posted, such as the snackbar.
        shadowOf(Looper.getMainLooper()).idle()
        return webView
    }

    /**
     * Moves the main looper's fake clock forward and runs the tasks that fall due, so delayed
     * finishes happen without real waiting.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun webPageLoadsWithHeaderAndBackLeaves() {
        val activity = webPage(false)
        assertEquals("Checkout", activity.text(R.id.tvHeading))
        assertEquals("https://pay.example.com/checkout", shadowOf(activity.findViewById<WebView>(R.id.wvWebsite)).lastLoadedUrl)
        assertTrue(activity.shown(R.id.llBack))
        activity.click(R.id.llBack)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkoutPageBlocksBackAndCancelGivesUnpaidResultAfterDelay() {
        val activity = webPage(true)
        assertFalse(activity.shown(R.id.llBack))
        // A checkout page ignores back, so the page stays open.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        navigate(activity, "https://pay.example.com/payment_cancel")
        assertEquals("payment cancelled", snackbar(activity))
        // Not finished after 2 seconds but finished after 4, so the delay lies between the two.
        advance(2)
        assertFalse(activity.isFinishing)
        advance(2)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Default true, so this passes only when the page really sets false.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("is_payment_done", true))
    }

    @Test
    fun checkoutSuccessPageGivesPaymentIdsAndPaidResult() {
        val activity = webPage(true)
        val url = "https://pay.example.com/app_pages/razorpay_payment_success?razorpay_payment_id=pay_1&razorpay_order_id=order_2&razorpay_signature=sig_3"
        val webView = navigate(activity, url)
        // The client loads the success URL itself, so it becomes the last loaded URL.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("Payment Successful", snackbar(activity))
        advance(4)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The three razorpay query parameters of the URL become the extras transaction_id,
        // order_id and signature.
        assertEquals(listOf("pay_1", "order_2", "sig_3"), listOf("transaction_id", "order_id", "signature").map { result.getStringExtra(it) })
        assertTrue(result.getBooleanExtra("is_payment_done", false) && activity.isFinishing)
    }
}
