/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. LibApp is the SDK's Application base class: here it only runs
 * the platform's Application startup.
 */
package com.hippo;

import android.app.Application;

public class LibApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
