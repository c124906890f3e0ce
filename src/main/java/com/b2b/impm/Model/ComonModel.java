/*
 * Carries a balance string and, optionally, a SHA username string, set by the chosen constructor
 * or by the setters.
 */
package com.b2b.impm.Model;

public class ComonModel {
    String _balance,_shausername;

    public ComonModel()
    {

    }
    /**
     * With only a balance given, _shausername stays null, so getSHAUsername returns null.
     */
    public ComonModel(String balance)
    {
        _balance  = balance;
    }

    public ComonModel(String balance,String shausername)
    {
        _balance  = balance;
        _shausername = shausername;
    }

    public String getBalance() {
        return _balance;
    }
    public void setBalance(String balance) {
        this._balance = balance;
    }

    public String getSHAUsername() {
        return _shausername;
    }
    public void setSHAUsername(String shausername) {
        this._shausername = shausername;
    }
}
