/*
 * Holds one ledger line, made up of transaction ID, date, type, running balance, comment, credit
 * and debit, all as strings, with a getter and setter for each.
 */
package com.b2b.impm.Model;

public class LedgerReportModel {

    /**
     * Because the fields are public, callers can bypass the setters. The balance, credit and debit
     * values are text and need parsing before arithmetic.
     */
    public  String _transID,_date,_type,_balance,_comment,_credit,_debit;
    /**
     * Leaves every field null so the setters can fill the row one value at a time.
     */
    public LedgerReportModel()
    {

    }
    /**
     * Stores the seven values in parameter order. Credit and debit are separate fields, so a
     * reader checks both rather than one signed amount.
     */
    public LedgerReportModel(String transID,String date,String type,String balance,String comment, String credit, String debit)
    {
        this._transID = transID;
        this._date = date;
        this._type = type;
        this._balance = balance;
        this._comment = comment;
        this._credit = credit;
        this._debit = debit;
    }

    public String getTransID(){  return this._transID ;    }
    public void setTransID(String transID){      this._transID = transID;    }

    public String getDate(){  return this._date ;    }
    public void setDate(String date){      this._date = date;    }

    public String getType(){  return this._type ;    }
   public void setType(String type){      this._type = type;    }

    public String getBalance(){  return this._balance ;    }
    public void setBalance(String balance){      this._balance = balance;    }

    public String getComment(){  return this._comment ;    }
    public void setComment(String comment){      this._comment = comment;    }

    public String getCredit(){  return this._credit ;    }
    public void setCredit(String credit){      this._credit = credit;    }

    public String getDebit(){  return this._debit ;    }
    public void setDebit(String debit){      this._debit = debit;    }

}
