package com.talreRix.models.AppConfig

import com.google.gson.annotations.SerializedName

/**
 * The marketplace settings: the feature switches and labels the screens read, from
 * assets/app_config.json (see Dependencies.getConfig).
 */
class AppConfig {
    @SerializedName("is_facebook_enabled")
    var isFacebookEnabled: Boolean? = false

    @SerializedName("google_login_enable")
    var googleLoginEnable: Boolean? = false

    @SerializedName("is_linkedin_enable")
    var islinkedInEnable: Boolean = false

    /** Login is required: no skip link and no "connect with" label. */
    @SerializedName("private_marketplace")
    var privateMarketplace: Boolean = false

    /** Login starts with the phone number (OTP) instead of the email. */
    @SerializedName("otp_flow_enabled")
    var otpFlowEnabled: Boolean = false

    /** When false, a customer whose plans ask for a subscription must take one after login. */
    @SerializedName("allow_skip_subscription")
    var allowSkipSubscription: Boolean = true

    @SerializedName("show_comments")
    var showComments: Boolean? = true

    @SerializedName("packages_enabled")
    var packagesEnabled: Boolean = false

    @SerializedName("deep_linking_data")
    var deepLinkingData: DeepLinkingData? = null

    @SerializedName("author_label")
    var authorLabel: String = ""

    @SerializedName("session_label")
    var sessionLabel: String = ""

    @SerializedName("appointment_label")
    var appointmentLabel: String = ""

    @SerializedName("courses_label")
    var coursesLabel: String = ""

    @SerializedName("bookings_label")
    var bookingsLabel: String = ""

    @SerializedName("listing_label")
    var listingLabel: String = ""

    @SerializedName("share_app_text")
    var shareText: String? = null

    @SerializedName("share_app_link")
    var shareLink: String? = null

    fun getShareAppText(): String = shareText ?: ""

    fun getShareAppLink(): String = shareLink ?: ""

    /** Links that open a screen of the app; a session's link is baseLink + "session/" + its id. */
    class DeepLinkingData {
        @SerializedName("is_enabled")
        var isEnabled: Boolean = false

        @SerializedName("base_link")
        var baseLink: String? = null
    }
}
