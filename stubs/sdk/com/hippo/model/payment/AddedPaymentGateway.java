/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. One payment gateway as listed in com/hippo/payment_gateways.json
 * (read by HippoConfig.getPaymentMethods with Gson).
 */
package com.hippo.model.payment;

import java.io.Serializable;
import java.util.ArrayList;

public class AddedPaymentGateway implements Serializable {
    public Integer gatewayId;
    public ArrayList<String> currencyallowed = new ArrayList<>();
    public String name;
}
