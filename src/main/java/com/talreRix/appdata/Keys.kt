package com.talreRix.appdata

object Keys {
    object DeviceConst {
        /** The marketplace (community) this app belongs to, sent with most calls. */
        const val COMMUNITY_ID = 1
    }

    /**
     * Which screen NextActivity hosts ("profileScreenOpen"). The values double as request codes,
     * so they stay small and apart from the other codes in use (7, 10, 14, 300, 1001).
     */
    object SCREEN_TYPES {
        const val EXPERT_PROFILE = 11
        const val SCHEDULE = 12
        const val all_PACKAGES = 13
        const val PACKAGES_DONE = 15
        const val SESSION_ENROLL = 16
        const val BOOKING_DETAIL = 17
        const val SESSION_DETAIL = 18
        const val SCHEDULE_PACKAGES = 19
    }
}
