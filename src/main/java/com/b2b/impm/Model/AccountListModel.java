/*
 * Mutable row for an account list, holding the holder name, agency, mobile number, the
 * transferred, received and due amounts, and a counterpart ID, all as strings. The seven-argument
 * constructor fills the row, and getter and setter pairs or the public fields expose each value.
 */
package com.b2b.impm.Model;

public class AccountListModel {

    public  String _name,_agency_name,_mobile_no,_transferred_amount,_received_amount,_total_due,_to_id;

    /**
     * Copies its seven arguments unchanged in parameter order, so the last one, to_id, becomes
     * _to_id. Nothing is checked, so nulls are kept as given.
     */
    public AccountListModel(String name, String agency_name, String mobile_no,String transferred_amount,String received_amount,String total_due,String to_id)
    {
        this._name = name;
        this._agency_name = agency_name;
       this._mobile_no = mobile_no;
        this._transferred_amount = transferred_amount;
        this._received_amount = received_amount;
        this._total_due = total_due;
        this._to_id = to_id;
    }

    public String get_name(){  return this._name ;    }
    public void set_name(String name){      this._name = name;    }

    public String get_agency_name(){  return this._agency_name ;    }
   public void set_agency_name(String agency_name){      this._agency_name = agency_name;    }

    public String get_mobile_no(){  return this._mobile_no ;    }
    public void set_mobile_no(String mobile_no){      this._mobile_no = mobile_no;    }

    /**
     * Amounts come back as the stored text, and callers must parse them to compare or add.
     */
    public String get_transferred_amount(){  return this._transferred_amount ;    }
    public void set_transferred_amount(String transferred_amount){      this._transferred_amount = transferred_amount;    }

    public String get_to_id(){  return this._to_id ;    }
    public void set_to_id(String to_id){      this._to_id = to_id;    }

    public String get_received_amount(){  return this._received_amount ;    }
    public void set_received_amount(String received_amount){      this._received_amount = received_amount;    }

    public String get_total_due(){  return this._total_due ;    }
    public void set_total_due(String total_due){      this._total_due = total_due;    }

}
