/*
 * Gson maps the login answer's snake_case keys onto these fields. A key missing from the answer
 * keeps its Kotlin default, so the non-null flags read false and is_admin reads 0.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The logged-in customer, as the login answers it.
 */
class CustomerData {
    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    /**
     * An Int rather than a Boolean, as the server sends it; it stays 0 when the key is absent.
     */
    @SerializedName("is_admin")
    @Expose
    var isAdmin: Int = 0

    @SerializedName("person_locale")
    @Expose
    var personLocale: PersonLocale? = null

    /**
     * Nullable, unlike the other flags, so an explicit JSON null leaves this field null.
     */
    @SerializedName("has_subscription_plans")
    @Expose
    var hasSubscriptionPlans: Boolean? = false

    @SerializedName("subscription_expired")
    @Expose
    var subscriptionExpired: Boolean = false

    @SerializedName("subscription_plan_bought")
    @Expose
    var subscriptionPlanBought: Boolean = false

    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    class PersonLocale {
        @SerializedName("android_ident")
        @Expose
        var androidIdent: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
