/*
 * Result of a push token request: the token, or a failure.
 */
package com.talreRix.appdata.fcm

interface FCMTokenInterface {
    fun onTokenReceived(token: String)
    fun onFailure()
}
