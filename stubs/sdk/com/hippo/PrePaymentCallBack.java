/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. The answer of HippoConfig.getPaymentMethods (the gateways) and of
 * HippoConfig.openPrePaymentView (paid or not).
 */
package com.hippo;

import com.hippo.model.payment.AddedPaymentGateway;

import java.util.List;

public interface PrePaymentCallBack {
    void onPaymentSuccess();

    void onPaymentfailed();

    void onMethodReceived(List<AddedPaymentGateway> prepaymentList);
}
