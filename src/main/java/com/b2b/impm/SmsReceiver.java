/*
 * Listens for incoming SMS broadcasts, rebuilds each message from the "pdus" extra, and passes the
 * body of any message containing "OTP:" to one static SmsListener. A message is forwarded only
 * when the top activity of the most recent running task is com.b2b.impm.Activities.otp.
 * bindListener must be called before such a message arrives. The field is shared by all receiver
 * instances, so a later call to bindListener replaces the earlier listener.
 */
package com.b2b.impm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.List;

import com.b2b.impm.Interface.SmsListener;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        for (int i = 0; i < pdus.length; i++) {


            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
            sms.getDisplayOriginatingAddress();

            String messageBody = sms.getDisplayMessageBody();

            if (messageBody.contains("OTP:")) {

                // Only forward the OTP while the OTP screen is in front.
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks only for the most recent task; if none is reported, this message is skipped
                // and the loop moves on to the next PDU.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks == null || tasks.isEmpty()) {
                    continue;
                }
                ActivityManager.RunningTaskInfo cn = tasks.get(0);
                String className = cn.topActivity.getClassName();
                if ("com.b2b.impm.Activities.otp".equals(className)) {
                    //Pass on the text to our listener.
                    mListener.messageReceived(messageBody);
                }
            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

}
