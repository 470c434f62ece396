/*
 * Application entry point that sets up the app-wide services when the process starts: the call SDK
 * callbacks, Paper storage, light-only theming, Crashlytics and a default font applied through
 * ViewPump. It also serves as the CallData callback target that the call SDK invokes. Of those
 * callbacks, only the two call-click methods do any work, handing the call to HippoCallConfig.
 */
package com.talreRix.activity

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hippo.CallData
import com.hippo.HippoConfig
import com.hippo.LibApp
import com.hippo.activity.HippoActivityLifecycleCallback
import com.hippocall.HippoCallConfig
import com.talreRix.R

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.paperdb.Paper

import org.json.JSONObject

class MyApplication : LibApp(),CallData{

    private lateinit var mInstance: MyApplication

    override fun onCreate() {
        // These two registrations run before super.onCreate, so they are in place before LibApp's
        // own startup code runs.
        HippoActivityLifecycleCallback.register(this@MyApplication)
        HippoCallConfig.getInstance().setCallBackListener(this@MyApplication)
        super.onCreate()
        Paper.init(this)
        // Forces light theme for every AppCompat screen, whatever the system dark-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Until this line runs, reading instance throws UninitializedPropertyAccessException
        // because mInstance is lateinit.
        mInstance = this
        // Registers this object with HippoConfig as the CallData listener, so the SDK's call
        // events arrive at the overrides below.
        HippoConfig.getInstance().setCallListener(this)
        HippoCallConfig.getInstance().setCallBackListener()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Any exception from font setup is caught and ignored, so it cannot stop application
        // startup.
        try {
            val viewPump = ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("font/avenirnext_medium.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
            ViewPump.init(viewPump)
        } catch (ex: Exception) {
        }
    }

    /**
     * Synchronized getter that just returns the field assigned in onCreate.
     */
    @get:Synchronized
    val instance: MyApplication
        get() = mInstance


    override fun onCallClick(
        context: Context?,
        callType: Int,
        channelId: Long?,
        userId: Long?,
        isAgentFlow: Boolean,
        isAllowCall: Boolean,
        fullname: String?,
        image: String?,
        myImagePath: String?,
        transactionId: String?
    ) {
        // Forwards every argument unchanged, including the caller's agent-flow and allow-call
        // flags and transaction id.
        HippoCallConfig.getInstance()
            .onCallClick(context, callType, channelId, userId, isAgentFlow, isAllowCall, fullname, image, myImagePath, transactionId)
    }

    override fun leaveGroupCall(context: Context?, transactionId: String?) {

    }

    override fun joinCallUrl(
        context: Context?,
        url: String?,
        currentChannelId: String?,
        transectionId: String?
    ) {
        TODO("Not yet implemented")
    }

    override fun onConfNotificationReceived(context: Context?, data: JSONObject?) {

    }

    override fun onGroupNotificationReceived(context: Context?, data: JSONObject?) {

    }

    override fun screenOpened(screenName: String?) {

    }

    override fun trackEvent(category: String?, action: String?, label: String?) {
    }

    override fun openMainScreen() {

    }

    override fun onCallBtnClick(
        context: Context?,
        callType: Int,
        channelId: Long?,
        userId: Long?,
        isAgentFlow: Boolean,
        isAllowCall: Boolean,
        fullname: String?,
        image: String?,
        myImagePath: String?
    ) {
        // Unlike onCallClick, this ignores the received flags and always passes agent flow false
        // and allow call true, with a blank transaction id.
        HippoCallConfig.getInstance().onCallClick(
            context,
            callType,
            channelId,
            userId,
            false,
            true,
            fullname,
            image,
            myImagePath,""
        )
    }


    override fun openDirectLink(
        context: Context?,
        roomId: String?,
        userName: String?,
        callType: String?,
        imagePath: String?,
        channelId: Long?,
        transactionId: String?,
        isAudioEnabled: Int,
        isVideoEnabled: Int
    ) {

    }

    override fun onExternalClick(
        context: Context?,
        callType: String?,
        userid: Long?,
        otherUserName: String?,
        fuguPeerChatParams: String?,
        otherUserImagePath: String?,
        myImagePath: String?,
        transactionId: String?
    ) {

    }

    override fun networkStatus(status: Int) {

    }
    override fun onNotificationReceived(context: Context?, data: JSONObject?) {

    }
}
