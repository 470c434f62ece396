/*
 * Covers package listing and purchase through NextActivity and the payment sheet. It checks the
 * expert's package rows and prices, unpaid and paid purchases stored on the test server and passed
 * to the Hippo payment, a purchase started from another activity, and the schedule screen that
 * offers a single class beside the packages. payWith idles the main looper, takes the newest
 * PaymentOptionFragment and taps a gateway by its label. HippoConfig's test payment result is set
 * before paying whenever a purchase should succeed; otherwise "Payment failed" is shown.
 */
package com.talreRix

import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hippo.HippoConfig
import com.talreRix.activity.NextActivity
import com.talreRix.activity.TellFriendActivity
import com.talreRix.fragments.PaymentOptionFragment
import com.talreRix.fragments.packages.PackageDoneFragment
import com.talreRix.fragments.packages.PackagesPurchase
import com.talreRix.models.product.PackagesData
import com.talreRix.models.product.ProductDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PackagesTest : AppTestBase() {
    /**
     * Reads only the rows currently laid out as children, not the adapter's full item count.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun allPackages(): Pair<NextActivity, List<View>> {
        // Opens screen 13 for product p200, and the wait expects exactly two package rows.
        val a = open(NextActivity::class.java, "profileScreenOpen" to 13, "product_id" to "p200")
        val list = a.findViewById<RecyclerView>(R.id.screensPackagesRV)
        waitUntil("packages") { list.childCount == 2 }
        return a to rows(list)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks [gateway] in the payment sheet; answers the names the sheet offered. */
    private fun payWith(a: FragmentActivity, gateway: String = "Card"): List<String> {
        // Idles first so the sheet's fragment transaction has been committed before the sheet is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = a.supportFragmentManager.fragments.filterIsInstance<PaymentOptionFragment>().last()
        val root = sheet.requireView() as ViewGroup
        // Child 0 is skipped; the gateway names are the TextView children from index 1 onward.
        val names = (1 until root.childCount).map { (root.getChildAt(it) as TextView).text.toString() }
        (1 until root.childCount).map { root.getChildAt(it) }.first { (it as TextView).text == gateway }.performClick()
        return names
    }

    /**
     * The newest stored transaction is taken as the one the purchase just wrote.
     */
    private fun storedTransaction() = server.list("transactions").last().asJsonObject

    @Test
    fun expertPackagesShowCountsCurrentPlanAndDiscount() {
        loginAs("p101", "tok-bob")
        val (_, rows) = allPackages()
        val (starter, pro) = rows
        assertEquals("Starter Pack", starter.text(R.id.packageNameTV))
        assertEquals("Get 2 Appointments", starter.text(R.id.appointmentsTV))
        assertEquals("Get 3 Sessions", starter.text(R.id.groupSessionTv))
        assertEquals("Listing : Guitar Lesson", starter.text(R.id.descriptionTV))
        assertEquals(View.GONE, starter.findViewById<View>(R.id.rlcourses).visibility)
        // The current plan is marked instead of offered, shows its price in dollars and leaves
        // priceTV empty.
        assertEquals("Your current plan", starter.text(R.id.buyTV))
        assertEquals("$100.00", starter.text(R.id.discountPriceTV))
        assertEquals("", starter.text(R.id.priceTV))
        assertEquals("Get 1 Courses", pro.text(R.id.coursesTV))
        assertEquals(View.GONE, pro.findViewById<View>(R.id.descriptionTV).visibility)
        assertEquals("Buy", pro.text(R.id.buyTV))
        // The discounted Pro row shows the discount price and the full price in euros.
        assertEquals("€150.00", pro.text(R.id.discountPriceTV))
        assertEquals("€200.00", pro.text(R.id.priceTV))
        // The full price is struck through whenever a discount is shown beside it.
        assertTrue(pro.findViewById<TextView>(R.id.priceTV).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        loginAs("p102", "tok-carol") // an expired purchase of Pro Pack offers it again
        assertEquals("Buy", allPackages().second[1].text(R.id.buyTV))
    }

    @Test
    fun packagePurchaseFailsUnpaidAndOpensDoneWhenPaid() {
        loginAs("p100", "tok-alice")
        val (a, rows) = allPackages()
        rows[1].findViewById<View>(R.id.buyTV).performClick()
        assertEquals(listOf("Card"), payWith(a))
        waitUntil("payment answer") { toast() == "Payment failed" }
        val stored = storedTransaction()
        assertEquals("p100", stored["person_id"].asString)
        // Row 1 is package 502; the Hippo payment request for it carries 150.0 EUR, gateway 1 and
        // the stored transaction's id.
        assertEquals(502, stored["package_id"].asInt)
        HippoConfig.getInstance().payments.single().run {
            assertEquals(stored["transaction_id"].asString, transactionId)
            assertEquals("150.0", amount)
            assertEquals("EUR", currency)
            assertEquals(1, paymentGatewayId)
        }
        // An unpaid purchase must not reach the done screen.
        assertFalse(a.fragmentIn(R.id.frame_next) is PackageDoneFragment)

        HippoConfig.getInstance().setTestPaymentResult(true)
        rows[0].findViewById<View>(R.id.buyTV).performClick()
        payWith(a)
        waitUntil("done screen") { a.fragmentIn(R.id.frame_next) is PackageDoneFragment }
        // The bought package reaches the done screen as the Serializable argument product_detail.
        val bought = a.fragmentIn(R.id.frame_next)!!.requireArguments().getSerializable("product_detail") as PackagesData
        assertEquals("Starter Pack", bought.title)
    }

    @Test
    fun paidPurchaseFromAnotherActivityStartsThePackagesDoneScreen() {
        loginAs("p100", "tok-alice")
        val a = open(TellFriendActivity::class.java)
        val pack = Gson().fromJson("""{"id":501,"title":"Starter Pack","price":100,"currency":"USD"}""", PackagesData::class.java)
        HippoConfig.getInstance().setTestPaymentResult(true)
        // The purchase helper is built on a non-package activity, so success has to start a new
        // screen.
        PackagesPurchase.newInstance(a, "usd").openPaymentMethod(pack)
        assertEquals(listOf("Card"), payWith(a))
        waitUntil("done screen started") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val done = shadowOf(a).nextStartedActivityForResult
        // Success starts the done screen for result with code 15 and finishes the caller;
        // replaying that intent in a fresh NextActivity then shows the done fragment.
        assertEquals(15, done.requestCode)
        assertTrue(a.isFinishing)
        val next = Robolectric.buildActivity(NextActivity::class.java, done.intent).setup().get()
        assertTrue(next.fragmentIn(R.id.frame_next) is PackageDoneFragment)
    }

    private fun schedulePackages(): Pair<NextActivity, RecyclerView> {
        val product = Gson().fromJson(
            """{"person":{"given_name":"Erin","family_name":"Ellis"},"currency_symbol":"$","currency":"USD","price_float":25}""",
            ProductDescription::class.java
        )
        val extras = bundle("profileScreenOpen" to 19, "product_id" to "p200", "username" to "erin")
        // The product travels as a Serializable extra; screen 19 lists the single class and two
        // packages, hence three rows.
        val a = start(NextActivity::class.java, extras.apply { putSerializable("product_detail", product) }).get()
        val list = a.findViewById<RecyclerView>(R.id.itemRC)
        waitUntil("choices") { list.childCount == 3 }
        return a to list
    }

    @Test
    fun scheduleOffersSingleClassFirstAndOpensTheScheduleScreen() {
        loginAs("p100", "tok-alice")
        val (a, list) = schedulePackages()
        // Empty text views are dropped, so each row compares only its visible texts.
        val choices = rows(list).map { row -> texts(row).filter { it.isNotEmpty() } }
        assertEquals(listOf("Single Class", "Book a single class with Erin Ellis", "$25.00"), choices[0])
        assertEquals(listOf("Starter Pack", "Pro Pack"), choices.drop(1).map { it[0] })
        // The button shows the raw double (25.0), unlike the row's formatted $25.00.
        assertEquals("Book now at $25.0", a.text(R.id.bookNowAtBT))
        list.getChildAt(2).performClick() // Pro Pack is picked, then the view is made again
        val screen = a.fragmentIn(R.id.frame_next)!!
        // Detaching and attaching rebuilds the fragment's view; the list keeps three items, and
        // the button again shows the single-class price.
        a.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        a.supportFragmentManager.beginTransaction().attach(screen).commitNow()
        waitForCalls(2)
        assertEquals(3, a.findViewById<RecyclerView>(R.id.itemRC).adapter!!.itemCount)
        assertEquals("Book now at $25.0", a.text(R.id.bookNowAtBT))
        a.click(R.id.bookNowAtBT)
        val schedule = shadowOf(a).nextStartedActivityForResult
        // Booking a single class starts the schedule screen for result with code 7 and screen type
        // 12.
        assertEquals(7, schedule.requestCode)
        assertEquals(12, schedule.intent.getIntExtra("profileScreenOpen", 0))
    }

    @Test
    fun scheduleAsksLoginForSingleClassAndBuysAChosenPackage() {
        val (a, list) = schedulePackages()
        a.click(R.id.bookNowAtBT)
        // With no saved login, a dialog asks the user to log in and no screen is started.
        assertEquals("Please log in to continue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(null, shadowOf(a).nextStartedActivityForResult)

        loginAs("p100", "tok-alice")
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After Pro Pack is picked, the button shows its euro discount price of €150.0.
        assertEquals("Book now at €150.0", a.text(R.id.bookNowAtBT))
        a.click(R.id.bookNowAtBT)
        payWith(a)
        waitUntil("payment answer") { toast() == "Payment failed" }
        // The checkout sends the chosen package's id as the string "502".
        assertEquals("502", calls("packagesCheckout").single()["package_id"])
    }
}
