/*
 * Describes one service provider by id, type, display name and SMS code, plus an optional int
 * image value, URL and numeric operator id. The four-argument constructor leaves the image at 0.
 * No constructor sets the operator id, so it reads 0 until setOperatorID is called.
 */
package com.b2b.impm.Model;

public class ServiceProviderModel {

    //    private variables
    String _id;
    String _type;
    String _name;
    String _smscode;
    /**
     * Int value that stays 0 unless it is passed to the five-argument constructor or to setImage.
     */
    int Image;
    String url;
    int operatorID;


    // Empty constructor
    public ServiceProviderModel() {

    }

    // constructor
    public ServiceProviderModel(String id, String type, String name, String smsCode, int image) {
        this._id = id;
        this._type = type;
        this._name = name;
        this._smscode = smsCode;
        this.Image = image;
    }
   /**
    * Same as the five-argument constructor but leaves Image at its default of 0.
    */
   public ServiceProviderModel(String id, String type, String name, String smsCode) {
        this._id = id;
        this._type = type;
        this._name = name;
        this._smscode = smsCode;
    }
    // getting providerId
    public String getID() {
        return this._id;
    }

    // getting type
    public String getType() {
        return this._type;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    //getting sms code
    public String getSmsCode() {
        return this._smscode;
    }

    // setting id
    public void setID(String id) {
        this._id = id;
    }

    // setting type
    public void setType(String type) {
        this._type = type;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // setting sms code
    public void setSmsCode(String smsCode) {
        this._smscode = smsCode;
    }

    public void setImage(int image)
    {
        this.Image=image;
    }
    public int getImage()
    {
        return this.Image;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
    }

    /**
     * Operator id is assigned only here; a freshly built instance returns 0.
     */
    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public int getOperatorID() {
        return operatorID;
    }

}
