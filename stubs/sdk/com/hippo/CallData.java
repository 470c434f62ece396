/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. CallData is the listener the app registers for call and
 * notification events: exactly the methods MyApplication overrides.
 */
package com.hippo;

import android.content.Context;

import org.json.JSONObject;

public interface CallData {
    void onCallClick(Context context, int callType, Long channelId, Long userId, boolean isAgentFlow,
                     boolean isAllowCall, String fullname, String image, String myImagePath,
                     String transactionId);

    void leaveGroupCall(Context context, String transactionId);

    void joinCallUrl(Context context, String url, String currentChannelId, String transectionId);

    void onConfNotificationReceived(Context context, JSONObject data);

    void onGroupNotificationReceived(Context context, JSONObject data);

    void screenOpened(String screenName);

    void trackEvent(String category, String action, String label);

    void openMainScreen();

    void onCallBtnClick(Context context, int callType, Long channelId, Long userId, boolean isAgentFlow,
                        boolean isAllowCall, String fullname, String image, String myImagePath);

    void openDirectLink(Context context, String roomId, String userName, String callType,
                        String imagePath, Long channelId, String transactionId, int isAudioEnabled,
                        int isVideoEnabled);

    void onExternalClick(Context context, String callType, Long userid, String otherUserName,
                         String fuguPeerChatParams, String otherUserImagePath, String myImagePath,
                         String transactionId);

    void networkStatus(int status);

    void onNotificationReceived(Context context, JSONObject data);
}
