// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The Firebase
// services can't be had here, and the served library needs a Firebase project to start, so this
// mints the device's registration token locally: one random token per install, handed back by
// getToken() as a completed Task like the real call's.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(token);
    }
}
