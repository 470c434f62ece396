/*
 * Covers the review dialog opened from the session and booking detail screens. It checks the
 * rating and comment validation, the review post and its stored record, and who is offered the
 * notify box. sessionReview and bookingReview open a detail screen, wait for its loading request,
 * tap add-review and return the resumed dialog; write fills the comment and taps the checkout
 * button.
 */
package com.talreRix

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.talreRix.CustomView.ratingBar.CustomRatingBar
import com.talreRix.activity.NextActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.fragments.booking.BookingReviewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReviewDialogTest : AppTestBase() {

    @Test
    fun sessionReviewIsPostedAndTheReturnedCommentHandedBack() {
        val (screen, dialog) = sessionReview()
        val stars = dialog.requireView().findViewById<CustomRatingBar>(R.id.ratingBar)
        // The rating starts at five stars before any tap.
        assertEquals(5f, stars.score)
        assertFalse(notifyShown(dialog))
        // Tapping the third star sets the score to 3.
        stars.getChildAt(2).performClick()
        write(dialog, "Loved the barre chords.")
        waitForCalls(3)
        val sent = calls("bookingSessionReview").single()
        // A session review sends the session id and no transaction_id.
        assertEquals(listOf("Loved the barre chords.", "3", "403", null),
            listOf(sent["review"], sent["star_count"], sent["expert_session_id"], sent["transaction_id"]))
        val saved = server.list("reviews").last().asJsonObject
        // The stored record keeps the person, session and star count as strings.
        assertEquals(listOf("p100", "403", "3"), listOf("person_id", "session_id", "star_count").map { saved[it].asString })
        assertEquals(app.getString(R.string.review_posted), snackbar(screen)) // the screen's callback ran
        // After the post the dialog is gone, and the screen's review list shows the new comment.
        assertFalse(dialog.isAdded)
        assertTrue(texts(screen.findViewById(R.id.rvReview)).contains("Loved the barre chords."))
    }

    @Test
    fun missingStarsOrTextGiveToastsAndSendNothing() {
        val dialog = sessionReview().second
        // A score of 0 counts as no rating.
        dialog.requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score = 0f
        write(dialog, "Nice.")
        assertEquals(app.getString(R.string.please_enter_ratingg), toast())
        dialog.requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score = 4f
        write(dialog, "")
        assertEquals(app.getString(R.string.please_eneter_comment), toast())
        // Only the screen's own loading request was made, and no review was sent.
        waitForCalls(1)
        assertTrue(calls("bookingSessionReview").isEmpty())
        assertTrue(dialog.isAdded)
    }

    @Test
    fun notifyBoxIsOfferedToAdminsAndTheAuthorOnly() {
        loginAs("p100", "tok-alice")
        // p100 is not offered the notify box on booking 3003, while p200 is.
        assertFalse(notifyShown(bookingReview()))
        loginAs("p200", "tok-erin")
        val erin = bookingReview()
        assertTrue(notifyShown(erin))
        erin.requireView().findViewById<CheckBox>(R.id.notifyCB).isChecked = true
        write(erin, "Well prepared.")
        waitUntil("review sent") { calls("bookingSessionReview").isNotEmpty() }
        // A checked notify box is sent as "1".
        assertEquals("1", calls("bookingSessionReview").single()["notify"])
        server.list("bookings")[2].asJsonObject.addProperty("buyer_id", "p102") // carol bought 3003
        loginAs("p102", "tok-carol")
        // Saving isAdmin = 1 into the stored customer info is enough to show the box for p102.
        val carol = Dependencies.getCustomerInfo(app)!!.apply { data!!.isAdmin = 1 }
        Dependencies.saveCustomerInfo(app, carol)
        assertTrue(notifyShown(bookingReview()))
    }

    /** Opens past session 403 as alice and taps its add-review button. */
    private fun sessionReview(): Pair<NextActivity, BookingReviewDialog> {
        loginAs("p100", "tok-alice")
        val screen = open(NextActivity::class.java, "profileScreenOpen" to Keys.SCREEN_TYPES.SESSION_DETAIL, "session_id" to 403)
        waitForCalls(1)
        screen.click(R.id.addReviewSessionTV)
        return screen to shownDialog(screen)
    }

    /** Opens past booking 3003 as the saved login and taps its add-review button. */
    private fun bookingReview(): BookingReviewDialog {
        // Counts the earlier requests so the wait below covers only this screen's load.
        val before = server.requests.size
        val screen = open(NextActivity::class.java, "profileScreenOpen" to Keys.SCREEN_TYPES.BOOKING_DETAIL, "bookingId" to "3003")
        waitForCalls(before + 1)
        screen.click(R.id.addReviewTV)
        return shownDialog(screen)
    }

    private fun shownDialog(screen: NextActivity): BookingReviewDialog {
        // Waits until the dialog is resumed so requireView returns its laid-out view.
        waitUntil("review dialog") { screen.supportFragmentManager.fragments.any { it is BookingReviewDialog && it.isResumed } }
        return screen.supportFragmentManager.fragments.filterIsInstance<BookingReviewDialog>().single()
    }

    private fun notifyShown(dialog: BookingReviewDialog) =
        dialog.requireView().findViewById<View>(R.id.notifyCB).visibility == View.VISIBLE

    private fun write(dialog: BookingReviewDialog, text: String) {
        dialog.requireView().findViewById<EditText>(R.id.commentEt).setText(text)
        dialog.requireView().findViewById<View>(R.id.btnCheckout).performClick()
    }
}
