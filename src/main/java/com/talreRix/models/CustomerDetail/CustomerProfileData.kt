package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What the email check answers about an account: its status, first name and picture.
 */
class CustomerProfileData {
    @SerializedName("email_status")
    @Expose
    var emailStatus: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null
}
