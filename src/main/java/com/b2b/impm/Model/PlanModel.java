/*
 * Carries one plan's amount, validity, description and talk-time as strings, stored and returned
 * unchanged with no parsing or validation.
 */
package com.b2b.impm.Model;

public class PlanModel {
    //    private variables
    String _amount, _validity, _desc, _talktime;

    // Empty constructor
    public PlanModel() {

    }

    // constructor
    public PlanModel(String amount, String validity, String desc, String talktime) {
        this._amount = amount;
        this._validity = validity;
        this._desc = desc;

        this._talktime = talktime;
    }

    // getting amount
    public String getAmount() {
        return this._amount;
    }

    // getting validity
    public String getValidity() {
        return this._validity;
    }

    //getting desc
    public String getDesc() {
        return this._desc;
    }

    //setting amount
    public void setAmount(String amount) {
        this._amount = amount;
    }

    //setting validity
    public void setValidity(String validity) {
        this._validity = validity;
    }

    //setting description
    public void setDesc(String desc) {
        this._desc = desc;
    }

    //getting talktime
    public String getTalkTime() {
        return this._talktime;
    }

    //setting talktime
    public void setTalktime(String talktime) {
        this._talktime = talktime;
    }
}
