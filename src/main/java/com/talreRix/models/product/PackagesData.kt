/*
 * Holds one package offer as parsed from JSON by Gson, using the @SerializedName keys, and adds
 * screen state such as selection and attached listing or course details. Price and discount price
 * are kept as doubles and turned into two-decimal text on demand. Most parsed fields have private
 * setters, so other code can read them but not change them.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.courses.CoursesDetail
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PackagesData : Serializable {

    @SerializedName("expert_details")
    @Expose
    var expertDetails: Person? = null
        /**
         * The private setter does not stop Gson, which writes the backing field directly.
         */
        private set

    @SerializedName("purchased_by_viewer")
    @Expose
    var purchasedByViewer: Boolean = false
        private set

    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set

    @SerializedName("title")
    @Expose
    var title: String? = null


    @SerializedName("listing_ids")
    @Expose
    var listingIds: List<CustomFieldOption>? = null
        private set

    @SerializedName("course_ids")
    @Expose
    var courseIds: List<CustomFieldOption>? = null
        private set

    @SerializedName("price")
    @Expose
    var price: Double = 0.toDouble()


    @SerializedName("discount_price")
    @Expose
    var discountPrice: Double = 0.toDouble()

    @SerializedName("package_type")
    @Expose
    var packageType: Int = 0
        private set

    @SerializedName("is_expired")
    @Expose
    var isExpired: Boolean = false
        private set


    @SerializedName("author")
    @Expose
    var author: Person? = null
        private set

    @SerializedName("appointments_count")
    @Expose
    var appointmentsCount: Int = 0
        private set

    @SerializedName("appointments_left")
    @Expose
    var appointmentsLeft: Int = 0
        private set

    @SerializedName("sessions_count")
    @Expose
    var sessionsCount: Int = 0
        private set

    @SerializedName("sessions_left")
    @Expose
    var sessionsLeft: Int = 0
        private set

    @SerializedName("courses_count")
    @Expose
    var coursesCount: Int = 0
        private set

    @SerializedName("courses_left")
    @Expose
    var coursesLeft: Int = 0
        private set

    /**
     * Because the initializer runs in the no-argument constructor, the value stays 15 when the
     * payload has no duration key.
     */
    @SerializedName("duration")
    @Expose
    val duration: Int = 15

    var isChecked: Boolean = false

    @SerializedName("description")
    @Expose
    var description = ""

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol = ""

    @SerializedName("currency")
    @Expose
    val currency = ""

    var priceString: String = "0.0"

    var listingData: ProductDescription? = null

    var coursesDetail: CoursesDetail? = null

    var isBack = false

    /**
     * Formats price with the "0.00" pattern and US symbols, so the decimal separator is a dot
     * whatever the device locale; for example, 12.5 becomes "12.50" and 3 becomes "3.00". A new
     * formatter is built on each call.
     */
    fun getPriceCentsAsDouble(): String {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        val decim = DecimalFormat("0.00", otherSymbols)
        return decim.format(price)
    }

    /**
     * Uses the same formatting as getPriceCentsAsDouble on discountPrice, so a missing discount
     * gives "0.00".
     */
    fun getDiscountPriceDouble(): String {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        val decim = DecimalFormat("0.00", otherSymbols)
        return decim.format(discountPrice)
    }


}
