/*
 * A custom field option holding only a title; it is Serializable so it can go in Bundle extras.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CustomFieldOption : Serializable {
    @SerializedName("title")
    var title: String? = null
}
