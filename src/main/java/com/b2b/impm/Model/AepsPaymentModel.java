/*
 * Mutable record for one payment transaction, holding identifiers, result, amount, date, wallet
 * balances before and after, tracking and commission values, payment mode, card, IFSC, service
 * type, bank ID and several remark and contact fields, all as Strings. An eighteen-argument
 * constructor fills every field except type. Accessors then read the values, and most can also be
 * replaced through setters. Several getters carry names that differ from their fields, so the
 * mapping matters when wiring data in.
 */
package com.b2b.impm.Model;

public class AepsPaymentModel {
    /**
     * type is not a constructor parameter, so it stays null unless a caller assigns this public
     * field directly.
     */
    public String type;
    public String id;
    public String result;
    public String amount;
    public String date;
    public String beforeWallet;
    public String afterWallet;
    /**
     * These public fields are assigned only by the constructor here. ifsc, money_type and bank_id
     * have getters but no setters.
     */
    public String trackingId,total_commission,payment_mode,card_name,ifsc,money_type,bank_id;
    /**
     * These five fields are package-private, so code outside this package reaches them only
     * through their getters and setters.
     */
    String m_name,api_remark,cus_num,kyc_mobile,type_aeps;

    /**
     * Stores each parameter in its same-named field without checks. Wallet balances and amounts
     * remain text, so comparing the before and after balances means parsing them first.
     */
    public AepsPaymentModel(String id, String result, String amount, String date, String beforeWallet, String afterWallet, String trackingId, String total_commission, String payment_mode, String card_name, String ifsc, String money_type, String bank_id,String m_name,String api_remark,String cus_num,String kyc_mobile,String type_aeps) {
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
        this.ifsc = ifsc;
        this.money_type = money_type;
        this.bank_id = bank_id;
        this.m_name = m_name;
        this.api_remark = api_remark;
        this.cus_num = cus_num;
        this.kyc_mobile = kyc_mobile;
        this.type_aeps = type_aeps;
    }

    public String getType_aeps() {
        return type_aeps;
    }

    public void setType_aeps(String type_aeps) {
        this.type_aeps = type_aeps;
    }

    public String getApi_remark() {
        return api_remark;
    }

    public void setApi_remark(String api_remark) {
        this.api_remark = api_remark;
    }

    public String getCus_num() {
        return cus_num;
    }

    public void setCus_num(String cus_num) {
        this.cus_num = cus_num;
    }

    public String getKyc_mobile() {
        return kyc_mobile;
    }

    public void setKyc_mobile(String kyc_mobile) {
        this.kyc_mobile = kyc_mobile;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }


    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBeforeWallet() {
        return beforeWallet;
    }

    public void setBeforeWallet(String beforeWallet) {
        this.beforeWallet = beforeWallet;
    }

    public String getAfterWallet() {
        return afterWallet;
    }

    public void setAfterWallet(String afterWallet) {
        this.afterWallet = afterWallet;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTotal_commission() {
        return total_commission;
    }

    /**
     * Returns the ifsc field under a different name.
     */
    public String getBank_IFSC() {
        return ifsc;
    }

    /**
     * Returns money_type, since no field is named for the service type.
     */
    public String getService_Type() {
        return money_type;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setTotal_commission(String total_commission) {
        this.total_commission = total_commission;
    }
}
