package com.dalvavan.mobile.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.SharedData;

/**
 * Presses WhatsApp's send button for what the senders opened, then sends what is still pending:
 * the rest of the message after each "===", then the file, waiting the saved send delay between
 * sends. After the last send it leaves WhatsApp when the close setting is on or the message came
 * from the bubble during a call.
 */
public class WhatsAppAccessibilityService extends AccessibilityService {
    private static final String WHATSAPP = "com.whatsapp";
    private static final String GBWHATSAPP = "com.gbwhatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from a press until the next step runs, so the screen that was just sent is not pressed
     * again.
     */
    private boolean waitingForNextStep = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (waitingForNextStep || (!WaamApplication.sendWhatsAppMessage && !WaamApplication.shouldSendFile)) {
            return;
        }
        SharedData sharedData = new SharedData(this);
        String chosenPackage;
        // Same choice of WhatsApp as the senders make.
        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE)) {
            chosenPackage = WHATSAPP;
        } else if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE)) {
            chosenPackage = GBWHATSAPP;
        } else {
            chosenPackage = WHATSAPP_BUSINESS;
        }
        if (event.getPackageName() == null || !chosenPackage.equals(event.getPackageName().toString())) {
            return;
        }
        AccessibilityNodeInfo sendButton = findById(getRootInActiveWindow(), chosenPackage + ":id/send");
        if (sendButton == null) {
            return;
        }
        sendButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        // The chat of SendMessageWhatapp comes before the file share that follows it.
        if (WaamApplication.sendWhatsAppMessage) {
            WaamApplication.sendWhatsAppMessage = false;
        } else {
            WaamApplication.shouldSendFile = false;
        }
        waitingForNextStep = true;
        handler.postDelayed(this::sendNext, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY) * 1000L);
    }

    private void sendNext() {
        waitingForNextStep = false;
        FinalPayload payload = WaamApplication.finalPayloadGlobal;
        if (payload != null && !TextUtils.isEmpty(payload.messageRemained)) {
            payload.message = payload.messageRemained;
            WaamApplication.sendWhatsAppMessage = true;
            startService(new Intent(this, SendMessageWhatapp.class).putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, payload));
        } else if (payload != null && WaamApplication.shouldSendFile) {
            startService(new Intent(this, SendFileWhatsApp.class).putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, payload));
        } else {
            if (new SharedData(this).getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CLOSE_WHATSAPP, false) || WaamApplication.isInstantMessage) {
                performGlobalAction(GLOBAL_ACTION_HOME);
            }
            WaamApplication.sendWhatsAppMessage = false;
            WaamApplication.shouldSendFile = false;
            WaamApplication.isInstantMessage = false;
            WaamApplication.finalPayloadGlobal = null;
        }
    }

    private AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String viewId) {
        if (node == null) return null;
        if (viewId.equals(node.getViewIdResourceName())) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), viewId);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
