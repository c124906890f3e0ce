/*
 * Holds one stored user: a numeric id, a UID string, username, name, type and password. Both
 * constructors store their arguments by position rather than by parameter name. The name argument
 * goes to the username, mobile goes to the field getName returns, and bname becomes the type. The
 * five-argument form leaves the numeric id at 0.
 */
package com.b2b.impm.Model;

public class UserDetails {

    int _id;
    String _uid;
    String _username;
    String _name;
    String _type;
    /**
     * Returned unchanged by getPassword; the offline screen posts it as is in its login request.
     */
    String _password;

    // Empty constructor
    public UserDetails() {

    }

    // constructor
    public UserDetails(int id, String uid, String name, String mobile, String bname, String password) {
        this._id = id;
        this._uid = uid;
        this._username = name;
        this._name = mobile;
        this._type = bname;
        this._password = password;
    }

    // constructor
    public UserDetails(String uid, String name, String mobile, String bname, String password) {
        this._username = name;
        this._name = mobile;
        this._type = bname;
        this._uid = uid;
        this._password = password;
    }

    // getting id
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting UID
    public String getUID() {
        return this._uid;
    }

    // setting UID
    public void setUID(String uid) {
        this._uid = uid;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting username
    public String getUsername() {
        return this._username;
    }

    // setting username
    public void setUsername(String username) {
        this._username = username;
    }

    // getting Type
    public String getType() {
        return this._type;
    }

    // setting type
    public void setType(String type) {
        this._type = type;
    }

    // getting Password
    public String getPassword() {
        return this._password;
    }

    // setting password
    public void setPassword(String password) {
        this._password = password;
    }
}
