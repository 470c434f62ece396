/*
 * Describes one promo code parsed by Gson, with amounts before and after applying it, limits on
 * use, and discount settings kept as text. It implements Serializable so it can go through Java
 * serialization, and getDiscountDecimals turns discountCents into a two-decimal string.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PromoModel : Serializable {
    /**
     * These amounts are Doubles, and a missing key leaves 0.0.
     */
    @SerializedName("discount_cents")
    @Expose
    var discountCents: Double = 0.0

    @SerializedName("total_cents")
    @Expose
    var totalCents: Double = 0.0

    @SerializedName("post_apply_cents")
    @Expose
    var postApplyCents: Double = 0.0

    @SerializedName("promo_code")
    @Expose
    var promoCode: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("promo_type")
    @Expose
    var promoType: Int = 0

    @SerializedName("max_allowed_count_single_user")
    @Expose
    var maxAllowedCountSingleUser: Int = 0

    @SerializedName("minimum_order_amount")
    @Expose
    var minimumOrderAmount: Double = 0.0

    @SerializedName("multiple_allowed_single_user")
    @Expose
    var multipleAllowedSingleUser: Boolean = false

    /**
     * The three discount settings are strings that default to empty, not numbers, so callers must
     * parse them before doing any arithmetic.
     */
    @SerializedName("percent_discount")
    @Expose
    var percentDiscount = ""

    @SerializedName("max_discount_value")
    @Expose
    var maxDiscountValue = ""

    @SerializedName("flat_discount")
    @Expose
    var flatDiscount = ""

    fun getDiscountPrice(){
    }


    /**
     * Formats discountCents with the pattern 0.00 and US symbols, so the separator is always a dot
     * and there is no grouping. For example, 5.0 gives 5.00, 1234.5 gives 1234.50, and 0.125 gives
     * 0.12 under DecimalFormat's default half-even rounding.
     */
    fun getDiscountDecimals(): String{
        val symbols = DecimalFormatSymbols(Locale.US)
        return DecimalFormat("0.00", symbols).format(discountCents).toString()
    }
}
