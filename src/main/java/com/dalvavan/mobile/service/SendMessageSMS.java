/*
 * Sends a payload's text by SMS after a one-second wait. The text is split on "===" and each part
 * is sent as its own multipart message.
 */
package com.dalvavan.mobile.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.SharedData;

import java.util.ArrayList;

public class SendMessageSMS extends IntentService {
    FinalPayload finalPayload;
    public static final String CONTACTLIST = "contactsList";
    String SENT = "SMS_SENT";   String DELIVERED = "SMS_DELIVERED";
    public SendMessageSMS() {
        super("SendResponderMessageSMS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        System.out.println("sendSMS 1 = ");
        if (intent != null) {
            finalPayload = (FinalPayload) intent.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
            System.out.println("sendSMS 2 = "+finalPayload.number+" "+finalPayload.message);
            try {
                // Holds the worker thread one second before sending, and an interrupt is only
                // logged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendSMS(finalPayload.number, finalPayload.message);
        }
    }
   //method sending SMS
    void sendSMS(String phoneNumber, String messageBody) {
        System.out.println("sendSMS 3 = "+phoneNumber+" "+messageBody);
        // Each "==="-separated part goes out as a separate SMS, in order.
        String msgs[] = messageBody.split("===");
        for(String m : msgs){

            // Request code 0 with the same action string means every part reuses the same pending
            // intents.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);
            SmsManager sendSMS = SmsManager.getDefault();
            // divideMessage splits a part that is too long for one SMS into the pieces the carrier
            // limit allows.
            ArrayList<String> sms = sendSMS.divideMessage(m);

            ArrayList<PendingIntent> sendingList = new ArrayList<>();
            sendingList.add(sentPI);

            ArrayList<PendingIntent> deliverList = new ArrayList<>();
            deliverList.add(deliveredPI);

            sendSMS.sendMultipartTextMessage(phoneNumber, null, sms, sendingList, deliverList);

        }

    }
}
