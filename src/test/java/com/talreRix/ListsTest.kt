/*
 * Checks list adapters and the promo sheet in isolation: each test builds models by hand, binds
 * them into a RecyclerView or dialog on a TellFriendActivity host and reads texts, chip colours
 * and backgrounds, Glide requests and listener callbacks. Listener objects append to taps, so the
 * order of callbacks can be asserted. The review tests log in as p100 first, since whether edit
 * and delete show depends on the saved user.
 */
package com.talreRix

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.SingleRequest
import com.talreRix.activity.TellFriendActivity
import com.talreRix.adapters.AllCategoriesAdapter
import com.talreRix.adapters.AllSubCategoriesAdapter
import com.talreRix.adapters.ListingPromoAdapter
import com.talreRix.adapters.ListingReviewAdapter
import com.talreRix.dialog.PromoDetailDialog
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.PromoModel
import com.talreRix.models.product.Comment
import com.talreRix.models.product.Person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ListsTest : AppTestBase() {
    /**
     * Opened lazily on first use, so it starts after AppTestBase has set up the server and
     * storage; each test instance gets its own.
     */
    private val host by lazy { open(TellFriendActivity::class.java) }
    private val taps = ArrayList<String>()

    /** Shows [adapter] in a RecyclerView on the host screen and returns the bound rows. */
    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        // Each call replaces the host's content, so earlier lists are detached.
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(list)
        // Draining the looper lets the list lay out; findViewHolderForAdapterPosition then needs
        // every row laid out, or !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The three backgrounds a chip may carry; chip matches against them by constant state.
     */
    private val chipBackgrounds = listOf(R.drawable.round_corners_blue, R.drawable.bg_round_corners_filter, R.drawable.background_round_corners)

    /** "name/colour/background" of a chip; the background is read from the text in filter mode, else from the row. */
    private fun chip(row: View, filter: Boolean): String {
        val name = row.findViewById<TextView>(R.id.tvCategoryName)
        // Filter mode puts the background on the name text, the other mode on the whole row.
        val background = (if (filter) name else row).background.constantState
        // single() fails if the background matches none or more than one candidate.
        val drawable = chipBackgrounds.single { ContextCompat.getDrawable(host, it)!!.constantState == background }
        // Any colour other than white reads as black, giving for example
        // Yoga/black/bg_round_corners_filter.
        return "${name.text}/${if (name.currentTextColor == Color.WHITE) "white" else "black"}/${host.resources.getResourceEntryName(drawable)}"
    }

    private fun checkChips(adapter: (filter: Boolean) -> RecyclerView.Adapter<*>) {
        // In filter mode the selected id 2 highlights Music and ignores Yoga's own flag; outside
        // it Yoga's flag wins.
        assertEquals(listOf("Yoga/black/bg_round_corners_filter", "Music/white/round_corners_blue"), rows(adapter(true)).map { chip(it, true) })
        val flagged = rows(adapter(false))
        assertEquals(listOf("Yoga/white/round_corners_blue", "Music/black/background_round_corners"), flagged.map { chip(it, false) })
        // Taps the second row so the listener logs position 1.
        flagged[1].performClick()
    }

    @Test
    fun chipsHighlightBySelectedIdInFilterModeElseByOwnFlagAndTapReportsPosition() {
        val categories = arrayListOf(Category().apply { id = 1; name = "Yoga"; isSelected = true }, Category().apply { id = 2; name = "Music" })
        val onCategory = object : OnListItemSelectedListeners {
            override fun onListItemSelected(position: Int, b: Boolean) { taps += "category $position $b" }
        }
        // it switches filter mode and 2 is the selected id.
        checkChips { AllCategoriesAdapter(host, categories, onCategory, it, 2) }
        val shapes = arrayListOf(ListingShape().apply { id = 1; name = "Yoga"; isSelected = true }, ListingShape().apply { id = 2; name = "Music" })
        val onShape = object : OnSubCategorySelected {
            override fun onSubCategorySelected(position: Int, b: Boolean) { taps += "shape $position $b" }
        }
        checkChips { AllSubCategoriesAdapter(host, shapes, onShape, it, 2) }
        // One tap per adapter, both at position 1 and reported with true.
        assertEquals(listOf("category 1 true", "shape 1 true"), taps)
    }

    private val percentPromo = PromoModel().apply {
        promoType = 0; percentDiscount = "15"; promoCode = "SAVE15"; description = "Spring sale"; minimumOrderAmount = 20.0
        // discountCents 500 is shown as a maximum of $5.0, and maxAllowedCountSingleUser 3 as Can
        // be used 3 times.
        discountCents = 500.0; multipleAllowedSingleUser = true; maxAllowedCountSingleUser = 3
    }
    /**
     * A flat promo without description or maximum discount.
     */
    private val flatPromo = PromoModel().apply { promoType = 1; flatDiscount = "50"; promoCode = "FLAT50"; minimumOrderAmount = 100.0 }

    @Test
    fun promoRowsShowPercentOrFlatWithCodeAndTapReportsPromo() {
        // The second argument is the currency sign put before amounts, as in Flat $50 off.
        val adapter = ListingPromoAdapter(arrayListOf(percentPromo, flatPromo), "$")
        var tapped: PromoModel? = null
        adapter.setOnItemClickListener(object : ListingPromoAdapter.OnItemClickListener {
            override fun onItemClick(promoData: PromoModel) { tapped = promoData }
        })
        val shown = rows(adapter)
        assertEquals(listOf("Get 15% off", "Use code SAVE15", "Flat \$50 off", "Use code FLAT50"), shown.flatMap { texts(it) })
        // The listener receives the very object from the list.
        shown[1].findViewById<View>(R.id.promoCard).performClick()
        assertSame(flatPromo, tapped)
    }

    private fun promoSheet(promo: PromoModel, status: String): View {
        // The promo goes in as a Serializable argument; status sets the label, so courses becomes
        // Courses.
        PromoDetailDialog("$", status).apply { arguments = Bundle().apply { putSerializable("product_detail", promo) } }
            .show(host.supportFragmentManager, "promo")
        // Draining the looper runs the show transaction so requireView works.
        shadowOf(Looper.getMainLooper()).idle()
        return (host.supportFragmentManager.findFragmentByTag("promo") as PromoDetailDialog).requireView()
    }

    @Test
    fun promoSheetShowsPercentPromoLinesAndCopiesCode() {
        val sheet = promoSheet(percentPromo, "courses")
        assertEquals(listOf("Get 15% off", "Spring sale", "SAVE15", "Tap to copy", "Valid on Courses worth \$20.0 and above",
            "Maximum discount of \$5.0", "Can be used 3 times"), texts(sheet))
        // Copying puts the code on the system clipboard and toasts.
        sheet.findViewById<View>(R.id.tabToCopyTV).performClick()
        assertEquals("Copied to clipboard", toast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("SAVE15", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun promoSheetOfFlatPromoHidesMaximumAndUsesBookingsLabel() {
        val sheet = promoSheet(flatPromo, "bookings")
        // The missing description still leaves an empty line, and no maximum or usage-count line
        // appears.
        assertEquals(listOf("Get \$50 off", "", "FLAT50", "Tap to copy", "Valid on Bookings worth \$100.0 and above"), texts(sheet))
    }

    private fun review(id: Int, personId: String, type: Int = 0, image: String = "") = Comment().apply {
        // Every review has four stars, the text Great class followed by its id, and the writer
        // Erin Ellis.
        this.id = id; this.type = type; content = "Great class $id"; starCount = 4f
        person = Person().apply { this.id = personId; displayedName = "Erin Ellis"; imageUrl = image }
    }

    private val onReview = object : OnCommentDeletedListener {
        override fun onCommentEdit(comment: Comment, position: Int) { taps += "edit ${comment.id} $position" }
        override fun onCommentDeleted(comt: Comment, position: Int) { taps += "delete ${comt.id} $position" }
    }

    /** "edit delete" visibility of each row of a review list by [authorId]'s listing in [status] mode. */
    private fun actions(reviews: List<Comment>, authorId: String, status: String = "detail") =
        rows(ListingReviewAdapter(host, ArrayList(reviews), 7, authorId, onReview, status)).map { row ->
            listOf(R.id.editCommentIV, R.id.ivDeleteReview).joinToString(" ") { if (row.findViewById<View>(it).visibility == View.VISIBLE) "shown" else "hidden" }
        }

    /**
     * Reads the URL Glide was asked to load from the private model field of the request tagged on
     * the view, which ties the test to that field name.
     */
    private fun glideModel(view: View) = SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }
        .get(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))

    @Test
    fun reviewRowShowsAvatarNameTimeStarsTextAndEditOrDeleteReport() {
        loginAs("p100", "tok-alice")
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")) // server times are UTC whatever the device zone
        try {
            // Formats a time two hours back in the server's UTC form, so the row must read 2 hr.
            // ago even on a UTC+5:30 device.
            val twoHoursAgo = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() - 7200_000))
            val rows = rows(ListingReviewAdapter(host, arrayListOf(review(1, "p100").apply { updatedAt = twoHoursAgo },
                review(2, "p101", image = "http://127.0.0.1:1/bob.png")), 7, "p200", onReview, "detail"))
            assertEquals(listOf("Erin Ellis", "2 hr. ago", "Great class 1"), texts(rows[0]))
            assertEquals(4f, rows[0].findViewById<RatingBar>(R.id.ratingTV).rating)
            // An empty image URL still reaches Glide, as an empty model.
            assertEquals("", glideModel(rows[0].findViewById(R.id.ivReviewPoster)))
            assertNotNull(rows[0].findViewById<ImageView>(R.id.ivReviewPoster).drawable) // the letter
            assertEquals("http://127.0.0.1:1/bob.png", glideModel(rows[1].findViewById(R.id.ivReviewPoster)))
            // Edit reports at once; delete first asks and reports only after the positive button.
            rows[0].findViewById<View>(R.id.editCommentIV).performClick()
            rows[0].findViewById<View>(R.id.ivDeleteReview).performClick()
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Are you sure you want to delete this review?", shadowOf(ask).message)
            assertEquals(listOf("edit 1 0"), taps)
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("edit 1 0", "delete 1 0"), taps)
        } finally {
            // Restores the zone even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun reviewEditAndDeleteFollowWriterTypeAuthorAndMode() {
        loginAs("p100", "tok-alice")
        // As p100 on p200's listing: an own type-0 review allows both, an own type-1 review only
        // delete, and p101's review neither.
        assertEquals(listOf("shown shown", "hidden shown", "hidden hidden"), actions(listOf(review(1, "p100"), review(2, "p100", 1), review(3, "p101")), "p200"))
        // On p100's own listing, p100's review shows neither action.
        assertEquals(listOf("hidden hidden"), actions(listOf(review(1, "p100")), "p100"))
        // Allcomment mode hides both actions.
        assertEquals(listOf("hidden hidden"), actions(listOf(review(1, "p100")), "p200", "Allcomment"))
    }
}
