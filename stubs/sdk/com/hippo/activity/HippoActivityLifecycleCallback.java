/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. The SDK watches the app's activities; this stand-in has nothing
 * to watch for and only remembers the application it was registered with.
 */
package com.hippo.activity;

import android.app.Application;

public class HippoActivityLifecycleCallback {
    private static Application application;

    public static void register(Application app) {
        application = app;
    }

    /** The application given to register, or null before it. */
    public static Application getApplication() {
        return application;
    }
}
