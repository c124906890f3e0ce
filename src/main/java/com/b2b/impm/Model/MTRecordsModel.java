/*
 * Holds one money-transfer beneficiary record as plain strings: id, name, account number, IFSC,
 * address, mobile, and optionally a bank id and bank code. No value is checked or converted, and
 * each getter returns exactly what was last stored. Only the eight-argument constructor or the
 * bank setters fill the two bank fields.
 */
package com.b2b.impm.Model;

public class MTRecordsModel {

//    private variables
    String _bId;
    String _bName;
    String _bAcc;
    String _bIfsc;
    String _benefAddress;
    String _benefMobile;
    String _bank_id;
    String _bank_code;


    // Empty constructor
    public MTRecordsModel() {

    }

    // constructor
    public MTRecordsModel(String id, String name, String acc, String ifsc, String baddress, String beneMno) {
        this._bId = id;
        this._bName = name;
        this._bAcc = acc;
        this._bIfsc = ifsc;
        this._benefAddress = baddress;
        this._benefMobile = beneMno;
    }
    
    public MTRecordsModel(String id, String name, String acc, String ifsc, String baddress, String beneMno, String bank_id, String bank_code)
    {
        this._bId = id;
        this._bName = name;
        this._bAcc = acc;
        this._bIfsc = ifsc;
        this._benefAddress = baddress;
        this._benefMobile = beneMno;
        this._bank_id = bank_id;
        this._bank_code = bank_code;
    }

    public String get_bank_id() {
        return _bank_id;
    }

    public void set_bank_id(String _bank_id) {
        this._bank_id = _bank_id;
    }

    public String get_bank_code() {
        return _bank_code;
    }

    public void set_bank_code(String _bank_code) {
        this._bank_code = _bank_code;
    }

    public String getID() {
        return this._bId;
    }

    // setting id
    public void setID(String id) {
        this._bId = id;
    }

    public String getName() {
        return this._bName;
    }

    public void setName(String name) {
        this._bName = name;
    }

    // setting account number
    public void setAcc(String acc) {
        this._bAcc = acc;
    }

    public String getAcc() {
        return this._bAcc;
    }

    // setting IFSC
    public void setIFSC(String ifsc) {
        this._bIfsc = ifsc;
    }

    public String getIFSC() {
        return this._bIfsc;
    }

    public void setAddress(String baddress)
    {
        this._benefAddress = baddress;
    }

    public String getAddress()
    {
        return this._benefAddress;
    }
    /**
     * The mobile number can only be set through a constructor, since no matching setter exists.
     */
    public String getbeneMobile()
    {
        return this._benefMobile;
    }
}
