/*
 * Runs as a queued background service that takes one serialized payload from an intent, sends the
 * text before the first "===" through a WhatsApp app, and stores the remainder both in the payload
 * and in the application-wide global payload. onHandleIntent does the split and then calls
 * sendMessage. sendMessage normalises the number with the saved dial code, builds an
 * api.whatsapp.com send URL and starts the chosen app's activity. SharedData preferences supply
 * the dial code and decide which app package receives the intent.
 */
package com.dalvavan.mobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;

import java.net.URLEncoder;

public class SendMessageWhatapp extends IntentService {

    private static final String TAG = "SendMessageWhatapp";


    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String GBWHATSAPP = "com.gbwhatsapp";
    /**
     * Both fields are overwritten on every handled intent; IntentService delivers intents one at a
     * time on its worker thread.
     */
    FinalPayload finalPayload;
    SharedData sharedData;

    public SendMessageWhatapp() {
        super("SendMessageWhatapp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedData = new SharedData(this);
        if (intent != null) {
            finalPayload = (FinalPayload) intent.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
            if (finalPayload != null) {
                // Only the part before the "===" separator is sent now; the rest is kept for later
                String[] parts = finalPayload.message.split("===", 2);
                finalPayload.message = parts[0];
                // The global payload is dereferenced without a null check, so it must already be
                // set when an intent arrives.
                WaamApplication.finalPayloadGlobal.message = parts[0];

                // Without a separator there is one part, and the remainder becomes null rather
                // than an empty string.
                finalPayload.messageRemained = parts.length > 1 ? parts[1] : null;
                WaamApplication.finalPayloadGlobal.messageRemained = parts.length > 1 ? parts[1] : null;

                sendMessage(finalPayload.number, parts[0]);
            }

        }
    }


    void sendMessage(String phoneNumber, String message) {

        String correctPhoneNumber;

        System.out.println("phoneNumber  = " + phoneNumber);

        // A missing dial-code key reads back as "" through the getter's default, so formatNumber
        // then receives an empty dial code.
        if (sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE).equalsIgnoreCase(""))
            correctPhoneNumber = GetSystemData.formatNumber(phoneNumber, "");

        else
            correctPhoneNumber = GetSystemData.formatNumber(phoneNumber, sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));


        System.out.println("correctPhoneNumber1  = " + correctPhoneNumber);

        // This checks for "+" anywhere in the number, not only at the start. For example, "441234"
        // becomes "+441234".
        if (!correctPhoneNumber.contains("+"))
            correctPhoneNumber = "+" + correctPhoneNumber;

        System.out.println("correctPhoneNumber 2 = " + correctPhoneNumber);

        try {


            // The message is trimmed and then URL-encoded as UTF-8, so spaces and "&" cannot break
            // the query string.
            String url = "https://api.whatsapp.com/send?phone=" + correctPhoneNumber + "&text=" + URLEncoder.encode(message.trim(), "UTF-8");
             System.out.println("whatsapp url = " + url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));

            // These are settings reads, which default to true, so with neither key stored the
            // plain WhatsApp package wins. The business package is used only when both flags are
            // false.
            if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE))
                i.setPackage(WHATSAPP);

            else if(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE))
                i.setPackage(GBWHATSAPP);
            else
            i.setPackage(WHATSAPP_BUSINESS);

            // NEW_TASK is required when a Service context starts an activity. CLEAR_TASK replaces
            // any existing task of the target app.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);

            System.out.println("whats app message sent");
        } catch (Exception e) {
            System.out.println("whats app error=");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
