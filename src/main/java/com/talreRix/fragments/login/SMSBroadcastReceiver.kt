package com.talreRix.fragments.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** LoginOtpFragment only constructs this receiver; it is never registered, so it does nothing. */
class SMSBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {}
}
