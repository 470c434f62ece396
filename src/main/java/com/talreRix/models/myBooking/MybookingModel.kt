/*
 * Holds one booking record as a Gson-mapped data object, whose fields are filled from JSON keys
 * named in @SerializedName. The nested Fields and ActivityTimeline types hold the checkout field
 * entries and the reschedule history entries of the booking. getPriceInDecimals turns the stored
 * price into a fixed two-decimal string for display. The class and its nested types implement
 * Serializable so the whole object can be passed as one serialized value.
 */
package com.talreRix.models.myBooking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.product.Comment
import com.talreRix.models.product.Person
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MybookingModel : Serializable {
    var comments: ArrayList<Comment> = ArrayList()

    @SerializedName("listing_title")
    @Expose
    var listingTitle = ""

    @SerializedName("session_name")
    @Expose
    var sessionName: String? = null

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    @SerializedName("session_id")
    @Expose
    var sessionId: Int? = null

    @SerializedName("transaction_id")
    @Expose
    var transactionId: Int? = null

    @SerializedName("room_created")
    @Expose
    var roomCreated: Boolean? = null

    @SerializedName("room_unique_id")
    @Expose
    var roomUniqueId: String? = null

    @SerializedName("paid")
    @Expose
    var paid: Boolean? = null

    @SerializedName("is_free")
    @Expose
    var free: Boolean = false

    @SerializedName("transaction_price")
    @Expose
    var transactionPrice: Double? = null

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("start_time")
    @Expose
    var startTime: String? = null

    @SerializedName("end_time")
    @Expose
    var endTime: String? = null

    @SerializedName("expert_name")
    @Expose
    var expertName: String? = null

    @SerializedName("buyer_name")
    @Expose
    var buyerName: String? = null

    @SerializedName("tense")
    @Expose
    var tense: Int? = null

    @SerializedName("expert_details")
    @Expose
    var author: Person? = null

    @SerializedName("author_email")
    @Expose
    var authorEmail: String? = null

    @SerializedName("expert_entered")
    @Expose
    var expertJoined: Boolean? = null

    @SerializedName("buyer_image")
    @Expose
    var buyerImage: String? = null

    @SerializedName("specialization")
    @Expose
    var specialization: String? = null

    @SerializedName("listing_image")
    @Expose
    var listingImage: String? = null

    @SerializedName("booking_type")
    @Expose
    var bookingType: Int? = null

    @SerializedName("booking_duration")
    @Expose
    var bookingDuration: Int? = null

    @SerializedName("reschedule_activity")
    @Expose
    var rescheduleActivity: ArrayList<ActivityTimeline>? = null

    @SerializedName("other_person_id")
    @Expose
    var otherPersonId: String? = null

    @SerializedName("last_reschedule_request_date")
    @Expose
    var rescheduleRequestDate: String? = null

    @SerializedName("last_reschedule_request_duration")
    @Expose
    var rescheduleRequestTime: String? = null

    @SerializedName("can_request_reschedule")
    @Expose
    var canRequestReschedule: Boolean? = null

    @SerializedName("channel_id")
    @Expose
    var channelId: String? = null

    @SerializedName("channel_id_present")
    @Expose
    var isChannelIdPresent = false

    @SerializedName("accept_required_reschedule")
    @Expose
    var acceptRequiredReschedule: Boolean? = null

    @SerializedName("booking_review")
    @Expose
    var commentsData: Comment? = null

    @SerializedName("is_demo_booking")
    @Expose
    var isDemoBooking = false

    /**
     * The -1 initial values here and in the two fields below stay in place when the JSON has no
     * such key, because the class has a no-argument constructor and Gson only overwrites keys that
     * are present.
     */
    @SerializedName("room_type")
    @Expose
    var roomType = -1

    @SerializedName("appointment_room_type")
    @Expose
    var appointmentRoomType = -1

    // reschedule appointment data
    @SerializedName("reschedule_appointment_id")
    @Expose
    var rescheduleAppointmentId = -1

    @SerializedName("zoom_link")
    @Expose
    var zoomLink = ""

    @SerializedName("daily_link")
    @Expose
    var dailyLink = ""

    @SerializedName("meet_link")
    @Expose
    var meetLink = ""

    @SerializedName("appointment_zoom_link")
    @Expose
    var appointmentZoomLink = ""

    @SerializedName("appointment_hippo_link")
    @Expose
    var appointmentHippoLink = ""

    @SerializedName("appointment_daily_link")
    @Expose
    var appointmentDailyLink = ""

    @SerializedName("appointment_meet_link")
    @Expose
    var appointmentMeetLink = ""

    /**
     * Starts as an empty list instead of null, so callers can iterate it when the key is absent.
     */
    @SerializedName("transaction_checkout_fields")
    @Expose
    var transactionCheckoutFields: ArrayList<Fields> = ArrayList()

    @SerializedName("first_joinees")
    @Expose
    var firstJoinees: List<String>? = null

    /**
     * Needs transactionPrice to be set: DecimalFormat rejects a null argument with an
     * IllegalArgumentException instead of returning a string.
     */
    fun getPriceInDecimals(): String? {
        // US symbols make the decimal separator a dot on every device locale, so 12.5 always
        // becomes "12.50" and never "12,50".
        val symbols = DecimalFormatSymbols(Locale.US)
        // The pattern "0.00" keeps at least one integer digit and exactly two decimals, so 0.456
        // gives "0.46" and 7.0 gives "7.00".
        val decimalFormat = DecimalFormat("0.00", symbols)
        return decimalFormat.format(transactionPrice).toString()
    }

    /**
     * One checkout field of the transaction; its four properties default to 0 or empty strings, so
     * a missing key never leaves a null here.
     */
    class Fields : Serializable {
        @SerializedName("custom_field_id")
        @Expose
        var customFieldId = 0

        @SerializedName("cname")
        @Expose
        var cname: String = ""

        @SerializedName("type")
        @Expose
        var type: String = ""

        @SerializedName("final_value")
        @Expose
        var finalValue: String = ""
    }

    class ActivityTimeline : Serializable {
        @SerializedName("action")
        val action: String? = null

        @SerializedName("datetime")
        val datetime: String? = null
    }
}
