/*
 * Holds one listing's details as parsed from a JSON response by Gson, plus client-side booking
 * choices kept on the same object. Most fields map one JSON key through @SerializedName. The
 * unannotated fields below availableQuantity (session data, the chosen slot and date, the final
 * price, the demo flag) are never read from the response and are set by callers. The helper
 * methods work only from fields already filled: availDate turns nonAvlWeekDays into short day
 * names through getShortDayName, and the two price methods format priceFloat or customPrice as
 * fixed two-decimal strings.
 */
package com.talreRix.models.product

import android.text.format.DateFormat
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.PromoModel
import com.talreRix.models.SessionTimeSlotModule
import com.talreRix.models.TimeSlotModel
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Gson sets fields by reflection, so even val properties are filled from JSON, and the
 * initializers here only act as defaults for keys the response leaves out. An explicit JSON null
 * can still replace a non-primitive default, even where the Kotlin type is non-nullable.
 */
class ProductDescription : Serializable {

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    @SerializedName("allow_online_payments")
    @Expose
    val allowOnlinePayments: Boolean? = null

    /**
     * Depends only on paymentProcess, not on allowOnlinePayments. It is true only for the exact,
     * case-sensitive string "preauthorize", so a null or missing payment_process gives false.
     */
    fun isOnlinePayment(): Boolean {
        return paymentProcess == "preauthorize"
    }

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("description")
    @Expose
    val description: String? = null
        get() = field

    @SerializedName("category_id")
    @Expose
    val categoryId: Int? = null
        get() = field

    @SerializedName("sort_date")
    @Expose
    val sortDate: String? = null

    @SerializedName("location")
    @Expose
    val location: Location? = null
        get() = field

    @SerializedName("price_enabled")
    @Expose
    val priceEnabled: Boolean? = null
        get() = field

    /**
     * A primitive Double, so a missing key leaves 0.0 and getPriceInDecimals then returns "0.00".
     */
    @SerializedName("price_float")
    @Expose
    val priceFloat: Double = 0.toDouble()
        get() = field

    @SerializedName("unit_type")
    @Expose
    val unitType: String? = null
        get() = field

    @SerializedName("unit_name")
    @Expose
    val unitName: String? = null
        get() = field

    /**
     * Declared as Any?, so Gson picks the runtime type from the JSON itself: a string, a Double
     * for any number, a List, or a map for an object. Readers must check the type before using it.
     */
    @SerializedName("share_type_id")
    @Expose
    val shareTypeId: Any? = null
        get() = field

    @SerializedName("valid_until")
    @Expose
    val validUntil: Any? = null
        get() = field

    @SerializedName("language")
    @Expose
    val language: Any? = null
        get() = field

    @SerializedName("destination")
    @Expose
    val destination: Any? = null
        get() = field

    @SerializedName("origin")
    @Expose
    val origin: String? = null
        get() = field

    @SerializedName("times_viewed")
    @Expose
    val timesViewed: Int? = null
        get() = field

    @SerializedName("sessions_allowed")
    @Expose
    val sessionsAllowed: Boolean = false
        get() = field

    @SerializedName("has_promos")
    @Expose
    var hasPromos: Boolean? = null

    @SerializedName("appointments_allowed")
    @Expose
    val appointmentsAllowed: Boolean = false
        get() = field

    @SerializedName("listing_has_offers")
    @Expose
    val listingHasOffers: Boolean = false
        get() = field

    @SerializedName("is_featured")
    @Expose
    var isFeatured: Int? = null

    @SerializedName("quantity")
    @Expose
    val quantity: Any? = null
        get() = field

    @SerializedName("listing_images")
    @Expose
    var listingImages: List<ListingImage>? = null
        get() = field

    @SerializedName("listing_review")
    @Expose
    val listingReview: List<Any>? = null
        get() = field

    @SerializedName("is_favorite")
    @Expose
    var isFavorite: Boolean? = null

    @SerializedName("transaction_process_id")
    @Expose
    var transactionProcessId: Int? = null

    @SerializedName("quantity_selector")
    @Expose
    val quantitySelector: String? = null
        get() = field

    @SerializedName("community_id")
    @Expose
    val communityId: Int? = null
        get() = field

    @SerializedName("author_id")
    @Expose
    val authorId: String? = null
        get() = field

    @SerializedName("author_on_duty")
    @Expose
    val authorOnDuty: Boolean = false
        get() = field

    @SerializedName("payment_process")
    @Expose
    val paymentProcess: String? = null
        get() = field

    @SerializedName("shipping_price_additional_cents")
    @Expose
    val shippingPriceAdditionalCents: Double? = null
        get() = field


    @SerializedName("distance")
    @Expose
    var distance: Double? = null

    @SerializedName("comments")
    @Expose
    var comments: ArrayList<Comment>? = null

    @SerializedName("custom_field_values")
    @Expose
    val customFieldValues: List<CustomFieldValue>? = null

    @SerializedName("action_button")
    @Expose
    val actionButton: String? = null
        get() = field

    @SerializedName("pickup_enabled")
    @Expose
    val pickupEnabled: Boolean? = false

    @SerializedName("require_shipping_address")
    @Expose
    val requireShippingAddress: Boolean? = false

    @SerializedName("person")
    @Expose
    var person: Person? = null

    @SerializedName("author_email")
    @Expose
    val authorEmail: String? = null

    @SerializedName("datetime_combination_pricing_unit")
    @Expose
    var datetimeCombinationUnit: String? = null

    @SerializedName("listing_shape_id")
    @Expose
    val listingShapeId: Int? = null

    @SerializedName("has_paid_appointment")
    @Expose
    var hasPaidAppointment: Boolean = false

    @SerializedName("enabled_demo")
    @Expose
    val enabledDemo = false
        get() = field

    @SerializedName("is_demo_buyed")
    @Expose
    val isDemoBuyed = false
        get() = field

    @SerializedName("demo_enabled")
    @Expose
    val demoEnabled = false
        get() = field

    @SerializedName("show_scheduling")
    @Expose
    val showScheduling = false

    @SerializedName("listing_working_time_slots")
    @Expose
    val listingWorkingTimeSlots: ArrayList<ListingWorkingTimeSlot>? = null
        get() = field

    /**
     * Two fields of the same element type fed by different keys: this one from
     * listing_block_and_booked_dates, the next from listing_blockdates.
     */
    @SerializedName("listing_block_and_booked_dates")
    @Expose
    val listingBlockdates: ArrayList<ListingBlockdate>? = null
        get() = field

    @SerializedName("listing_blockdates")
    @Expose
    val listingBlockdatesOnly: ArrayList<ListingBlockdate>? = null
        get() = field

    /**
     * Weekday numbers 1 to 7 that availDate filters out. It must be non-null before availDate is
     * read.
     */
    @SerializedName("non_avl_week_days")
    @Expose
    var nonAvlWeekDays: Array<Int?>? = null

    /**
     * Primitive, so a missing key leaves 0 rather than null.
     */
    @SerializedName("slot_interval")
    @Expose
    var slotInterval = 0

    @SerializedName("custom_price")
    @Expose
    var customPrice = 0.0

    @SerializedName("custom_slot_pricing_enabled")
    @Expose
    val customSlotPricingEnabled = false
        get() = field

    @SerializedName("pre_payment_enabled")
    @Expose
    val prePaymentEnable = false
        get() = field


    @SerializedName("total_bookings")
    @Expose
    val totalBookings = 0
        get() = field

    @SerializedName("demo_duration")
    @Expose
    var demoDuration = 0


    @SerializedName("specialization")
    @Expose
    val specialization: String = ""


    @SerializedName("session_label")
    @Expose
    var sessionLabel: String = ""


    @SerializedName("appointment_label")
    @Expose
    var appointmentLabel: String = ""


    @SerializedName("security_deposit")
    @Expose
    val securityDeposit: Int? = 0


    @SerializedName("currency")
    @Expose
    val currency: String = ""


    var bookingID: String = ""

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String = ""


    @SerializedName("list_avg_rating")
    @Expose
    var listAvgRating: Double? = 0.0


    /**
     * Starts as an empty list, so a response without listing_videos gives an empty list instead of
     * null.
     */
    @SerializedName("listing_videos")
    @Expose
    val listingVideosList: ArrayList<ListingImage> = ArrayList()


    @SerializedName("youtube_links")
    @Expose
    val youtubeLinks: ArrayList<String>? = null
        get() = field

    @SerializedName("valid_promos")
    @Expose
    val validPromosList: ArrayList<PromoModel> = ArrayList()


    @SerializedName("booking_packages")
    @Expose
    val packageList: ArrayList<PackagesData> = ArrayList()

    @SerializedName("review_count")
    @Expose
    var reviewCount: Int? = 0

    @SerializedName("shipping_enabled")
    @Expose
    val shippingEnabled: Boolean? = false

    @SerializedName("stripe_in_use")
    @Expose
    val stripeInUse: Boolean? = false

    @SerializedName("escrow_in_use")
    @Expose
    val escrowInUse: Boolean? = false

    @SerializedName("paypal_in_use")
    @Expose
    val paypalInUse: Boolean? = false

    @SerializedName("razorpay_in_use")
    @Expose
    val razorpayInUse: Boolean? = false

    @SerializedName("per_hour_ready")
    @Expose
    val perHourReady: Boolean? = false

    @SerializedName("session_dates")
    @Expose
    val sessionDatesList: ArrayList<String> = ArrayList()


    @SerializedName("inventory_enabled")
    @Expose
    var inventoryEnabled: Boolean? = false

    @SerializedName("today_available")
    @Expose
    var todayAvailable: Boolean? = false

    @SerializedName("available_quantity")
    @Expose
    val availableQuantity: Int? = 0

    /**
     * Booking selection state starts with freshly constructed objects, so it is not null before a
     * slot is chosen.
     */
    var sessionData: SessionTimeSlotModule = SessionTimeSlotModule()
    var selectedTimeSlot: TimeSlotModel = TimeSlotModel()

    var selectedSlotDate: String? = null


    /**
     * Held as text, starting at "0", not as a number.
     */
    var finalPrice: String? = "0"

    var selectedSlotInterval: String? = ""
    var selectedSessionSlotTime: String? = ""

    var isDemoBookingSelected: Boolean = false

    /**
     * Sets DAY_OF_WEEK on a calendar for the current moment, where 1 is Sunday and 7 is Saturday,
     * and formats it with the "EEE" pattern. The result follows the device locale, for example
     * "Mon" for 2 in English.
     */
    fun getShortDayName(day: Int): String {
        val cal = Calendar.getInstance()
        cal[Calendar.DAY_OF_WEEK] = day
        // Both log calls run at error level on every call, and availDate calls this up to seven
        // times per read.
        Log.e("index", day.toString())
        Log.e("namw", DateFormat.format("EEE", cal).toString())
        return DateFormat.format("EEE", cal).toString()
    }


    // Short names of the week days that are not listed in nonAvlWeekDays
    val availDate: ArrayList<String>
        get() {
            val dayNames = ArrayList<String>()
            for (i in 1..7) {
                // The !! throws a NullPointerException when nonAvlWeekDays was never set. The
                // result is built again on each access, with no caching.
                if (!nonAvlWeekDays!!.contains(i)) {
                    // Passes i + 1, so listed value 1 gives calendar day 2 (Monday) and value 6
                    // gives 7 (Saturday). Value 7 gives 8, which the lenient Calendar carries over
                    // to Sunday, so the list runs Monday through Sunday.
                    val day: String = getShortDayName(i + 1)
                    dayNames.add(day)

                }
            }


            return dayNames
        }


    /**
     * Only the hour changes in the result. Hours 0 to 9 are zero-padded to two digits and any
     * other value is written as is, so 5 gives "05:0000:000.000Z" and 14 gives "14:0000:000.000Z".
     * The rest of the string is constant.
     */
    fun getDisredFormatDate(hour: Int): String {
        // No range check is made, so 24 or a negative hour such as -1 passes straight into the
        // text, for example "-1:0000:000.000Z".
        return when (hour) {
            0 -> "00:0000:000.000Z"
            1 -> "01:0000:000.000Z"
            2 -> "02:0000:000.000Z"
            3 -> "03:0000:000.000Z"
            4 -> "04:0000:000.000Z"
            5 -> "05:0000:000.000Z"
            6 -> "06:0000:000.000Z"
            7 -> "07:0000:000.000Z"
            8 -> "08:0000:000.000Z"
            9 -> "09:0000:000.000Z"
            else -> "$hour:0000:000.000Z"
        }
    }


    /**
     * Always gives at least one integer digit and exactly two decimals, with no grouping
     * separator. For example, 5.0 gives "5.00" and 1234.5 gives "1234.50".
     */
    fun getPriceInDecimals(): String {
        // Fixing US symbols keeps the decimal separator a dot on devices whose locale uses a
        // comma.
        val otherSymbols = DecimalFormatSymbols(Locale.US)

        // DecimalFormat rounds HALF_EVEN by default, so 2.345 and 0.125 depend on their binary
        // values, and 0.125 gives "0.12", not "0.13".
        val myFormatterNew = DecimalFormat("0.00", otherSymbols)
        val output = myFormatterNew.format(priceFloat)


        return output.toString()
    }

    /**
     * Same formatting as getPriceInDecimals, applied to customPrice instead. customPrice defaults
     * to 0.0, so it gives "0.00" until custom_price is present.
     */
    fun getCustomePriceInDecimals(): String {
        val otherSymbols = DecimalFormatSymbols(Locale.US)

        val myFormatterNew = DecimalFormat("0.00", otherSymbols)
        val output = myFormatterNew.format(customPrice)


        return output.toString()
    }
}
