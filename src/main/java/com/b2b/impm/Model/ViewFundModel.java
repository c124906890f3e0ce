/*
 * Carries one fund request or transfer entry as public strings: ids, request type, bank and
 * branch, reference, payment mode, date, amounts, remark, status, agency and creator names, bank,
 * creation type, balances before and after, and mobile number. It also keeps an integer autoId.
 * The class has one full constructor and read-only getters, but the public fields can still be
 * changed directly.
 */
package com.b2b.impm.Model;

public class ViewFundModel {
    public String
            _id,_reqtype,_bank,_branch,_refid,_paymentmode,_date,_amt,childid,
            _remark,_trnsamt,_status,_agency_name,_byname,_ourbank,_createtype,_befbal,_aftbal,_mobilenumber;
    public int autoId;
    /**
     * Argument order differs from the field declaration order: childid comes third here but ninth
     * among the fields, so callers must follow this parameter list and not the field list.
     */
    public ViewFundModel(
            String id,String reqtype,    String childid,    String bank, String branch, String refid,    String paymentmode,  String date,
            String amt, String remark,     String trnsamt,    String status, String agency_name,     String byname,
            String ourbank,    String createtype, String befbal, String aftbal,     String mobilenumber, int autoId

    ) {
        this._id = id;
        this._reqtype = reqtype;
        this._bank = bank;
        this._branch = branch;
        this._refid = refid;
        this._paymentmode = paymentmode;
        this._date = date;
        this._amt = amt;
        this.childid = childid;
        this._remark = remark;
        this._trnsamt = trnsamt;
        this._status = status;
        this._agency_name = agency_name;
        this._byname = byname;
        this._ourbank = ourbank;
        this._createtype = createtype;
        this._befbal = befbal;
        this._aftbal = aftbal;
        this._mobilenumber = mobilenumber;
        this.autoId = autoId;
    }
    /**
     * getuid returns _id; the child id is read separately through getchildid.
     */
    public String getuid(){return this._id;}
    public int getautoid(){return this.autoId;}

    public String getchildid(){return this.childid;}
    public String getreqtype(){return this._reqtype;}

    public String getbank(){return this._bank;}
    public String getbranch(){return this._branch;}
    public String getrefid(){return this._refid;}
    public String getpaymentmode(){return this._paymentmode;}
    public String getdate(){return this._date;}
    public String getamt(){return this._amt;}
    public String getremark(){return this._remark;}
    public String gettrnsamt(){return this._trnsamt;}
    public String getstatus(){return this._status;}
    public String getagency(){return this._agency_name;}
    public String getbyname(){return this._byname;}
    public String getourbank(){return this._ourbank;}
    public String getcreatetype(){return this._createtype;}
    public String getbefbal(){return this._befbal;}
    public String getaftbal(){return this._aftbal;}
    public String getmob(){return this._mobilenumber;}
}
