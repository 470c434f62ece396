/*
 * Holds a user's referral details from JSON: referee counts, the referral code, texts for both
 * sides, and a nested CommunityReferral with its type, values, minimum order and caps. Both
 * classes are Serializable. Gson fills them by reflection, writing the fields directly, so the
 * private setters and the val only stop other Kotlin code from changing these values.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReferralData : Serializable {
    /**
     * Starts as an empty CommunityReferral whose fields are all null. Gson replaces it when the
     * key is present, so it is still non-null when the key is missing.
     */
    @Expose
    @SerializedName("community_referral")
    val communityReferral: CommunityReferral =
            CommunityReferral()

    /**
     * The nullable counts keep an absent value apart from zero.
     */
    @SerializedName("refrees_count_left")
    @Expose
    var refreesCountLeft: Int? = null

    @SerializedName("refrees_count")
    @Expose
    var refreesCount: Int? = null

    @SerializedName("referral_code")
    @Expose
    var referralCode: String? = null
        private set

    @SerializedName("referrer_description")
    @Expose
    var referrerDescription: String? = null
        private set

    @SerializedName("referee_description")
    @Expose
    var refereeDescription: String? = null
        private set

    /**
     * Every field here is nullable, so callers must handle null for each value, limit and text.
     */
    class CommunityReferral : Serializable {
        @SerializedName("referral_type")
        @Expose
        var referralType: Int? = null

        @SerializedName("referrer_value")
        @Expose
        var referrerValue: Int? = null

        @SerializedName("referee_value")
        @Expose
        var refereeValue: Int? = null

        @SerializedName("minimum_order_amount")
        @Expose
        var minimumOrderAmount: Int? = null

        @SerializedName("referrer_maximum_discount_value")
        @Expose
        var maxReferrerDiscount: Int? = null

        @SerializedName("referee_maximum_discount_value")
        @Expose
        var maxRefereeDiscount: Int? = null

        @SerializedName("referrer_description")
        @Expose
        var referrerDescription: String? = null
            private set

        @SerializedName("referee_description")
        @Expose
        var refereeDescription: String? = null
            private set
    }
}
