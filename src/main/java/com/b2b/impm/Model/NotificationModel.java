/*
 * Wraps one notification message with an integer id; the one-argument constructor leaves the id at
 * its default of 0, so code that relies on ids must use the two-argument form or setId.
 */
package com.b2b.impm.Model;

public class NotificationModel {
    //private variables
    int _id;
    String _message;

    // Empty constructor
    public NotificationModel() {

    }

    // constructor
    public NotificationModel(String notification) {
        this._message = notification;
    }

    // constructor
    public NotificationModel(int id, String notification) {
        this._id = id;
        this._message = notification;
    }

    // getting ID
    public int getId() {
        return this._id;
    }

    // setting id
    public void setId(int id) {
        this._id = id;
    }

    // getting notificaion
    public String getNotificationMsg() {
        return this._message;
    }

    // setting notification
    public void setNotificationMsg(String notification) {
        this._message = notification;
    }
}
