package com.talreRix.models.AppConfig

import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    /** Set by the screen that shows the list, not by the server. */
    var isSelected: Boolean = false
}
