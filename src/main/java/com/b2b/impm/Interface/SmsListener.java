/*
 * Callback through which the text of a received SMS message is handed to a listener.
 */
package com.b2b.impm.Interface;

public interface SmsListener{
    public void messageReceived(String messageText);
}
