/*
 * Mutable string holder for one bank entry, with code, name, IFSC and a bank ID. The four-argument
 * constructor fills it, and the values are exposed as public fields with getter and setter pairs.
 */
package com.b2b.impm.Model;

public class BankListModel {

    /**
     * bankid lacks the underscore prefix the other fields use, and its accessors are spelled
     * getBankid and setBankid.
     */
    public  String _bank_code,_bank_name,_bank_ifsc, bankid;

    public BankListModel(String bank_code,String bank_name,String bank_ifsc,String bankid)
    {
        this._bank_code = bank_code;
        this._bank_name = bank_name;
        this._bank_ifsc = bank_ifsc;
        this.bankid = bankid;
    }

    public String getBankid() {
        return bankid;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }

    public String get_bank_code(){  return this._bank_code ;    }
    public void set_bank_code(String bank_code){      this._bank_code = bank_code;    }

    public String get_bank_name(){  return this._bank_name ;    }
    public void set_bank_name(String bank_name){      this._bank_name = bank_name;    }

    public String get_bank_ifsc(){  return this._bank_ifsc ;    }
    public void set_bank_ifsc(String bank_ifsc){      this._bank_ifsc = bank_ifsc;    }

}
