package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A review. type 0 may be edited and deleted by its writer, type 1 only deleted.
 */
class Comment : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("person")
    @Expose
    var person: Person? = null

    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("star_count")
    @Expose
    var starCount: Float = 0f

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("type")
    @Expose
    var type: Int = 0
}
