/*
 * Checks NextActivity's booking-detail screen against the in-process MarketServer, signed in as
 * p100 with the default zone set to UTC so stored ISO times render as fixed dates. Each test opens
 * a booking through openBooking, which waits for its load call, then taps views and checks texts,
 * started intents, what HippoConfig recorded and the server's stored JSON. stored() hands out the
 * server's live booking object, so edits made before openBooking change what the screen loads.
 * waitForCalls counts every request since the server started, so each target is a running total.
 */
package com.talreRix

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hippo.HippoConfig
import com.talreRix.CustomView.ratingBar.CustomRatingBar
import com.talreRix.activity.NextActivity
import com.talreRix.appdata.Keys
import com.talreRix.fragments.booking.BookingReviewDialog
import com.talreRix.fragments.booking.CancelBookingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.TimeZone

class BookingDetailTest : AppTestBase() {
    /**
     * Read when JUnit builds the test instance, before logIn switches to UTC, so restoreZone puts
     * back the machine's own zone after every test.
     */
    private val zone = TimeZone.getDefault()

    /**
     * JUnit runs AppTestBase.startServer first, so the login is written after Paper's book was
     * cleared.
     */
    @Before
    fun logIn() {
        // With UTC, a stored start of 2099-05-03T14:00:00.000Z shows as 03 May 2099 and 02:00 PM,
        // as the assertions expect.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        loginAs("p100", "tok-alice")
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun showsTheBookingFromTheServerWithItsSections() {
        val a = openBooking(3001)
        // The load must carry the session token that loginAs saved.
        assertEquals("tok-alice", calls("getBookingDetail").single()["session_token"])
        assertEquals("Guitar Lesson", a.text(R.id.tvBookingName))
        assertEquals("01 May 2099", a.text(R.id.tvBookingDate))
        assertEquals("10:00 AM-11:00 AM", a.text(R.id.tvBookingTime))
        assertEquals("$49.50", a.text(R.id.tvBookingAmount))
        assertEquals(string(R.string.upcoming), a.text(R.id.tvPending))
        assertEquals("Erin Ellis", a.text(R.id.createrNameTVBelow))
        assertEquals("4.5 (12 Reviews)", a.text(R.id.authorRatingTV))
        assertEquals("Guitar teacher for 12 years.", a.text(R.id.authorDecTV))
        assertEquals(listOf("Booked by Alice", "01 Dec 2024, 09:30 AM"), texts(a.findViewById(R.id.rvTimeline)))
        assertEquals(listOf("Intake form", "https://example.com/intake"), texts(a.findViewById(R.id.addFieldsRV)))
        // Booking 3001 holds a reschedule request p100 must answer, so the accept and decline
        // buttons and the pending badge show.
        assertTrue(a.shown(R.id.llRequestButton) && a.shown(R.id.tvPendingStatus))
        assertEquals("03 May 2099", a.text(R.id.tvRequestDate))
        assertEquals("02:00 PM - 03:00 PM", a.text(R.id.tvRequestTime))
    }

    @Test
    fun priceShowsFreeForFreeDemoAndSubUnitBookings() {
        // Every price here is non-zero, so Free cannot come from a zero amount; for 3003, 0.5 is
        // under one unit of currency.
        stored(3002).addProperty("transaction_price", 25)
        stored(3004).addProperty("transaction_price", 20)
        stored(3003).addProperty("transaction_price", 0.5)
        // Pairs each booking id with whether the trial tag should show; only 3002 expects it.
        for ((id, trial) in listOf(3002 to true, 3004 to false, 3003 to false)) {
            val a = openBooking(id)
            assertEquals("booking $id", string(R.string.free), a.text(R.id.tvBookingAmount))
            assertEquals("booking $id", trial, a.shown(R.id.trialTV))
        }
    }

    @Test
    fun statusBadgeFollowsTenseAndOwnRequestShowsRequested() {
        val ongoing = openBooking(3002)
        assertEquals(string(R.string.ongoing), ongoing.text(R.id.tvPending))
        assertFalse(ongoing.shown(R.id.tvPendingStatus) || ongoing.shown(R.id.cvReviews))
        val past = openBooking(3003)
        assertEquals(string(R.string.past), past.text(R.id.tvPending))
        assertFalse(past.shown(R.id.tvPendingStatus) || past.shown(R.id.tvReschedule))
        assertTrue(past.shown(R.id.cvReviews))
        // 3004's pending request was made by p100 itself, so it reads Requested and offers no
        // accept, decline or reschedule.
        val requested = openBooking(3004)
        assertEquals(string(R.string.upcoming), requested.text(R.id.tvPending))
        assertEquals(string(R.string.requested), requested.text(R.id.tvPendingStatus))
        assertTrue(requested.shown(R.id.tvPendingStatus))
        assertFalse(requested.shown(R.id.llRequestButton) || requested.shown(R.id.tvReschedule))
    }

    @Test
    fun rescheduleRequestIsAcceptedOrDeclinedThenTheScreenReloads() {
        val a = openBooking(3001)
        // While a request is pending, reschedule only asks for a reply first and starts no screen.
        a.click(R.id.tvReschedule)
        assertEquals(string(R.string.please_respond_to_request_first), toast())
        assertNull(a.nextStarted())
        a.click(R.id.tvAccept)
        // Three calls: the first load, the accept and one more; the two getBookingDetail calls
        // below show that one is the reload.
        waitForCalls(3)
        val accept = calls("acceptRescheduleAppointment").single()
        assertEquals(listOf("3001", "71"), listOf(accept["transaction_id"], accept["reschedule_appointment_id"]))
        // Accepting moves the stored start to the requested slot and drops the request.
        assertEquals("2099-05-03T14:00:00.000Z", stored(3001)["start_time"].asString)
        assertFalse(stored(3001).has("reschedule_request"))
        assertEquals(2, calls("getBookingDetail").size)
        assertEquals("03 May 2099", a.text(R.id.tvBookingDate))
        assertFalse(a.shown(R.id.llRequestButton))
        assertTrue(texts(a.findViewById(R.id.rvTimeline)).contains("Reschedule request accepted by Alice"))
        a.click(R.id.tvReschedule) // no request pending any more: the schedule screen opens
        val schedule = a.nextStarted()!!
        assertEquals(Keys.SCREEN_TYPES.SCHEDULE, schedule.getIntExtra("profileScreenOpen", 0))
        assertEquals("reschedule", schedule.getStringExtra("booking_type"))

        // Hands 3004's request to p200 so p100 now sees accept and decline instead of Requested.
        stored(3004).getAsJsonObject("reschedule_request").addProperty("by", "p200")
        val b = openBooking(3004)
        b.click(R.id.tvDecline)
        // Six in all: the three above, then 3004's load, the reject and its reload.
        waitForCalls(6)
        val reject = calls("rejectRescheduleAppointment").single()
        assertEquals(listOf("3004", "72"), listOf(reject["transaction_id"], reject["reschedule_appointment_id"]))
        // Declining keeps the original start time.
        assertEquals("2099-06-01T09:00:00.000Z", stored(3004)["start_time"].asString)
        assertFalse(stored(3004).has("reschedule_request"))
        assertFalse(b.shown(R.id.llRequestButton) || b.shown(R.id.tvPendingStatus))
        assertTrue(texts(b.findViewById(R.id.rvTimeline)).contains("Reschedule request declined by Alice"))
    }

    @Test
    fun chatButtonOpensChatWhenPastAndWaitsWhenUpcoming() {
        stored(3003).addProperty("buyer_image", "https://img.example.com/alice.png") // and no listing image
        val past = openBooking(3003)
        assertTrue(past.shown(R.id.bottomRL))
        assertEquals(string(R.string.view_chat), past.text(R.id.chatButtonTV))
        past.click(R.id.chatButtonTV)
        // The tap recorded exactly one chat entry, naming p200 as the other party.
        assertEquals(listOf(listOf("12_3003", "p200", "")), HippoConfig.getInstance().chats)
        val upcoming = openBooking(3001)
        // An upcoming booking only warns in a snackbar until its start time.
        upcoming.click(R.id.chatButtonTV)
        assertEquals(string(R.string.you_booking_start_time), snackbar(upcoming))
        stored(3003).addProperty("expert_id", "p100") // alice on both sides
        val self = openBooking(3003)
        self.click(R.id.chatButtonTV)
        assertEquals(string(R.string.you_cannot_send_a_message_to_yourself), snackbar(self))
        // Still just the chat from the past booking, and no call was started.
        assertEquals(1, HippoConfig.getInstance().chats.size)
        assertTrue(HippoConfig.getInstance().calls.isEmpty())
    }

    @Test
    fun ongoingBookingJoinsTheRoomOfItsType() {
        // With its seeded room type, 3002 opens the stored link through a view intent.
        val daily = openBooking(3002)
        assertEquals(string(R.string.join_meeting), daily.text(R.id.chatButtonTV))
        daily.click(R.id.chatButtonTV)
        assertEquals("https://daily.example.com/3002", viewed(daily))
        // Type 4 reads appointment_meet_link and type 2 reads appointment_zoom_link; each pass
        // reopens the screen so it loads the changed booking.
        for ((type, link) in listOf(4 to "appointment_meet_link", 2 to "appointment_zoom_link")) {
            stored(3002).addProperty("appointment_room_type", type)
            stored(3002).addProperty(link, "https://room.example.com/$type")
            val a = openBooking(3002)
            a.click(R.id.chatButtonTV)
            assertEquals("https://room.example.com/$type", viewed(a))
        }
        // Type 1 starts a call through HippoConfig with the call link and channel id instead of
        // opening a browser.
        stored(3002).addProperty("appointment_room_type", 1)
        stored(3002).addProperty("appointment_hippo_link", "https://call.example.com/3002")
        stored(3002).addProperty("channel_id", "ch-3002")
        val hippo = openBooking(3002)
        assertEquals(string(R.string.start_call), hippo.text(R.id.chatButtonTV))
        hippo.click(R.id.chatButtonTV)
        assertEquals(listOf(listOf("https://call.example.com/3002", "ch-3002")), HippoConfig.getInstance().calls)
    }

    @Test
    fun extraFieldRowOpensItsLinkAndAuthorOpensTheExpert() {
        val a = openBooking(3001)
        // The first extra-field row opens its URL.
        a.findViewById<RecyclerView>(R.id.addFieldsRV).getChildAt(0).performClick()
        assertEquals("https://example.com/intake", viewed(a))
        // Tapping the author opens the expert profile of p200.
        a.click(R.id.nameRL)
        val expert = a.nextStarted()!!
        assertEquals(Keys.SCREEN_TYPES.EXPERT_PROFILE, expert.getIntExtra("profileScreenOpen", 0))
        assertEquals("p200", expert.getStringExtra("person_id"))
    }

    @Test
    fun pastBookingWithoutReviewIsReviewedThenEditedAndDeleted() {
        // Drops every seeded review tied to a booking, so 3003 starts with none and offers Add
        // review.
        server.list("reviews").removeAll { it.asJsonObject.has("transaction_id") }
        val a = openBooking(3003)
        assertTrue(a.shown(R.id.noReviewFoundTV) && a.shown(R.id.addReviewTV))
        a.click(R.id.addReviewTV)
        var dialog = reviewDialog(a)
        // Tapping star index 1 gives two stars, sent as star_count 2 below.
        dialog.requireView().findViewById<CustomRatingBar>(R.id.ratingBar).getChildAt(1).performClick()
        // A new review's text box starts empty.
        assertEquals("", post(dialog, "Great class."))
        // Three calls counting the first load; the screen lists the new review afterwards.
        waitForCalls(3)
        val add = calls("bookingSessionReview").single()
        // A new review carries no rating_id.
        assertEquals(listOf("3003", "2", null), listOf(add["transaction_id"], add["star_count"], add["rating_id"]))
        // saved is the server's live object, so the edit below can be read back from it.
        val saved = server.list("reviews").last().asJsonObject
        assertEquals(listOf("p100", "3003", "Great class."), listOf("person_id", "transaction_id", "content").map { saved[it].asString })
        assertTrue(reviews(a).contains("Great class.") && !a.shown(R.id.noReviewFoundTV))
        assertFalse(a.shown(R.id.addReviewTV))

        reviewRow(a, R.id.editCommentIV)
        dialog = reviewDialog(a)
        // The edit dialog reopens with the saved two stars and text.
        assertEquals(2f, dialog.requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score)
        assertEquals("Great class.", post(dialog, "Even clearer now."))
        // Two more calls after the three above.
        waitForCalls(5)
        val edit = calls("bookingSessionReview")[1]
        // An edit sends the review's id as rating_id with the same booking and stars.
        assertEquals(listOf(saved["id"].asString, "3003", "2"), listOf(edit["rating_id"], edit["transaction_id"], edit["star_count"]))
        assertEquals("Even clearer now.", saved["content"].asString)
        assertTrue(reviews(a).contains("Even clearer now."))

        saved.addProperty("type", 1) // an own type-1 review may only be deleted
        // Reopening rebinds the list so the changed type takes effect; this load is the sixth
        // call.
        val b = openBooking(3003)
        val row = b.findViewById<RecyclerView>(R.id.rvReview).getChildAt(0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.editCommentIV, R.id.ivDeleteReview).map { row.findViewById<View>(it).visibility })
        reviewRow(b, R.id.ivDeleteReview)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(string(R.string.are_you_sure_you_want_to_delte_the_comment), shadowOf(ask).message)
        // Still six calls: deleting asks before sending anything.
        assertEquals(6, server.requests.size)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The confirmed delete and the call after it bring the total to eight.
        waitForCalls(8)
        val delete = calls("bookingSessionReview")[2]
        // A delete sends delete=1 and the review id.
        assertEquals(listOf("1", saved["id"].asString), listOf(delete["delete"], delete["rating_id"]))
        assertEquals(0, server.list("reviews").count { it.asJsonObject.has("transaction_id") })
        assertTrue(b.shown(R.id.noReviewFoundTV) && b.shown(R.id.addReviewTV))
    }

    @Test
    fun failedLoadShowsTheServersMessage() {
        // 9999 is not among the stored bookings: the screen hides its content and toasts the
        // server's message.
        assertFalse(openBooking(9999).shown(R.id.nestedScrollView))
        assertEquals("Booking not found", toast())
        // A token the server does not accept gets its message shown too.
        loginAs("p100", "tok-stale")
        openBooking(3001)
        assertEquals("Session expired, please log in again", toast())
    }

    @Test
    fun cancelSheetClosesByCrossOrCancel() {
        val a = openBooking(3001)
        // Runs once per closing control, each time with a new sheet.
        for (button in listOf(R.id.crossIV, R.id.cancelTV)) {
            val sheet = CancelBookingFragment()
            sheet.show(a.supportFragmentManager, "cancel")
            // show() commits the fragment asynchronously, so the test waits until it is resumed
            // before tapping.
            waitUntil("sheet") { sheet.isResumed }
            sheet.requireView().findViewById<View>(button).performClick()
            // The tap must remove the sheet from the fragment manager and close its dialog.
            waitUntil("sheet closed") { a.supportFragmentManager.findFragmentByTag("cancel") == null }
            assertFalse(sheet.dialog?.isShowing ?: false)
        }
    }

    private fun string(id: Int) = app.getString(id)

    /**
     * Returns the live JsonObject from the server's list, so changes show in later loads; first()
     * throws when no booking has that id.
     */
    private fun stored(id: Int) = server.list("bookings").map { it.asJsonObject }.first { it["transaction_id"].asInt == id }

    private fun openBooking(id: Int): NextActivity {
        // Waits for one request more than before, which is the screen's load.
        val before = server.requests.size
        val a = open(NextActivity::class.java, "profileScreenOpen" to Keys.SCREEN_TYPES.BOOKING_DETAIL, "bookingId" to "$id")
        waitForCalls(before + 1)
        return a
    }

    private fun viewed(a: NextActivity): String {
        // Fails with a null-pointer error when nothing was started; otherwise the intent must be a
        // view action, whose URL is returned.
        val intent = a.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    private fun reviews(a: NextActivity) = texts(a.findViewById(R.id.rvReview))

    private fun reviewRow(a: NextActivity, button: Int) {
        // Taps a button in the first review row, then drains the main looper so the dialog it
        // opens exists.
        a.findViewById<RecyclerView>(R.id.rvReview).getChildAt(0).findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reviewDialog(a: NextActivity): BookingReviewDialog {
        // The dialog is added asynchronously; single() fails if several review dialogs are
        // present.
        waitUntil("review dialog") { a.supportFragmentManager.fragments.any { it is BookingReviewDialog && it.isResumed } }
        return a.supportFragmentManager.fragments.filterIsInstance<BookingReviewDialog>().single()
    }

    /** Replaces the dialog's text with [text] and posts it; answers the text it held before. */
    private fun post(dialog: BookingReviewDialog, text: String): String {
        val field = dialog.requireView().findViewById<EditText>(R.id.commentEt)
        val before = field.text.toString()
        field.setText(text)
        dialog.requireView().findViewById<View>(R.id.btnCheckout).performClick()
        return before
    }
}
