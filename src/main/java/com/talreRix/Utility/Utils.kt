/*
 * Static helpers shared by the screens, mostly thin wrappers that fetch a system service or SDK
 * instance on each call and hold no fields of their own. Helpers that accept a null activity or
 * view return quietly instead of failing.
 */
package com.talreRix.Utility

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hippo.HippoConfig
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.models.CustomerDetail.CustomerModel

import java.util.Locale

object Utils {

    @JvmStatic
    fun setOnClickListener(listener: View.OnClickListener, vararg views: View?) {
        // Null entries are skipped, so callers can pass views that a layout may not have.
        for (view in views) {
            view?.setOnClickListener(listener)
        }
    }

    /** A snackbar on [view] (the screen's content when null); type 0 = error, 1 = success. */
    @JvmStatic
    fun snackBar(activity: Activity?, text: String?, view: View?, type: Int) {
        // A missing or finishing activity gets no snackbar; with no view and no content view the
        // method also returns without showing anything.
        if (activity == null || activity.isFinishing) return
        val anchor = view ?: activity.findViewById<View>(android.R.id.content) ?: return
        // Any type other than 1 takes the error colour, not only 0.
        val colour = if (type == 1) R.color.app_snack_success else R.color.app_snack_error
        try {
            val snackbar = Snackbar.make(anchor, text ?: "", Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, colour))
            snackbar.show()
        } catch (e: IllegalArgumentException) {
            // The view is not inside a window (no parent to hold a snackbar).
        }
    }

    @JvmStatic
    fun snackBar(activity: Activity?, text: String?, type: Int) {
        snackBar(activity, text, null, type)
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) {
        // When nothing has focus, the decor view's window token still lets the keyboard be hidden.
        val view = activity.currentFocus ?: activity.window.decorView
        hideKeyboard(activity, view)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View?) {
        // A null view or one not attached to a window has no token, and then nothing is done.
        val token = view?.windowToken ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, 0)
    }

    @JvmStatic
    fun showSoftKeyboard(activity: Activity, view: View?) {
        if (view == null) return
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** True for null, empty or blank text. */
    @JvmStatic
    fun isEmpty(s: String?): Boolean = s == null || s.trim().isEmpty()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun internetCheck(context: Context): Boolean {
        // True only when an active network exists and reports connected; a missing service or no
        // active network gives false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Opens the chat of [channelId] with [otherPersonId] in the chat SDK. */
    @JvmStatic
    fun openChat(channelId: String, otherPersonId: String, text: String) {
        HippoConfig.getInstance().openChat(channelId, otherPersonId, text)
    }

    /** Makes [locale] the language of the app's resources and of Locale.getDefault(). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun forceLocale(context: Context, locale: Locale) {
        // Both the activity's and the application's Resources are updated, so strings loaded
        // through either context use the new language.
        Locale.setDefault(locale)
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    /**
     * The dial code of the device's country ("+1", "+91"...): the network's country, else the SIM's,
     * else the default locale's; "" when none is known.
     */
    @JvmStatic
    fun getCountryDialCode(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val regions = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
        for (region in regions) {
            // Sources are tried in order and empty or null ones are skipped.
            if (region.isNullOrEmpty()) continue
            // PhoneNumberUtil returns 0 for an unknown region, so "in" is uppercased to "IN" and
            // gives "+91", while an unknown code falls through to the next source.
            val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.uppercase(Locale.US))
            if (code != 0) return "+$code"
        }
        return ""
    }

    @JvmStatic
    fun saveCustomerInfo(context: Context, customerModel: CustomerModel) {
        // Same storage as Dependencies.saveCustomerInfo, so its saved session token makes
        // isUserLogin true.
        Dependencies.saveCustomerInfo(context, customerModel)
    }

    /** Logs the analytics event [name] with the item id, name and content type. */
    @JvmStatic
    fun firebaseEvent(context: Context, id: String, name: String, type: String) {
        val bundle = Bundle()
        bundle.putString("item_id", id)
        bundle.putString("item_name", name)
        bundle.putString("content_type", type)
        // name is both the event's name and its item_name parameter.
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }
}
