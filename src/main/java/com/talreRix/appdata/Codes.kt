package com.talreRix.appdata

object Codes {
    /** What a screen changed, so its caller knows what to refresh. */
    object PostEditEvent {
        const val review = 1
    }
}
