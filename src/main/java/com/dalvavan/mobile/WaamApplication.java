package com.dalvavan.mobile;

import android.app.Application;

import com.dalvavan.mobile.model.FinalPayload;

/**
 * The application. Its static fields are the hand-over between the call receiver, the senders and
 * the accessibility service, which run in the same process.
 */
public class WaamApplication extends Application {
    /**
     * True from a call's start until it ends, is missed or a message is sent.
     */
    public static boolean isCallRunning = false;
    /**
     * Set before SendMessageWhatapp opens a chat; the accessibility service presses send and
     * clears it.
     */
    public static boolean sendWhatsAppMessage = false;
    /**
     * Set while finalPayloadGlobal still has a file to share through SendFileWhatsApp.
     */
    public static boolean shouldSendFile = false;
    /**
     * Set when the bubble sent the message during a call, so WhatsApp is left after sending.
     */
    public static boolean isInstantMessage = false;
    public static FinalPayload finalPayloadGlobal;
}
