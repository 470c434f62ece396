package com.talreRix.models

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The server's answer: {"status": 200, "message": "...", "data": ...}. data keeps the raw Gson
 * JsonElement, so "$data" is its JSON text ("{}" for an empty object).
 */
class BaseModel {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("data")
    @Expose
    @JsonAdapter(RawJson::class)
    var data: Any? = null

    fun <T> toResponseModel(c: Class<T>): T {
        val gson = Gson()
        return gson.fromJson(gson.toJsonTree(data), c)
    }

    class RawJson : JsonDeserializer<Any> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any = json
    }
}
