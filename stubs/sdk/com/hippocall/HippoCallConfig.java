/*
 * Stand-in for the maker's call SDK (package com.hippocall), which can't be had here; written from
 * its callers only. It places no call: onCallClick is kept in the public list calls, and the
 * listener given to setCallBackListener is kept (getCallBackListener).
 */
package com.hippocall;

import android.content.Context;

import com.hippo.CallData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HippoCallConfig {
    private static HippoCallConfig instance;

    /**
     * One entry per onCallClick: [callType, channelId, userId, isAgentFlow, isAllowCall, fullname,
     * image, myImagePath, transactionId].
     */
    public final List<List<Object>> calls = new ArrayList<>();

    private CallData callBackListener;

    public static synchronized HippoCallConfig getInstance() {
        if (instance == null) instance = new HippoCallConfig();
        return instance;
    }

    public void setCallBackListener(CallData listener) {
        callBackListener = listener;
    }

    /** Keeps the listener given earlier (nothing else to set up here). */
    public void setCallBackListener() {
    }

    public CallData getCallBackListener() {
        return callBackListener;
    }

    public void onCallClick(Context context, int callType, Long channelId, Long userId,
                            boolean isAgentFlow, boolean isAllowCall, String fullname, String image,
                            String myImagePath, String transactionId) {
        calls.add(Arrays.<Object>asList(callType, channelId, userId, isAgentFlow, isAllowCall,
                fullname, image, myImagePath, transactionId));
    }
}
