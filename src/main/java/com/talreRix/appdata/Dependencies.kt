package com.talreRix.appdata

import android.content.Context
import android.os.Bundle

import com.google.gson.Gson
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.CustomerProfileData

import io.paperdb.Book
import io.paperdb.Paper

/**
 * Everything the app keeps between launches, stored with Paper under the keys below.
 */
object Dependencies {
    /** The parsed assets/app_config.json; a test may write its own AppConfig under this key. */
    const val KEY_CONFIG = "app_config"
    private const val KEY_CONFIG_FILE = "app_config_file"
    private const val KEY_CUSTOMER = "customer_info"
    private const val KEY_PROFILE = "profile_data"
    private const val KEY_LOGIN_BY = "login_by"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_LOCALE = "locale"
    private const val KEY_LOCALE_NAME = "locale_name"
    private const val CONFIG_FILE = "app_config.json"

    /** The extras the login screen was opened with, kept for the login flow. */
    private var loginBundle: Bundle? = null

    private fun book(context: Context): Book {
        Paper.init(context.applicationContext)
        return Paper.book()
    }

    /**
     * The config saved under [KEY_CONFIG]; the shipped settings file is parsed and saved there when
     * nothing is saved yet or when the file has changed since it was saved (a new app version).
     */
    @JvmStatic
    fun getConfig(context: Context): AppConfig {
        val json = context.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() }
        val saved = book(context).read<AppConfig>(KEY_CONFIG)
        if (saved != null && (book(context).read<String>(KEY_CONFIG_FILE) ?: json) == json) return saved
        val config = Gson().fromJson(json, AppConfig::class.java)
        book(context).write(KEY_CONFIG_FILE, json)
        book(context).write(KEY_CONFIG, config)
        return config
    }

    @JvmStatic
    fun saveCustomerInfo(context: Context, customerModel: CustomerModel) {
        book(context).write(KEY_CUSTOMER, customerModel)
    }

    @JvmStatic
    fun getCustomerInfo(context: Context): CustomerModel? = book(context).read<CustomerModel>(KEY_CUSTOMER)

    @JvmStatic
    fun getSessionToken(context: Context): String = getCustomerInfo(context)?.data?.sessionToken ?: ""

    @JvmStatic
    fun getPersonID(context: Context): String = getCustomerInfo(context)?.data?.personId ?: ""

    @JvmStatic
    fun isUserLogin(context: Context): Boolean = getSessionToken(context).isNotEmpty()

    @JvmStatic
    fun saveProfileData(context: Context, profileData: CustomerProfileData) {
        book(context).write(KEY_PROFILE, profileData)
    }

    @JvmStatic
    fun getProfileData(context: Context): CustomerProfileData? = book(context).read<CustomerProfileData>(KEY_PROFILE)

    @JvmStatic
    fun saveLoginBy(context: Context, loginBy: String) {
        book(context).write(KEY_LOGIN_BY, loginBy)
    }

    @JvmStatic
    fun saveFcmToken(context: Context, token: String) {
        book(context).write(KEY_FCM_TOKEN, token)
    }

    @JvmStatic
    fun getFcmToken(context: Context): String = book(context).read<String>(KEY_FCM_TOKEN) ?: ""

    /** Saves the app language: its code (e.g. "en") and its display name. */
    @JvmStatic
    fun saveLocale(context: Context, androidIdent: String, name: String) {
        book(context).write(KEY_LOCALE, androidIdent)
        book(context).write(KEY_LOCALE_NAME, name)
    }

    /** The saved language code, "en" when none was saved. */
    @JvmStatic
    fun getLocale(context: Context): String = book(context).read<String>(KEY_LOCALE) ?: "en"

    @JvmStatic
    fun setBundle(bundle: Bundle) {
        loginBundle = bundle
    }
}
