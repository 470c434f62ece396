/*
 * Holds the checkout response that Gson maps from JSON: promo codes, packages, checkout fields,
 * referral and appointment flags, an optional subscription and a referral code. Lists start empty
 * and flags start false, so a key missing from the JSON leaves that default rather than null.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.product.PackagesData

class CheckOutModel {

    /**
     * Each entry is parsed with PromoModel's own key mapping, so its getDiscountDecimals works on
     * these items.
     */
    @Expose
    @SerializedName("promo_array")
    var promoCodeList: ArrayList<PromoModel> = ArrayList()

    @Expose
    @SerializedName("package_array")
    var packagesList: ArrayList<PackagesData> = ArrayList()

    @Expose
    @SerializedName("checkout_fields_array")
    var checkoutFieldsArray: ArrayList<ListingCustomField> = ArrayList()

    /**
     * The property names keep the JSON spelling, but the SerializedName value alone sets the key,
     * so renaming the property would not change parsing.
     */
    @SerializedName("type_0_referral_applicable")
    @Expose
    var type_0_referral_applicable: Boolean = false

    @SerializedName("type_1_referral_applicable")
    @Expose
    var type_1_referral_applicable: Boolean = false

    @SerializedName("display_osigu_form")
    @Expose
    var displayOsiguForm: Boolean = false

    /**
     * The three allow flags are separate keys, so more than one can be true at once.
     */
    @SerializedName("allow_zoom_for_appointments")
    @Expose
    var allowZoomForAppointments: Boolean = false

    @SerializedName("allow_meet_for_appointments")
    @Expose
    var allowMeetForAppointments: Boolean = false

    @SerializedName("allow_daily_for_appointments")
    @Expose
    var allowDailyForAppointments: Boolean = false

    /**
     * Stays null when the key is absent, so callers must check it before use.
     */
    @SerializedName("subscription_object")
    @Expose
    var subscriptionData: SubscriptionPlanData? = null

    @SerializedName("referral_code")
    @Expose
    var referralCode: String? = null
}
