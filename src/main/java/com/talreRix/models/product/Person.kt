/*
 * Holds a person's public profile as read by Gson, which maps snake_case keys such as given_name
 * and avg_rating onto these properties; text fields stay null when their key is absent, while
 * avgRating and reviewsCount keep 0.0 and 0.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Person : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("displayed_name")
    @Expose
    var displayedName: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("avg_rating")
    @Expose
    var avgRating: Double = 0.0

    @SerializedName("reviews_count")
    @Expose
    var reviewsCount: Int = 0
}
