package com.talreRix.appdata

import android.app.Activity

import com.talreRix.Utility.Utils

import java.util.Locale

class AppManager {

    /**
     * Applies the language [androidIdent] (e.g. "en", "pt-BR"); with [save] it is kept for later
     * launches, with [recreate] the activity is rebuilt so its screens use it at once.
     */
    fun setLanguage(activity: Activity, androidIdent: String, name: String, save: Boolean, recreate: Boolean) {
        if (save) {
            Dependencies.saveLocale(activity, androidIdent, name)
        }
        Utils.forceLocale(activity, Locale.forLanguageTag(androidIdent.replace('_', '-')))
        if (recreate) {
            activity.recreate()
        }
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = instance
    }
}
