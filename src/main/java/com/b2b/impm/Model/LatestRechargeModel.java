/*
 * Shared row holder for several transaction reports, with every field a String. Each of the five
 * constructors fills a different group of fields: a short recharge summary, an extended recharge
 * record with ticket, authorisation and retailer details, that same record plus a recharge number
 * and two tneb_ values, a transfer record in the d_ and ret_ fields, and a bill record in the
 * tneb_ fields. Fields outside the chosen group stay null, so callers must use the getters that
 * match their constructor.
 */
package com.b2b.impm.Model;

public class LatestRechargeModel {

    /**
     * One flat list of public fields serves every row kind. The plain names back the recharge
     * constructors, the d_, ret_ and batch_id fields back the transfer constructor, and the tneb_
     * fields back the bill constructor.
     */
    public  String _id,_type,_serviceProvider,_mobile,_amount,_rDate, _result,_ticket, _auth,retname,usermobile,befbalance,
            curBal,d_id,ret_name,ret_mobile,d_name,d_accno,d_ifsccode,d_amount,d_status,d_remarks,
            batch_id,ret_cmsn,ret_total_debit,d_date,d_befbalance,d_aftbalance,tneb_retname, tneb_retmob,
            tneb_bef_bal,tneb_id,tneb_name,tneb_zone,tneb_number,tneb_amount,tneb_date,tneb_status,
            tneb_tot_deb,tneb_batchid,tneb_cmsn,tneb_aft_bal,tneb_remark,tneb,recharge_number;



    /**
     * The seven-argument form sets only ID, type, provider, mobile, amount, date and result.
     * _ticket, _auth and the retailer fields stay null, so getticket and getAuth return null.
     */
    public LatestRechargeModel(String id,String type,String serviceProvider,String mobile,String amount,String rDate, String result) {
        this._id = id;
        this._type = type;
        this._serviceProvider = serviceProvider;
        this._mobile = mobile;
        this._amount = amount;
        this._rDate = rDate;
        this._result = result;
    }

    /**
     * In the twelve-argument form, ticket is the third argument, before serviceProvider, whereas
     * in the seven-argument form serviceProvider is third. curBal is stored but befbalance is not,
     * so getUserBal returns null until setUserBal runs.
     */
    public LatestRechargeModel(String id,String type,String ticket,String serviceProvider,String mobile,String amount,String rDate, String result, String auth, String retname,String usermobile,String curBal) {
        this._id = id;
        this._type = type;
        this._ticket = ticket;
        this._serviceProvider = serviceProvider;
        this._mobile = mobile;
        this._amount = amount;
        this._rDate = rDate;
        this._result = result;
        this._auth = auth;
        this.retname = retname;
        this.usermobile = usermobile;
        this.curBal = curBal;
    }

    /**
     * Repeats the twelve-argument assignments, then stores recharge_number. It also puts retName
     * into tneb_name and zone_name into tneb_zone, so get_tneb_name and get_tneb_zone return them
     * for this row kind. retName differs from retname only by case, and retname still goes to the
     * retname field.
     */
    public LatestRechargeModel(String id,String type,String ticket,String serviceProvider,String mobile,String amount,String rDate,
                               String result, String auth, String retname,String usermobile,String curBal,String recharge_number,
                               String retName,String zone_name,String mobileNumber,String consumer_number) {
        this._id = id;
        this._type = type;
        this._ticket = ticket;
        this._serviceProvider = serviceProvider;
        this._mobile = mobile;
        this._amount = amount;
        this._rDate = rDate;
        this._result = result;
        this._auth = auth;
        this.retname = retname;
        this.usermobile = usermobile;
        this.curBal = curBal;
        this.recharge_number = recharge_number;
        this.tneb_name=retName;
        this.tneb_zone=zone_name;
    }


    /**
     * Transfer-row form that fills the d_ fields plus ret_name, ret_mobile, batch_id, ret_cmsn and
     * ret_total_debit. No recharge field is set, so getID and getAmount return null, and callers
     * must use get_D_id and get_D_Amount instead.
     */
    public LatestRechargeModel(String d_id,String ret_name,String ret_mobile,String d_name,String d_accno,String d_ifsccode,
                               String d_amount, String d_status, String d_remarks,String batch_id,String ret_cmsn, String ret_total_debit,
                               String d_date,String d_befbalance,String d_aftbalance) {
        this.d_id = d_id;
        this.ret_name = ret_name;
        this.ret_mobile = ret_mobile;
        this.d_name = d_name;
        this.d_accno = d_accno;
        this.d_ifsccode = d_ifsccode;
        this.d_amount = d_amount;
        this.d_status = d_status;
        this.d_remarks = d_remarks;
        this.batch_id = batch_id;
        this.ret_cmsn = ret_cmsn;
        this.ret_total_debit = ret_total_debit;
        this.d_date = d_date;
        this.d_befbalance = d_befbalance;
        this.d_aftbalance = d_aftbalance;
    }

    /**
     * Bill-row form. Because every parameter is a String, Java picks between this and the transfer
     * form only by argument count: sixteen values select this form, and fifteen select the
     * transfer form.
     */
    public LatestRechargeModel(String tneb_retname,String tneb_retmob,String tneb_bef_bal,String tneb_id,String tneb_name,String tneb_zone,
                               String tneb_number, String tneb_amount, String tneb_date,String tneb_status,String tneb_tot_deb,
                               String tneb_batchid,String tneb_cmsn,String tneb_aft_bal,String tneb_remark,String tneb) {
        this.tneb_retname = tneb_retname;
        this.tneb_retmob = tneb_retmob;
        this.tneb_bef_bal = tneb_bef_bal;
        this.tneb_id = tneb_id;
        this.tneb_name = tneb_name;
        this.tneb_zone = tneb_zone;
        this.tneb_number = tneb_number;
        this.tneb_amount = tneb_amount;
        this.tneb_date = tneb_date;
        this.tneb_status = tneb_status;
        this.tneb_tot_deb = tneb_tot_deb;
        this.tneb_batchid = tneb_batchid;
        this.tneb_cmsn = tneb_cmsn;
        this.tneb_aft_bal = tneb_aft_bal;
        this.tneb_remark = tneb_remark;
        this.tneb = tneb;
    }

    /**
     * Transfer fields have getters but no setters, so after the fifteen-argument constructor runs
     * they change only through direct writes to the public fields.
     */
    public String get_D_id(){  return this.d_id ;    }
    public String get_Ret_Name(){  return this.ret_name ;    }
    public String get_Ret_Mobile(){  return this.ret_mobile ;    }
    public String get_D_Name(){  return this.d_name ;    }
    public String get_D_Accno(){  return this.d_accno ;    }
    public String get_D_Ifsc(){  return this.d_ifsccode ;    }
    public String get_D_Amount(){  return this.d_amount ;    }
    public String get_D_Status(){  return this.d_status ;    }
    public String get_D_Remarks(){  return this.d_remarks ;    }
    public String get_Batchid(){  return this.batch_id ;    }
    public String get_Ret_Cmsn(){  return this.ret_cmsn ;    }
    public String get_Ret_Total_Debit(){  return this.ret_total_debit ;    }
    public String get_D_Date(){  return this.d_date ;    }
    public String get_D_Bef_Balance(){  return this.d_befbalance ;    }
    public String get_D_Aft_Balance(){  return this.d_aftbalance ;    }

    /**
     * Bill-field getters return what the sixteen-argument constructor stored. get_tneb_name and
     * get_tneb_zone also return the values the seventeen-argument constructor puts there.
     */
    public String get_tneb_retname(){  return this.tneb_retname ;    }
    public String get_tneb_retmob(){  return this.tneb_retmob ;    }
    public String get_tneb_bef_bal(){  return this.tneb_bef_bal ;    }
    public String get_tneb_id(){  return this.tneb_id ;    }
    public String get_tneb_name(){  return this.tneb_name ;    }
    public String get_tneb_zone(){  return this.tneb_zone ;    }
    public String get_tneb_number(){  return this.tneb_number ;    }
    public String get_tneb_amount(){  return this.tneb_amount ;    }
    public String get_tneb_date(){  return this.tneb_date ;    }
    public String get_tneb_status(){  return this.tneb_status ;    }
    public String get_tneb_tot_deb(){  return this.tneb_tot_deb ;    }
    public String get_tneb_batchid(){  return this.tneb_batchid ;    }
    public String get_tneb_cmsn(){  return this.tneb_cmsn ;    }
    public String get_tneb_aft_bal(){  return this.tneb_aft_bal ;    }
    public String get_tneb_remark(){  return this.tneb_remark ;    }
    public String getAuth() {
        return _auth;
    }
    public void setAuth(String auth) {
        this._auth = auth;
    }

    public String getID() {
        return _id;
    }
    public void setID(String id) {
        this._id = id;
    }

    public String getType() {
        return _type;
    }
    public void setType(String type) {
        this._type = type;
    }

    public String getServiceProvider() {
        return _serviceProvider;
    }
    public void setServiceProvider(String serviceProvider) {
        this._serviceProvider = serviceProvider;
    }

    /**
     * The ticket has a getter but no setter and is set only by the twelve- and seventeen-argument
     * constructors.
     */
    public String getticket() {
        return _ticket;
    }

    public String getMobile() {
        return _mobile;
    }
    public void setMobile(String mobile) {
        this._mobile = mobile;
    }

    public String getAmount() {
        return _amount;
    }
    public void setAmount(String amount) {
        this._amount = amount;
    }

    public String getRDate() {
        return _rDate;
    }
    public void setRDate(String rDate) {
        this._rDate = rDate;
    }

    public String getResult() {
        return _result;
    }
    public void setResult(String result) {
        this._result = result;
    }
    /**
     * The retUsername accessors use the retname field, which is separate from the ret_name field
     * that transfer rows fill.
     */
    public String getretUsername() {
        return retname;
    }
    public void  setretUsername(String retname) {
        this.retname = retname;
    }
    public String getUserMobile() {
        return usermobile;
    }
    public void  setUserMobile(String usermobile) {
        this.usermobile = usermobile;
    }
    /**
     * getUserBal and setUserBal map to befbalance, which no constructor sets, while getcurBal
     * reads curBal.
     */
    public String getUserBal() {
        return befbalance;
    }
    public void  setUserBal(String userBal) {
        this.befbalance = userBal;
    }
    public String getcurBal() {
        return curBal;
    }
    public void  setCurBal(String curBal) {
        this.curBal = curBal;
    }

    /**
     * Only the seventeen-argument constructor fills this. With any other constructor it stays null
     * until the setter runs.
     */
    public String getRecharge_number(){  return this.recharge_number ;    }
    public void setRecharge_number(String recharge_number){      this.recharge_number = recharge_number;    }
}
