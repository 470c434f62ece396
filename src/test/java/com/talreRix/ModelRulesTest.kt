/*
 * Checks model helpers without any screen: price formatting under a German default locale, which
 * models count as online payment, weekday lists and short names, Java serialisation of a booking
 * with a checkout field, and the hour-string helper.
 */
package com.talreRix

import com.google.gson.Gson
import com.talreRix.models.PromoModel
import com.talreRix.models.SessionTimeSlotModule
import com.talreRix.models.myBooking.MybookingModel
import com.talreRix.models.product.PackagesData
import com.talreRix.models.product.ProductDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.Calendar
import java.util.Locale

class ModelRulesTest : AppTestBase() {
    /**
     * Gson fills the fields by their serialised JSON names, such as price_float.
     */
    private fun listing(json: String) = Gson().fromJson(json, ProductDescription::class.java)

    @Test
    fun pricesDayNamesHourStringsAndPaymentFlag() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // prices keep the US dot on any device locale
        try {
            val listing = listing("""{"price_float":12.5,"custom_price":1234.567,"payment_process":"preauthorize"}""")
            // Each price shows two decimals with a dot; for example 0.125 shows as 0.12 and
            // 1234.567 as 1234.57.
            assertEquals(listOf("7.50", "12.50", "49.90", "100.00", "0.12", "12.50", "1234.57"), listOf(
                PromoModel().apply { discountCents = 7.5 }.getDiscountDecimals(),
                MybookingModel().apply { transactionPrice = 12.5 }.getPriceInDecimals(),
                SessionTimeSlotModule().apply { price = 49.9 }.priceInDecimals,
                PackagesData().apply { price = 100.0 }.getPriceCentsAsDouble(),
                PackagesData().apply { discountPrice = 0.125 }.getDiscountPriceDouble(),
                listing.getPriceInDecimals(), listing.getCustomePriceInDecimals()))
            assertTrue(listing.isOnlinePayment())
        } finally {
            Locale.setDefault(locale)
        }
        // postpay is not online even when allow_online_payments is true, so payment_process
        // decides the result.
        assertFalse(listing("""{"payment_process":"postpay","allow_online_payments":true}""").isOnlinePayment())
        val week = ProductDescription().apply { nonAvlWeekDays = arrayOf() }
        assertEquals(listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), week.availDate)
        // The numbers run from 1 for Monday to 7 for Sunday, so removing 1, 3, 6 and 7 leaves Tue,
        // Thu and Fri.
        assertEquals(listOf("Tue", "Thu", "Fri"), week.apply { nonAvlWeekDays = arrayOf(1, 3, 6, 7) }.availDate)
        // Takes a Calendar day constant, not a position in the availDate list.
        assertEquals("Sun", week.getShortDayName(Calendar.SUNDAY))
        val booking = MybookingModel().apply { transactionCheckoutFields.add(MybookingModel.Fields()) }
        // Throws if the booking or its Fields can't be serialised.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(booking) // handed between screens as a Serializable
        // Pins the exact strings returned for a midnight hour, a single-digit hour and a two-digit
        // hour.
        assertEquals(listOf("00:0000:000.000Z", "09:0000:000.000Z", "14:0000:000.000Z"), listOf(0, 9, 14).map { week.getDisredFormatDate(it) })
    }
}
