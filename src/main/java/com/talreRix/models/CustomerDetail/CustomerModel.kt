/*
 * A wrapper that Gson fills from an answer whose data object holds the customer.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomerModel {
    @SerializedName("data")
    @Expose
    var data: CustomerData? = null
}
