/*
 * Mutable holder for one account's details: holder name, agency, mobile, account and ledger IDs, a
 * date and three amounts, all kept as strings. The nine-argument constructor supplies the values,
 * and paired getters and setters read or replace them. The fields are also public, so code can
 * change a value directly without going through a setter.
 */
package com.b2b.impm.Model;

public class AccountInfoModel {

    /**
     * Every field is a public String, so amounts such as the due total are held as text and must
     * be parsed before any arithmetic.
     */
    public  String _name,_agency_name,_mobile_no,_acc_ID,_ledgerID,_date,_transferred_amount,_received_amount,_total_due;

    /**
     * Arguments are stored in parameter order with no validation, so null or empty values pass
     * straight through to the getters.
     */
    public AccountInfoModel(String name, String agency_name, String mobile_no,String acc_id,String ledger_id,String date,String transferred_amount,String received_amount,String total_due)
    {
        this._name = name;
        this._agency_name = agency_name;
        this._mobile_no = mobile_no;
        this._acc_ID = acc_id;
        this._ledgerID = ledger_id;
        this._date = date;
        this._transferred_amount = transferred_amount;
        this._received_amount = received_amount;
        this._total_due = total_due;
    }

    public String get_name(){  return this._name ;    }
    public void set_name(String name){      this._name = name;    }

    public String get_agency_name(){  return this._agency_name ;    }
    public void set_agency_name(String agency_name){      this._agency_name = agency_name;    }

    public String get_mobile_no(){  return this._mobile_no ;    }
    public void set_mobile_no(String mobile_no){      this._mobile_no = mobile_no;    }

    public String get_acc_ID(){  return this._acc_ID ;    }
    public void set_acc_ID(String acc_id){      this._acc_ID = acc_id ;    }

    /**
     * The ledger and date accessors drop the underscore naming the others use and are spelled
     * getLedgerID and getdate.
     */
    public String getLedgerID(){  return this._ledgerID ;    }
    public void setLedgerID(String ledger_id){      this._ledgerID = ledger_id;    }

    public String getdate(){  return this._date ;    }
    public void setdate(String date){      this._date = date;    }

    public String get_transferred_amount(){  return this._transferred_amount ;    }
    public void set_transferred_amount(String transferred_amount){      this._transferred_amount = transferred_amount;    }

    public String get_received_amount(){  return this._received_amount ;    }
    public void set_received_amount(String received_amount){      this._received_amount = received_amount;    }

    public String get_total_due(){  return this._total_due ;    }
    public void set_total_due(String total_due){      this._total_due = total_due;    }

}
