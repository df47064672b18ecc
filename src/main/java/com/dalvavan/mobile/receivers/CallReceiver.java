/*
 * Reacts to phone-call callbacks from PhonecallReceiver. When a call starts, it may launch a
 * floating instant-message service, and when a call ends or is missed, it decides whether to send
 * the caller a follow-up message. The end and missed handlers check the dual-SIM preference, and
 * the end handlers also check the call-direction preference. They go on only when
 * getExtractedMember returns an empty list for the number, and then call sendMessage. sendMessage
 * applies the saved/non-saved rule and a per-number cooldown, builds the text from an optional
 * heading plus the away or call-summary message, and passes a FinalPayload to HomeActivity.
 * WaamApplication.isCallRunning is a shared flag that keeps the floater from starting twice in one
 * call.
 */
package com.dalvavan.mobile.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.activities.HomeActivity;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.service.FloatingPageInstantMessage;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;
import com.dalvavan.mobile.utility.TimeUtility;

import java.util.ArrayList;
import java.util.Date;

public class CallReceiver extends PhonecallReceiver {
    /**
     * Public and static, so the last service intent built by instantMessageFloater stays reachable
     * from other classes; every launch attempt overwrites it.
     */
    public static Intent dialogIntent;
    /**
     * Static and reassigned for every lookup; each use opens a connection, runs one query and
     * closes it again.
     */
    private static DatabaseHandler dbHandler;
    TimeUtility timeUtility;
    /**
     * Written on every path through sendMessage just before it is read in the final send check.
     */
    private boolean sendToNonSaved = false;

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        System.out.println("call == onIncomingCallReceived = " + number);
        // The flag stops a second floater launch if ringing is reported again before the call
        // ends; the end and missed handlers clear it.
        if (!WaamApplication.isCallRunning) {
            WaamApplication.isCallRunning = true;
            instantMessageFloater(ctx, number);
        }
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        System.out.println("call == onIncomingCallAnswered = " + number);
        // The flag is set even when ringing was not seen, so a later start event for the same call
        // does not launch the floater.
        WaamApplication.isCallRunning = true;
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        System.out.println("call == onIncomingCallEnded = " + number);
        WaamApplication.isCallRunning = false;
        SharedData sharedData = new SharedData(ctx);
        // Inbound summaries are allowed only when the post-call preference is BOTH or INBOUND.
        int postCallPref = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES);
        Boolean isInboundEnabled = postCallPref == SharedData.POST_CALL_PREFERENCES_BOTH || postCallPref == SharedData.POST_CALL_PREFERENCES_INBOUND;
        int dualSimPref = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES);
        String simSlot = getCallSimSlot(ctx);
        // A slot of -1 (single-slot device) always passes; otherwise slot 0 or 1 must match
        // DUAL_SIM_1 or DUAL_SIM_2, unless the preference is BOTH. Example: slot 1 with DUAL_SIM_1
        // fails, so nothing is sent.
        Boolean isCorrectSimSlot = simSlot.equals("-1") || dualSimPref == SharedData.DUAL_SIM_BOTH || (simSlot.equals("0") && dualSimPref == SharedData.DUAL_SIM_1) || (simSlot.equals("1") && dualSimPref == SharedData.DUAL_SIM_2);
        dbHandler = DatabaseHandler.openConnection(ctx);
        // The number is cut to digits before the lookup, so +1 (555) 010-2000 becomes 15550102000,
        // and it is passed with the saved country dial code; any result suppresses the message.
        ArrayList<FinalPayload> numberPresent = dbHandler.getExtractedMember(number.replaceAll("[^0-9]", "").trim(), sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        dbHandler.closeConnection();

        // Four conditions must hold: summary sending is enabled, the lookup found nothing, inbound
        // is allowed and the SIM slot matches. false makes sendMessage use the call-summary text.
        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_CALL_SUMMARY) && numberPresent.size() == 0 && isInboundEnabled && isCorrectSimSlot) {
            sendMessage(ctx, number, false);
        }
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        // The guard is the same as for incoming calls, so an outgoing call launches the floater at
        // most once while the flag is set.
        if (!WaamApplication.isCallRunning) {
            WaamApplication.isCallRunning = true;
            instantMessageFloater(ctx, number);
        }
        System.out.println("call == onOutgoingCallStarted = " + number);
    }

    /**
     * Starts FloatingPageInstantMessage only when the user is logged in, instant messaging is
     * enabled and overlay permission is granted, after storing the number under
     * WAMM_CALL_INSTANT_MESSAGES_NUMBER.
     */
    private void instantMessageFloater(Context ctx, String number) {
        SharedData sharedData = new SharedData(ctx);
        boolean isLogin = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN);
        // The SDK check comes first because Settings.canDrawOverlays exists only from API 23 (M).
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && isLogin && sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING) && Settings.canDrawOverlays(ctx)) {
            sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER, number);
            dialogIntent = new Intent(ctx, FloatingPageInstantMessage.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // isRunning avoids a second start while the service is marked running; an exception
            // from startService is caught and only printed.
            if (!FloatingPageInstantMessage.isRunning) {
                try {
                    ctx.startService(dialogIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        System.out.println("call == onOutgoingCallEnded = " + number);
        WaamApplication.isCallRunning = false;
        SharedData sharedData = new SharedData(ctx);
        int postCallPref = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES);
        // These are the same rules as for the incoming-call end, except that BOTH or OUTBOUND
        // enables sending.
        Boolean isOutboundEnabled = postCallPref == SharedData.POST_CALL_PREFERENCES_BOTH || postCallPref == SharedData.POST_CALL_PREFERENCES_OUTBOUND;
        int dualSimPref = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES);
        String simSlot = getCallSimSlot(ctx);
        Boolean isCorrectSimSlot = simSlot.equals("-1") || dualSimPref == SharedData.DUAL_SIM_BOTH || (simSlot.equals("0") && dualSimPref == SharedData.DUAL_SIM_1) || (simSlot.equals("1") && dualSimPref == SharedData.DUAL_SIM_2);
        dbHandler = DatabaseHandler.openConnection(ctx);
        ArrayList<FinalPayload> numberPresent = dbHandler.getExtractedMember(number.replaceAll("[^0-9]", "").trim(),
                sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        dbHandler.closeConnection();
        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_CALL_SUMMARY) && numberPresent.size() == 0 && isOutboundEnabled && isCorrectSimSlot) {
            sendMessage(ctx, number, false);
        }
    }

    /**
     * Missed calls are gated by the away-message setting instead of the call-summary one and
     * ignore the post-call direction preference; only the lookup result and SIM slot also apply.
     */
    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        SharedData sharedData = new SharedData(ctx);
        WaamApplication.isCallRunning = false;
        System.out.println("call == onMissedCall = " + number);
        dbHandler = DatabaseHandler.openConnection(ctx);
        ArrayList<FinalPayload> numberPresent = dbHandler.getExtractedMember(number.replaceAll("[^0-9]", "").trim(),
                sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        dbHandler.closeConnection();

        int dualSimPref = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES);
        String simSlot = getCallSimSlot(ctx);
        Boolean isCorrectSimSlot = simSlot.equals("-1") || dualSimPref == SharedData.DUAL_SIM_BOTH || (simSlot.equals("0") && dualSimPref == SharedData.DUAL_SIM_1) || (simSlot.equals("1") && dualSimPref == SharedData.DUAL_SIM_2);
        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AWAY_MESSAGE) && numberPresent.size() == 0 && isCorrectSimSlot) {
            // true selects the away message, file and caption inside sendMessage.
            sendMessage(ctx, number, true);
        }
    }

    private String getCallSimSlot(Context context) {
        // Stays "-1" unless the device reports more than one phone slot and the phone-state
        // broadcast names the call's slot.
        String callingSIM = "-1";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null && telephonyManager.getPhoneCount() >1)
            callingSIM = String.valueOf(callSimSlot);

        System.out.println("call == simId = " + callingSIM);
        return callingSIM;
    }

    /**
     * Builds and sends the follow-up message in this order: take the first name from device
     * contacts, apply the saved/non-saved rule, check and compute the cooldown, build the heading
     * and body, append a card link when there is one, then send only if a message or file exists.
     */
    public void sendMessage(Context ctx, String number, boolean isCallMissed) {

        System.out.println("call == sendMessage = " + number + " is call missed = " + isCallMissed);

        // setting the bool to false
        WaamApplication.isCallRunning = false;

        SharedData sharedData = new SharedData(ctx);
        boolean isAllowedByCoolDown;
        boolean isDigitalCardSet;

        timeUtility = new TimeUtility();

        FinalPayload finalPayload = new FinalPayload();
        finalPayload.number = number;

        // Only the first space-separated word is kept, so "First Second" gives "First"; an empty
        // or null contact name is copied unchanged.
        String fullName = GetSystemData.getContactName(number, ctx);
        if (!TextUtils.isEmpty(fullName)) {
            String[] splitedName = fullName.split(" ");
            finalPayload.name = splitedName[0];
        } else {
            finalPayload.name = fullName;
        }


        // When the all-members setting is true (true is also passed as the fallback), every caller
        // qualifies; when it is false, only callers with no contact name qualify.
        if (!sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, true)) {
            if (TextUtils.isEmpty(fullName)) {
                sendToNonSaved = true;
            } else {
                sendToNonSaved = false;
            }
        } else {
            sendToNonSaved = true;
        }


        dbHandler = DatabaseHandler.openConnection(ctx);
        // The lookup uses the number as received, not the digits-only form used by the call
        // handlers.
        ArrayList<FinalPayload> coolDownContact = dbHandler.getCoolDownContact(finalPayload.getNumber());
        dbHandler.closeConnection();

        if (coolDownContact.size() > 0) {
            String coolDownTime = coolDownContact.get(0).getCoolDownTime();
            // The stored value must be a decimal millisecond string; anything else makes parseLong
            // throw a NumberFormatException.
            long coolDownLongTime = Long.parseLong(coolDownTime);
            long currentTime = timeUtility.getCurrentMilliSeconds();
            // A stored time still ahead of now blocks sending. Example: stored 3000 with now 2000
            // blocks, while stored 1000 with now 2000 allows sending and sets a new expiry from
            // the saved number of cooldown days.
            if (coolDownLongTime > currentTime) {
                // should not send a msg
                isAllowedByCoolDown = false;
            } else {
                // should send a msg
                isAllowedByCoolDown = true;
                //update the cooldown time in the object
                long timeAfterDays = timeUtility.getCurrentMilliSecondsAfter(sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS));
                finalPayload.setCoolDownTime(String.valueOf(timeAfterDays));
                // Copying the row ID with isNewEntryForCoolDown false marks this as an update to
                // the existing cooldown row.
                finalPayload.setContactDbID(coolDownContact.get(0).getContactDbID());
                finalPayload.setNewEntryForCoolDown(false);
            }
        } else {
            // should send a msg
            isAllowedByCoolDown = true;
            //set the cooldown time for a new entry
            long timeAfterDays = timeUtility.getCurrentMilliSecondsAfter(sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS));
            // With no existing row, contactDbID stays 0 and the new expiry is flagged as a fresh
            // entry.
            finalPayload.setCoolDownTime(String.valueOf(timeAfterDays));
            finalPayload.setNewEntryForCoolDown(true);
        }

        boolean isDigitalCardSupported = false;
        boolean hasDigitalCard = false;
        String digitalCardUrl = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_DIGITAL_CARD_URL);

        // Sending is blocked here only when card support is on but no card URL is saved.
        if (!isDigitalCardSupported || (isDigitalCardSupported && !digitalCardUrl.equals(""))) {
            isDigitalCardSet = true;
        } else {
            isDigitalCardSet = false;
        }

        // hasDigitalCard needs both support and a non-empty URL, and it decides whether the URL is
        // appended to the message.
        if ((isDigitalCardSupported && !digitalCardUrl.equals(""))) {
            hasDigitalCard = true;
        } else {
            hasDigitalCard = false;
        }


        // All three gates must pass: the cooldown is expired or new, the caller qualifies under
        // the saved/non-saved rule, and the card requirement is met.
        if (isAllowedByCoolDown && sendToNonSaved && isDigitalCardSet) {


            StringBuilder messageHeading = new StringBuilder();
            boolean isBeforeAdded = false, isAfterAdded = false;
            boolean isAfter = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AFTER_HEADING);
            boolean isBefore = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING);

            // Example: with before text "Hi", after text "thanks for calling" and name "Sam", the
            // heading becomes "Hi Sam thanks for calling" followed by a newline.
            if (isBefore) {
                String beforeText = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT);
                if (!TextUtils.isEmpty(beforeText)) {
                    messageHeading.append(beforeText + " " + finalPayload.name);
                    isBeforeAdded = true;
                }
            }

            if (isAfter) {
                String aftertext = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_AFTER_TEXT);
                if (!TextUtils.isEmpty(aftertext)) {
                    // When the before text was written, the name is already in the heading, so
                    // only the after text is added, with a leading space when a name exists.
                    if (isBeforeAdded) {
                        if (TextUtils.isEmpty(finalPayload.name)) {
                            messageHeading.append(aftertext);
                        } else {
                            messageHeading.append(" " + aftertext);
                        }

                    } else {

                        if (TextUtils.isEmpty(finalPayload.name)) {
                            messageHeading.append(aftertext);
                        } else {
                            messageHeading.append(finalPayload.name + " " + aftertext);
                        }

                    }
                    isAfterAdded = true;
                }
            }

            // The newline separates the heading from the body and is added only when some heading
            // text was written.
            if (isBeforeAdded || isAfterAdded) {
                messageHeading.append("\n");
            }

            String awayMessageTyped = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE);
            String awayFile = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH);
            boolean isAwayCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_CAPTION);

            String callSummayMessageTyped = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE);
            String summaryFile = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH);
            boolean isSummaryCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_CAPTION);

            // A missed call takes the away message, file and caption, and any other call takes the
            // call-summary ones. An empty body text leaves the message empty, so a heading is
            // never sent alone.
            if (isCallMissed) {
                if (TextUtils.isEmpty(awayMessageTyped)) {
                    finalPayload.message = "";
                } else {
                    finalPayload.message = messageHeading + awayMessageTyped;
                }

                finalPayload.file = awayFile;
                finalPayload.isFileCaption = isAwayCaption;
            } else {
                if (TextUtils.isEmpty(callSummayMessageTyped)) {
                    finalPayload.message = "";
                } else {
                    finalPayload.message = messageHeading + callSummayMessageTyped;
                }
                finalPayload.file = summaryFile;
                finalPayload.isFileCaption = isSummaryCaption;
            }

            // The card link is added on its own line, and only to a non-empty message.
            if (!TextUtils.isEmpty(finalPayload.message) && hasDigitalCard) {
                finalPayload.message = finalPayload.message + "\n" + digitalCardUrl;
            }

            // A file alone is enough to send, and with neither a message nor a file nothing
            // happens. The WhatsApp flag is read from the settings store and the text-message flag
            // from the general store.
            if (!TextUtils.isEmpty(finalPayload.message) || !TextUtils.isEmpty(finalPayload.file)) {
                sendWhatsappIntent(ctx, finalPayload, isCallMissed, sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES), sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES));
            }


        }
    }

    /**
     * Opens HomeActivity only when at least one channel is enabled, passing the payload, the
     * missed-call flag and both channel flags as extras.
     */
    void sendWhatsappIntent(Context ctx, FinalPayload finalPayload, boolean isCallMissed, boolean sendWhatsApp, boolean sendtextMessage) {
        if (sendWhatsApp || sendtextMessage) {
            // This local dialogIntent shadows the static field, which is left unchanged.
            Intent dialogIntent = new Intent(ctx, HomeActivity.class);
            dialogIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
            dialogIntent.putExtra(SharedData.WAMM_CALL_MOBILE_IS_MISSED_CALL, isCallMissed);
            dialogIntent.putExtra(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES, sendWhatsApp);
            dialogIntent.putExtra(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES, sendtextMessage);
            // NEW_TASK is required to start an activity from a receiver context; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the launched screen out of history and the recents list.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(dialogIntent);
        }
    }


}
