/*
 * Robolectric tests of the session detail screen, NextActivity opened with profileScreenOpen 18
 * and a session_id, run against the stored sessions and logged requests of the test server
 * inherited from AppTestBase. Each test opens a fresh screen through session, which waits for
 * svSession to show. It then checks view texts and visibility, dialogs, started intents, fragments
 * placed in frame_next and the requests the server logged. Changes to a stored session go through
 * edit, and the tests reopen the screen after each edit or loginAs before checking the result.
 * Times near the present come from fromNow, and checks on formatted times run inside inZone so the
 * default time zone is fixed.
 */
package com.talreRix

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.hippo.HippoConfig
import com.talreRix.activity.NextActivity
import com.talreRix.dialog.PaywallDialogs
import com.talreRix.fragments.BookingConfirmFragment
import com.talreRix.fragments.booking.BookingReviewDialog
import com.talreRix.fragments.checkout.CheckoutFragment
import com.talreRix.fragments.login.LoginSignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class SessionDetailTest : AppTestBase() {
    /**
     * Opens a new screen on each call rather than reusing one, so state from an earlier screen in
     * the same test, such as the logged-in person, is read afresh; extras such as "isBuy" to true
     * are passed through as intent extras.
     */
    private fun session(id: Int, vararg extras: Pair<String, Any>): NextActivity =
        open(NextActivity::class.java, "profileScreenOpen" to 18, "session_id" to id, *extras).also { a ->
            waitUntil("session $id") { a.shown(R.id.svSession) }
        }

    private fun edit(id: Int, vararg fields: Pair<String, Any>) {
        // Changes the server's stored JSON record in place; first throws if no session has this
        // id.
        val s = server.list("sessions").map { it.asJsonObject }.first { it["id"].asInt == id }
        // Booleans stay JSON booleans, while every other value is stored as its toString, so a
        // number would reach the screen as a JSON string.
        fields.forEach { (k, v) -> if (v is Boolean) s.addProperty(k, v) else s.addProperty(k, v.toString()) }
    }

    private fun inZone(id: String, block: () -> Unit) {
        // Kept before the switch and put back in finally, so a failed assertion inside block
        // doesn't leave the next test in the borrowed zone.
        val before = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(id))
        try { block() } finally { TimeZone.setDefault(before) }
    }

    /** An ISO time [minutes] from now, as the server writes them. */
    private fun fromNow(minutes: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + minutes * 60000L))

    /**
     * purchaseTV is the button showing "Attend" in showsTheSessionFromTheServer.
     */
    private fun NextActivity.attend() = click(R.id.purchaseTV)

    @Test
    fun showsTheSessionFromTheServer() = inZone("Asia/Kolkata") {
        loginAs("p100", "tok-alice")
        val a = session(401)
        assertEquals("Guitar Basics Live", a.text(R.id.tvTitle))
        // The IST label and the 10:30 PM start follow from the Asia/Kolkata default set by inZone;
        // the 2099 date keeps session 401 in the future, which is why it reads "Upcoming" in
        // joinButtonFollowsTenseAndRoomType.
        assertEquals("Jul 01, 2099, 10:30 PM-11:30 PM IST", a.text(R.id.tvDateTime))
        assertEquals("$12.50", a.text(R.id.tvSessionPrice))
        assertEquals("$12.50", a.text(R.id.priceTV))
        // The count is checked with the literal "attendees" even for one.
        assertEquals("1 attendees", a.text(R.id.appointmentsTV))
        assertEquals("Erin Ellis", a.text(R.id.createrNameTVBelow))
        assertTrue(a.shown(R.id.purchaseLL))
        assertEquals("Attend", a.text(R.id.purchaseTV))
    }

    @Test
    fun freeSessionShowsFreeAndSessionRefreshReloads() {
        // The manager is static: screens of earlier tests (never destroyed) would still be its receivers.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Uses start and the returned controller instead of session so the lifecycle can be driven
        // step by step further down.
        val screen = start(NextActivity::class.java, bundle("profileScreenOpen" to 18, "session_id" to 402))
        val a = screen.get()
        waitUntil("session 402") { a.shown(R.id.svSession) }
        assertEquals("Free", a.text(R.id.tvSessionPrice))
        assertEquals("Free", a.text(R.id.priceTV))
        // Session 402 hides the attendee count that session 401 shows as "1 attendees".
        assertFalse(a.shown(R.id.appointmentsTV))
        // The broadcast below is sent only after this round trip, so it checks that the
        // session_refresh receiver is still registered once the screen comes back.
        screen.pause().stop().restart().start().resume() // back from another screen, the view kept
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("session_refresh"))
        // Two getSessionDetail calls are the first load plus the reload the broadcast caused.
        waitUntil("reload") { calls("getSessionDetail").size == 2 && a.shown(R.id.svSession) }
    }

    @Test
    fun purchaseRowClosesFiveMinutesBeforeStartAndForAttendees() = inZone("Asia/Kolkata") {
        // A start 10 minutes away keeps the row and 3 minutes away hides it, so the cut-off the
        // screen uses lies between 3 and 10 minutes before the start.
        edit(402, "start_time" to fromNow(10))
        assertTrue(session(402).shown(R.id.purchaseLL))
        edit(402, "start_time" to fromNow(3))
        assertFalse(session(402).shown(R.id.purchaseLL))
        // Same session data, but checked as p102 on session 401, whose row stays shown for p100 in
        // showsTheSessionFromTheServer.
        loginAs("p102", "tok-carol")
        assertFalse(session(401).shown(R.id.purchaseLL))
    }

    @Test
    fun attendAsksLoginWhenLoggedOutAndJoinsFreeSessions() {
        var a = session(402)
        a.attend()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Please log in to continue.", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the start posted by the button click, so nextStarted below sees the login screen.
        shadowOf(Looper.getMainLooper()).idle()
        val login = a.nextStarted()!!
        assertEquals(LoginSignUpActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("is_back_sm_screen", false))
        // Logged out, attending only asks for login and sends no join request.
        assertTrue(calls("joinSession").isEmpty())

        loginAs("p100", "tok-alice")
        // Reopened after login, since the first screen was opened without a logged-in person.
        a = session(402)
        a.attend()
        waitUntil("confirmation") { a.fragmentIn(R.id.frame_next) is BookingConfirmFragment }
        // Read from the server's record, not the screen, to show the join request reached the
        // server.
        val stored = server.list("sessions").map { it.asJsonObject }.first { it["id"].asInt == 402 }
        assertTrue(stored["attendee_ids"].asJsonArray.any { it.asString == "p100" })
        // The confirmation fragment is opened with profileScreenOpen 16, unlike the 18 the detail
        // screen itself gets.
        assertEquals(16, a.fragmentIn(R.id.frame_next)!!.requireArguments().getInt("profileScreenOpen"))
    }

    @Test
    fun paidAttendChecksPackagesThenPaywallOrCheckout() {
        loginAs("p100", "tok-alice")
        // Clicks Attend and waits for the paywall sheet as a child of whatever fragment the attend
        // click placed in frame_next; single fails if more than one sheet is open.
        fun paywall(a: NextActivity): PaywallDialogs {
            a.attend()
            val host = a.fragmentIn(R.id.frame_next)!!
            waitUntil("paywall") { host.childFragmentManager.fragments.any { it is PaywallDialogs } }
            return host.childFragmentManager.fragments.filterIsInstance<PaywallDialogs>().single()
        }
        var a = session(401)
        val sheet = paywall(a).requireView()
        assertEquals("$12.50", sheet.findViewById<TextView>(R.id.screensAmountTV).text.toString())
        sheet.findViewById<View>(R.id.screensPayBT).performClick()
        waitUntil("checkout") { a.fragmentIn(R.id.frame_next) is CheckoutFragment }
        assertEquals(2, a.fragmentIn(R.id.frame_next)!!.requireArguments().getInt("category"))
        // single also proves exactly one package check so far; author p200 is the creator of
        // session 401.
        assertEquals("p200", calls("checkPackageSubscribed").single()["author_id"])

        a = session(401)
        paywall(a).requireView().findViewById<View>(R.id.screensSubscribeBT).performClick()
        val next = shadowOf(a).nextStartedActivityForResult
        // Subscribing starts an activity for result with request code 13, the same number passed
        // as its profileScreenOpen.
        assertEquals(13, next.requestCode)
        assertEquals(13, next.intent.getIntExtra("profileScreenOpen", 0))
        assertEquals("p200", next.intent.getStringExtra("product_id"))

        // p101 reaches checkout with no paywall sheet, unlike p100 above.
        loginAs("p101", "tok-bob")
        a = session(401)
        a.attend()
        waitUntil("checkout with a package") { a.fragmentIn(R.id.frame_next) is CheckoutFragment }

        config { packagesEnabled = false }
        a = session(401)
        a.attend()
        waitUntil("checkout without packages") { a.fragmentIn(R.id.frame_next) is CheckoutFragment }
        // Three checks in all: p100 twice (the pay and subscribe rounds) and p101 once; none is
        // added once packagesEnabled is false.
        assertEquals(3, calls("checkPackageSubscribed").size)
    }

    @Test
    fun joinButtonFollowsTenseAndRoomType() {
        loginAs("p100", "tok-alice")
        // Session 404 is ongoing, so its join link is opened straight away as the started intent's
        // data.
        var a = session(404, "isBuy" to true)
        assertEquals("Ongoing", a.text(R.id.tvHeaderOption))
        a.click(R.id.sessionJoinTV)
        assertEquals("https://meet.example.com/404", a.nextStarted()!!.dataString)

        a = session(401, "isBuy" to true)
        assertEquals("Upcoming", a.text(R.id.tvHeaderOption))
        a.click(R.id.sessionJoinTV)
        assertEquals("You can join once the session starts", snackbar(a))
        // HippoConfig here is the stub whose calls list keeps each connectCallWithShareURL,
        // separate from the server's calls(); empty means no call was started for an upcoming
        // session.
        assertTrue(HippoConfig.getInstance().calls.isEmpty())

        // Started 10 minutes ago and ends in 50, which the screen shows as "Delayed" with the join
        // button disabled until the flags below are set.
        edit(402, "start_time" to fromNow(-10), "end_time" to fromNow(50))
        a = session(402, "isBuy" to true)
        assertEquals("Delayed", a.text(R.id.sessionJoinTV))
        assertFalse(a.findViewById<View>(R.id.sessionJoinTV).isEnabled)
        edit(402, "expert_entered" to true, "room_created" to true)
        a = session(402, "isBuy" to true)
        a.click(R.id.sessionJoinTV)
        // The stub keeps each connectCallWithShareURL as [link, channelId].
        assertEquals(listOf("https://call.example.com/402", "ch-402"), HippoConfig.getInstance().calls.single())
        edit(402, "room_created" to false)
        // With room_created false the join button is hidden even for a buyer; without isBuy the
        // whole join row is hidden.
        assertFalse(session(402, "isBuy" to true).shown(R.id.sessionJoinTV))
        assertFalse(session(402).shown(R.id.joinSessionLL))
    }

    @Test
    fun shareIconOnlyForUpcomingSessionsWithDeepLinks() {
        val a = session(401)
        assertTrue(a.shown(R.id.header_logout))
        // header_logout serves as the share icon here; the started intent wraps the share intent
        // in EXTRA_INTENT.
        a.click(R.id.header_logout)
        val shared = a.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://example.com/app/session/401"))
        assertFalse(session(403).shown(R.id.header_logout))
        // Turning deep linking off in the config hides the icon even for the upcoming session 401.
        config { deepLinkingData!!.isEnabled = false }
        assertFalse(session(401).shown(R.id.header_logout))
    }

    @Test
    fun reviewsShowOnPastSessionsOnly() {
        loginAs("p100", "tok-alice")
        var a = session(403)
        assertTrue(a.shown(R.id.llReview))
        val reviews = texts(a.findViewById<RecyclerView>(R.id.rvReview))
        // The first argument is the failure message, so a miss prints the texts the list did show.
        assertTrue(reviews.toString(), reviews.containsAll(listOf("Great workshop.", "Good pace.")))
        assertTrue(a.shown(R.id.addReviewSessionTV))
        loginAs("p101", "tok-bob")
        // p101 can't add a review to session 403, while p100 can.
        assertFalse(session(403).shown(R.id.addReviewSessionTV))
        assertFalse(session(401).shown(R.id.llReview))
    }

    @Test
    fun ownSessionReviewIsEditedThenDeletedAndTheOtherReviewsStay() {
        loginAs("p101", "tok-bob")
        val a = session(403)
        fun own(button: Int) {
            // Only rows whose button is VISIBLE are taken, so the first row showing it is the
            // review of the logged-in person; the looper is idled so the click's dialog appears.
            val list = a.findViewById<RecyclerView>(R.id.rvReview)
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(button).visibility == View.VISIBLE }
                .findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        own(R.id.editCommentIV)
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<BookingReviewDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.commentEt).setText("Great workshop, again.")
        dialog.requireView().findViewById<View>(R.id.btnCheckout).performClick()
        waitUntil("edited") { texts(a.findViewById(R.id.rvReview)).containsAll(listOf("Great workshop, again.", "Good pace.")) }
        own(R.id.ivDeleteReview)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The delete goes through bookingSessionReview with delete "1"; the wait also needs the
        // edited text gone from the list.
        waitUntil("deleted") { "1" == calls("bookingSessionReview").last()["delete"] && !texts(a.findViewById(R.id.rvReview)).contains("Great workshop, again.") }
        assertTrue(texts(a.findViewById(R.id.rvReview)).contains("Good pace."))
    }
}
