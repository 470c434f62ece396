/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. It opens no chat, call or payment screen. Instead:
 * - openChat and connectCallWithShareURL are kept in the public lists chats and calls;
 * - getPaymentMethods hands over the gateways listed in payment_gateways.json beside this file
 *   (class path resource com/hippo/payment_gateways.json) and keeps the callback;
 * - openPrePaymentView keeps the request in the public list payments and, being billing, answers
 *   that callback UNPAID (onPaymentfailed) at once. The only way to get a paid answer
 *   (onPaymentSuccess) is a test's own call to setTestPaymentResult(true) before it, which counts
 *   for the next payment only.
 */
package com.hippo;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hippo.model.payment.AddedPaymentGateway;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HippoConfig {
    private static final String GATEWAYS = "com/hippo/payment_gateways.json";
    private static HippoConfig instance;

    /** One entry per openChat: [channelId, otherPersonId, text]. */
    public final List<List<String>> chats = new ArrayList<>();
    /** One entry per connectCallWithShareURL: [link, channelId]. */
    public final List<List<String>> calls = new ArrayList<>();
    /** One entry per openPrePaymentView. */
    public final List<HippoPrePaymentBuilder> payments = new ArrayList<>();

    private CallData callListener;
    private PrePaymentCallBack paymentCallBack;
    private boolean nextPaymentPaid;

    public static synchronized HippoConfig getInstance() {
        if (instance == null) instance = new HippoConfig();
        return instance;
    }

    public void setCallListener(CallData listener) {
        callListener = listener;
    }

    public CallData getCallListener() {
        return callListener;
    }

    public void connectCallWithShareURL(Activity activity, String link, String channelId) {
        calls.add(Arrays.asList(link, channelId));
    }

    public void openChat(String channelId, String otherPersonId, String text) {
        chats.add(Arrays.asList(channelId, otherPersonId, text));
    }

    /** Answers at once with the gateways of payment_gateways.json; keeps callBack for the payment. */
    public void getPaymentMethods(Activity activity, PrePaymentCallBack callBack) {
        paymentCallBack = callBack;
        callBack.onMethodReceived(readGateways());
    }

    /** Test hook: the next openPrePaymentView answers paid when true. Nothing else sets it. */
    public void setTestPaymentResult(boolean paid) {
        nextPaymentPaid = paid;
    }

    public void openPrePaymentView(Activity activity, HippoPrePaymentBuilder payment) {
        payments.add(payment);
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        if (paymentCallBack == null) return;
        if (paid) paymentCallBack.onPaymentSuccess();
        else paymentCallBack.onPaymentfailed();
    }

    private static List<AddedPaymentGateway> readGateways() {
        InputStream in = HippoConfig.class.getClassLoader().getResourceAsStream(GATEWAYS);
        if (in == null) throw new IllegalStateException(GATEWAYS + " is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<AddedPaymentGateway>>() {}.getType());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
