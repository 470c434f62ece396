package com.talreRix.appdata.fcm

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Asks Firebase messaging for this device's push token.
 */
object MyFirebaseInstanceIdService {

    /** Calls [callback] once: onTokenReceived with the token, or onFailure when none comes. */
    @JvmStatic
    fun setCallback(callback: FCMTokenInterface, context: Context) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                if (token.isNullOrEmpty()) callback.onFailure() else callback.onTokenReceived(token)
            }
        } catch (e: Exception) {
            // No Firebase app set up on this device or build: no token.
            callback.onFailure()
        }
    }
}
