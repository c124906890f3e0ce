/*
 * Represents one row of a user list with public string fields for uid, agency, name, username,
 * type, join date, mobile and balance. The three constructors fill different subsets and leave the
 * rest null. Arguments are stored by position, not by name. In the eight-argument form, lname
 * becomes the agency, number the username and mail the mobile. In the three- and four-argument
 * forms, the second argument, named type, becomes the agency.
 */
package com.b2b.impm.Model;

public class UsersListModel {

    /**
     * Fields are public, so any class may change them directly as well as through the setters.
     */
    public String _uid;
    public String _agency;
    public String _name;
    public String _username;
    public String _type;
    public String _jdate;
    public String _mobile;
    /**
     * Balance is kept as text and must be parsed before any arithmetic.
     */
    public String _balance;

    public UsersListModel() {

    }

    /**
     * Passing (id, t, f, l, n, m, b, d) yields getType() t, getName() f, getAgencyName() l,
     * getUsername() n, getMobile() m, getBalance() b and getJdate() d.
     */
    public UsersListModel(String id, String type, String fname, String lname, String number, String mail, String balance, String jDate) {
        this._uid = id;
        this._type = type;
        this._name = fname;
        this._agency = lname;
        this._username = number;
        this._mobile = mail;
        this._balance = balance;
        this._jdate = jDate;
    }

    public UsersListModel(String id, String type, String name) {
        this._uid = id;
        this._agency = type;
        this._name = name;
    }

    public UsersListModel(String id, String type, String name, String number) {
        this._uid = id;
        this._agency = type;
        this._name = name;
        this._mobile = number;
    }


    // getting id
    public String getUID() {
        return this._uid;
    }

    //setting id
    public void setUID(String id) {
        this._uid = id;
    }

    //getting name
    public String getName() {
        return this._name;
    }

    //setting name
    public void setName(String name) {
        this._name = name;
    }

    //getting username
    public String getUsername() {
        return this._username;
    }

    //setting username
    public void setUsername(String number) {
        this._username = number;
    }

    //getting type
    public String getType() {
        return this._type;
    }

    //setting type
    public void setType(String type) {
        this._type = type;
    }

    //getting Agency name
    public String getAgencyName() {
        return this._agency;
    }

    //setting agencyname
    public void setAgencyName(String agencyName) {
        this._agency = agencyName;
    }

    //getting JoinDate
    public String getJdate() {
        return this._jdate;
    }

    //setting joinDate
    public void setJDate(String jdate) {
        this._jdate = jdate;
    }

    //getting mobile
    public String getMobile() {
        return this._mobile;
    }

    //setting mobile
    public void setMobile(String mobile) {
        this._mobile = mobile;
    }

    //getting balance
    public String getBalance() {
        return this._balance;
    }

    //setting balance
    public void setBalance(String balance) {
        this._balance = balance;
    }

}
