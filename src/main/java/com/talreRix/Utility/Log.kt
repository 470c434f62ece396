package com.talreRix.Utility

/** The app's log calls, handed on to android.util.Log. */
object Log {
    @JvmStatic
    fun e(tag: String, msg: String?) {
        android.util.Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        android.util.Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        android.util.Log.v(tag, msg ?: "null")
    }
}
