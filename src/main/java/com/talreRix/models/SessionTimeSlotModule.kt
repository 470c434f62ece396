/*
 * Models one session time slot parsed by Gson: timing, pricing, enrollment, attendees, author,
 * meeting links and reviews. Every field except selectedSlotDate maps to a JSON key through
 * SerializedName. priceInDecimals builds a display string from price each time it is read. The
 * class and its nested AttendeeData are Serializable.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.product.Comment
import com.talreRix.models.product.Person

import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

class SessionTimeSlotModule : Serializable {
    @SerializedName("start_time")
    @Expose
    var startTime: String? = null

    /**
     * Unlike startTime, this field has a fixed non-null timestamp string as its default, which
     * remains when the JSON omits end_time.
     */
    @SerializedName("end_time")
    @Expose
    var endTime: String? = "1990-07-16T21:00:00.000Z"

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("price")
    @Expose
    var price: Double = 0.0

    /**
     * Typed Any, so Gson fills it with whatever JSON shape arrives: a number becomes a Double, an
     * object a map and an array a list. Callers must check the type before use.
     */
    @SerializedName("current_enrolled")
    @Expose
    var currentEnrolled: Any? = null

    /**
     * The Kotlin name differs from the key expert_entered, so trace the key rather than the name
     * when following the JSON.
     */
    @SerializedName("expert_entered")
    @Expose
    var expertJoined: Boolean = false

    @SerializedName("room_created")
    @Expose
    var roomCreated: Boolean? = null

    /**
     * Also typed Any, so the same type checks apply.
     */
    @SerializedName("enroll_before")
    @Expose
    var enrollBefore: Any? = null

    @SerializedName("is_free")
    @Expose
    var isFree: Boolean = false

    @SerializedName("attendees")
    @Expose
    var attendees: ArrayList<AttendeeData>? = null

    @SerializedName("session_author")
    @Expose
    var sessionAuthor: Person? = null

    /**
     * The private setters on tense and bufferTime stop Kotlin callers from writing them, but Gson
     * still fills them by reflection.
     */
    @SerializedName("tense")
    @Expose
    var tense: Int = 0
        private set

    @SerializedName("room_unique_id")
    @Expose
    var roomUniqueId: String? = null

    @SerializedName("buffer_time")
    @Expose
    var bufferTime: Int = 0
        private set

    @SerializedName("enrollment_time")
    @Expose
    var enrollmentTime: Int = 0

    @SerializedName("available_from")
    @Expose
    var availableFrom: String? = null

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    @SerializedName("is_editable")
    @Expose
    var isEditable: Boolean? = null

    @SerializedName("cover_picture_url")
    @Expose
    var sessionImage: String? = null

    @SerializedName("room_type")
    @Expose
    var roomType: Int? = null

    /**
     * These string fields default to empty rather than null, so a missing key gives an empty
     * string that callers can test with isEmpty.
     */
    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol = ""

    @SerializedName("currency")
    @Expose
    var currency = ""

    @SerializedName("zoom_link")
    @Expose
    var zoomLink = ""

    @SerializedName("meet_link")
    @Expose
    var meetLink = ""

    @SerializedName("daily_link")
    @Expose
    var dailyLink = ""

    @SerializedName("hippo_link")
    @Expose
    var hippoLink = ""

    /**
     * Has no SerializedName or Expose. If the Gson instance excludes fields without Expose, this
     * value is never read from or written to JSON and is set only in code.
     */
    var selectedSlotDate: String? = null

    /**
     * Recomputed on every read with the pattern 0.00 and US symbols. A price of 49.9 gives 49.90
     * and 1000.0 gives 1000.00, with a dot separator and no grouping.
     */
    val priceInDecimals: String
        get() {
            val symbols = DecimalFormatSymbols(Locale.US)
            return DecimalFormat("0.00", symbols).format(price).toString()
        }

    @SerializedName("channel_id")
    @Expose
    var channelId = ""

    @SerializedName("expert_name")
    @Expose
    var expertName = ""

    /**
     * The Kotlin name comments maps to the key session_review and starts as an empty list.
     */
    @SerializedName("session_review")
    @Expose
    var comments: ArrayList<Comment> = ArrayList()

    /**
     * All three attendee fields are nullable strings, including personId, which is not an Int
     * here.
     */
    class AttendeeData : Serializable {
        @SerializedName("person_id")
        @Expose
        var personId: String? = null

        @SerializedName("displayed_name")
        @Expose
        var displayedName: String? = null

        @SerializedName("image_url")
        @Expose
        var imageUrl: String? = null
    }
}
