package com.talreRix.retrofit2

/**
 * Form fields of a call. build() hands over the builder's own map, so later writes still count.
 */
class CommonParams private constructor(builder: Builder) {
    val map: HashMap<String, String> = builder.map

    class Builder {
        val map = HashMap<String, String>()

        fun add(key: String, value: Any?): Builder {
            map[key] = value?.toString() ?: ""
            return this
        }

        fun build(): CommonParams = CommonParams(this)
    }
}
