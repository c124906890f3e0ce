/*
 * Holds one wallet payment's values for display. The constructor takes all ten values in a fixed
 * order, and nine of them are private with plain getters. card_name has no getter and is read as a
 * public field.
 */
package com.b2b.impm.Model;

/**
 * One online (payment gateway) wallet payment. Every value is a String and is stored exactly as
 * passed.
 */
public class OnlinePaymentModel {
    private String id;
    private String result;
    private String amount;
    private String date;
    private String beforeWallet;
    private String afterWallet;
    private String trackingId, total_commission, payment_mode;
    // read directly by OnlinePaymentAdapter
    public String card_name;

    /**
     * Every parameter is a String, so swapping two arguments still compiles but puts values in the
     * wrong fields; callers must follow this order exactly.
     */
    public OnlinePaymentModel(String id, String result, String amount, String date, String beforeWallet, String afterWallet, String trackingId, String total_commission, String payment_mode, String card_name) {
        this.id = id;
        this.result = result;
        this.amount = amount;
        this.date = date;
        this.beforeWallet = beforeWallet;
        this.afterWallet = afterWallet;
        this.trackingId = trackingId;
        this.total_commission = total_commission;
        this.payment_mode = payment_mode;
        this.card_name = card_name;
    }

    public String getId() {
        return id;
    }

    public String getResult() {
        return result;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getBeforeWallet() {
        return beforeWallet;
    }

    public String getAfterWallet() {
        return afterWallet;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getTotal_commission() {
        return total_commission;
    }

    public String getPayment_mode() {
        return payment_mode;
    }
}
