/*
 * Stand-in for the maker's chat, call and payment SDK (package com.hippo), which can't be had here;
 * written from its callers only. The details of one payment request handed to
 * HippoConfig.openPrePaymentView; HippoConfig keeps them in its payments list.
 */
package com.hippo;

public class HippoPrePaymentBuilder {
    private int paymentGatewayId;
    private String amount;
    private String currency;
    private String currencySymbol;
    private String transactionId;
    private String description;
    private String title;
    private String message;
    private int paymentType;

    public int getPaymentGatewayId() { return paymentGatewayId; }
    public String getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public String getCurrencySymbol() { return currencySymbol; }
    public String getTransactionId() { return transactionId; }
    public String getDescription() { return description; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public int getPaymentType() { return paymentType; }

    public static class Builder {
        private final HippoPrePaymentBuilder p = new HippoPrePaymentBuilder();

        public Builder paymentGatewayId(int id) { p.paymentGatewayId = id; return this; }
        public Builder amount(String amount) { p.amount = amount; return this; }
        public Builder currency(String currency) { p.currency = currency; return this; }
        public Builder currencySymbol(String symbol) { p.currencySymbol = symbol; return this; }
        public Builder transactionId(String id) { p.transactionId = id; return this; }
        public Builder description(String description) { p.description = description; return this; }
        public Builder title(String title) { p.title = title; return this; }
        public Builder message(String message) { p.message = message; return this; }
        public Builder paymentType(int type) { p.paymentType = type; return this; }

        public HippoPrePaymentBuilder build() { return p; }
    }
}
