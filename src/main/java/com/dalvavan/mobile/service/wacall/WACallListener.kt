/*
 * Watches status-bar notifications from the selected WhatsApp package and answers calls with a
 * configured reply. Each posted or removed notification is checked against the package settings,
 * its title is turned into a phone number, and its text is matched against localized call strings
 * to get a WACallType. Missed calls seen on posting, and ongoing, calling or ringing calls seen on
 * removal, go to sendMessage. That method applies the saved/unsaved filter and a per-number
 * cool-down, builds the text from headings plus the away or summary message, and hands it to
 * sendWhatsappIntent. The contact fields and the overlay flag are shared state that each callback
 * overwrites.
 */
package com.dalvavan.mobile.service.wacall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.PixelFormat
import android.provider.ContactsContract
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dalvavan.mobile.R
import com.dalvavan.mobile.WaamApplication
import com.dalvavan.mobile.database.DatabaseHandler
import com.dalvavan.mobile.model.FinalPayload
import com.dalvavan.mobile.service.SendFileWhatsApp
import com.dalvavan.mobile.service.SendMessageSMS
import com.dalvavan.mobile.service.SendMessageWhatapp
import com.dalvavan.mobile.utility.GetSystemData
import com.dalvavan.mobile.utility.SharedData
import com.dalvavan.mobile.utility.TimeUtility

/**
 * Bound by the system as a notification listener, so these callbacks run only once the user has
 * granted notification access to the app.
 */
class WACallListener : NotificationListenerService() {

    /**
     * Lazy, so SharedData gets the service as its Context on first use inside a callback, after
     * the base context is attached, and not while the object is still being constructed.
     */
    private val sharedData: SharedData by lazy {
        SharedData(this)
    }

    /**
     * True while the confirmation overlay is attached to the WindowManager; it blocks a second
     * overlay until OK or Cancel removes the first.
     */
    private var isWindowAdded = false
    /**
     * Number for the current notification: the title as shown when it looks like a number,
     * otherwise the contacts lookup result, or empty.
     */
    private var contact = ""
    private var contactName = ""
    /**
     * Last recognised call type from a posted notification; set back to UNKNOWN at the end of
     * every removal that passes canWork.
     */
    private var previousWACallType = WACallType.UNKNOWN

    /**
     * Gate for both callbacks. Every branch needs the trigger setting, which defaults to false
     * when unset. The standard package passes only when its setting is true, while the business
     * package passes whenever that same setting is false. For example, with the standard setting
     * true, a notification from com.whatsapp.w4b returns false.
     */
    private fun canWork(packageName: String): Boolean {
        val isNormalWA = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE)
        val isGBWA = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE)
        val isWhatsAppAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, false)
        return when {
            isNormalWA && packageName.equals("com.whatsapp", true) && isWhatsAppAllowed -> {
                true
            }
            !isNormalWA && packageName.equals("com.whatsapp.w4b", true) && isWhatsAppAllowed -> {
                true
            }
            // The GB package is tested on its own setting, so it can pass alongside either of the
            // first two cases.
            isGBWA && packageName.equals("com.gbwhatsapp", true) && isWhatsAppAllowed -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Reacts only to missed calls, since ongoing and ringing calls are handled when their
     * notification is removed.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        sbn?.let { notification ->
            Log.d("TAG", "onNotificationPosted: \n-------------------------------------------------------------------------------------\nID: ${notification.id}\nPackage: ${notification.packageName}\nPost Time: ${notification.postTime}\nTag: ${notification.tag}\nKey: ${notification.key}\nGroup Key: ${notification.groupKey}\nIs Ongoing: ${notification.isOngoing}\nTitle Raw: ${NotificationUtils.getTitleRaw(notification)}\nTitle: ${NotificationUtils.getTitle(notification)}\nMessage: ${NotificationUtils.getMessage(notification)}\n-------------------------------------------------------------------------------------\n")

            val packageName = notification.packageName
            // Notifications from any other app, or with the trigger turned off, stop here before
            // any contact lookup runs.
            if(!canWork(packageName)) {
                return
            }

            val title = NotificationUtils.getTitle(notification)?: ""
            val msg = NotificationUtils.getMessage(notification)?: ""

            // Both fields are overwritten on every accepted notification and then passed by value
            // to sendMessage.
            contactName = title.trim()
            // Strips +, spaces and hyphens only to test whether the title is a number; the kept
            // value is the untouched title. For example, "+1 555-0100" becomes "15550100", which
            // matches, so contact becomes "+1 555-0100".
            contact = title.replace("+", "").replace(" ", "").replace("-", "")

            contact = if(isPhoneNumber(contact)) {
                title
            } else {
                // A title that is not a number is treated as a display name and looked up among
                // contacts synced by a WhatsApp account; no match leaves contact empty.
                getPhoneNumberByContactName(contactName) ?: ""
            }
            // Branches are tried in order and the first case-insensitive substring match wins.
            // Because the missed_calls string is already tested in the voice branch, a text
            // matching only that string is classed MISSED_VOICE_CALL and never reaches the video
            // branch.
            val callType = when {
                msg.contains(getString(R.string.incoming_voice_call), true) -> {
                    WACallType.INCOMING_VOICE_CALL
                }
                msg.contains(getString(R.string.missed_voice_call), true) ||
                msg.contains(getString(R.string.missed_voice_calls), true) ||
                msg.contains(getString(R.string.missed_calls), true) -> {
                    WACallType.MISSED_VOICE_CALL
                }
                msg.contains(getString(R.string.calling), true) -> {
                    WACallType.CALLING
                }
                msg.contains(getString(R.string.ringing), true) -> {
                    WACallType.RINGING
                }
                msg.contains(getString(R.string.incoming_video_call), true) -> {
                    WACallType.INCOMING_VIDEO_CALL
                }
                msg.contains(getString(R.string.missed_video_call), true) ||
                msg.contains(getString(R.string.missed_video_calls), true) ||
                msg.contains(getString(R.string.missed_calls), true) -> {
                    WACallType.MISSED_VIDEO_CALL
                }
                msg.contains(getString(R.string.ongoing_voice_call), true) -> {
                    WACallType.ON_GOING_VOICE_CALL
                }
                msg.contains(getString(R.string.ongoing_video_call), true) -> {
                    WACallType.ON_GOING_VIDEO_CALL
                }
                else -> {
                    WACallType.UNKNOWN
                }
            }
            Log.d("TAG", "onNotificationPosted: callType: $callType")
            // Defaults to false, so missed-call replies are off until the setting is saved.
            val isWhatsAppMissedCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL, false)
            // Voice and video missed calls take the same path, and isMissedCall = true selects the
            // away message.
            if (isWhatsAppMissedCallAllowed && (callType == WACallType.MISSED_VOICE_CALL || callType == WACallType.MISSED_VIDEO_CALL)) {
                sendMessage(contact, contactName, true)
            }
            if(callType != WACallType.UNKNOWN) {
                previousWACallType = callType
            }

        }
    }

    /**
     * A removed notification marks the end of a call, so the call type is taken from the removed
     * notification's text.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        sbn?.let { notification ->
            Log.d("TAG", "onNotificationRemoved: \n-------------------------------------------------------------------------------------\nID: ${notification.id}\nPackage: ${notification.packageName}\nPost Time: ${notification.postTime}\nTag: ${notification.tag}\nKey: ${notification.key}\nGroup Key: ${notification.groupKey}\nIs Ongoing: ${notification.isOngoing}\nTitle Raw: ${NotificationUtils.getTitleRaw(notification)}\nTitle: ${NotificationUtils.getTitle(notification)}\nMessage: ${NotificationUtils.getMessage(notification)}\n-------------------------------------------------------------------------------------\n")

            val packageName = notification.packageName
            if(!canWork(packageName)) {
                return
            }
            // Same contact derivation as in onNotificationPosted, so contact and contactName now
            // describe the removed notification.
            val title = NotificationUtils.getTitle(notification)?: ""
            val msg = NotificationUtils.getMessage(notification)?: ""
            contactName = title.trim()
            contact = title.replace("+", "").replace(" ", "").replace("-", "")

            contact = if(isPhoneNumber(contact)) {
                title
            } else {
                getPhoneNumberByContactName(contactName) ?: ""
            }

            // Both flags default to false, so summary replies stay off unless one is saved.
            val isWhatsAppAudioCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_AUDIO_CALL, false)
            val isWhatsAppVideoCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_VIDEO_CALL, false)

            // Same ordered classification as in onNotificationPosted; the missed types it can
            // return trigger nothing on removal.
            val callType = when {
                msg.contains(getString(R.string.incoming_voice_call), true) -> {
                    WACallType.INCOMING_VOICE_CALL
                }
                msg.contains(getString(R.string.missed_voice_call), true) ||
                msg.contains(getString(R.string.missed_voice_calls), true) ||
                msg.contains(getString(R.string.missed_calls), true) -> {
                    WACallType.MISSED_VOICE_CALL
                }
                msg.contains(getString(R.string.calling), true) -> {
                    WACallType.CALLING
                }
                msg.contains(getString(R.string.ringing), true) -> {
                    WACallType.RINGING
                }
                msg.contains(getString(R.string.incoming_video_call), true) -> {
                    WACallType.INCOMING_VIDEO_CALL
                }
                msg.contains(getString(R.string.missed_video_call), true) ||
                msg.contains(getString(R.string.missed_video_calls), true) ||
                msg.contains(getString(R.string.missed_calls), true) -> {
                    WACallType.MISSED_VIDEO_CALL
                }
                msg.contains(getString(R.string.ongoing_voice_call), true) -> {
                    WACallType.ON_GOING_VOICE_CALL
                }
                msg.contains(getString(R.string.ongoing_video_call), true) -> {
                    WACallType.ON_GOING_VIDEO_CALL
                }
                else -> {
                    WACallType.UNKNOWN
                }
            }
            Log.d("TAG", "onNotificationPosted: callType: $callType, isWhatsAppVideoCallAllowed: $isWhatsAppVideoCallAllowed, isWhatsAppAudioCallAllowed: $isWhatsAppAudioCallAllowed")
            // CALLING and RINGING appear in both conditions, so with both settings on such a
            // notification reaches sendMessage twice, and each run goes through the cool-down
            // check on its own.
            if (isWhatsAppAudioCallAllowed && (callType == WACallType.ON_GOING_VOICE_CALL || callType == WACallType.CALLING || callType == WACallType.RINGING)) {
                sendMessage(contact, contactName, false)
            }
            if (isWhatsAppVideoCallAllowed && (callType == WACallType.ON_GOING_VIDEO_CALL || callType == WACallType.CALLING || callType == WACallType.RINGING)) {
                sendMessage(contact, contactName, false)
            }
            // Reset for every accepted removal, whatever the call type was.
            previousWACallType = WACallType.UNKNOWN
        }
    }

    /**
     * Decides whether this caller gets a reply and with what content; isMissedCall picks the away
     * message and file over the summary ones. Nothing is sent unless both the cool-down check and
     * the saved/unsaved filter pass.
     */
    private fun sendMessage(contact: String, contactName: String, isMissedCall: Boolean) {
        Log.d("TAG", "sendMessage: \n-------------------------------------------------------------------------------------\nContact: $contact\nContact Name: $contactName\nIs Missed Call: $isMissedCall\n-------------------------------------------------------------------------------------\n")
        val finalPayload = FinalPayload()
        finalPayload.number = contact
        finalPayload.name = contactName

        // The setting defaults to true, which lets every contact through. When it is false, the
        // reply goes only to unsaved callers: contactName is empty or, as WhatsApp titles an
        // unsaved caller, the number itself.
        val sendToNonSaved = if (!sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, true)) {
            // Spaces are removed first because isPhoneNumber rejects them, so a title such as "+1
            // 555 0100" still counts as unsaved.
            TextUtils.isEmpty(contactName) || isPhoneNumber(contactName.replace(" ", ""))
        } else {
            true
        }

        var isAllowedByCoolDown: Boolean
        val timeUtility = TimeUtility()

        // The connection is closed right after the read; any insert or update waits for
        // sendWhatsappIntent.
        val dbHandler = DatabaseHandler.openConnection(applicationContext)
        val coolDownContact = dbHandler.getCoolDownContact(finalPayload.getNumber())
        dbHandler.close()
        if (coolDownContact.size > 0) {
            //contact found in cool down
            val isInCoolDownMode = coolDownContact[0].getCoolDownTime().toLong() > timeUtility.currentMilliSeconds
            if (isInCoolDownMode) {
                //in cool down mode ignore the contact
                isAllowedByCoolDown = false
            } else {
                //not in cool down mode contact allowed update the cool down table
                isAllowedByCoolDown = true
                // Sets the next allowed time from the saved cool-down setting. This is only
                // written to the table later, when a send channel is enabled in
                // sendWhatsappIntent.
                finalPayload.setCoolDownTime(timeUtility.getCurrentMilliSecondsAfter(sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS)).toString())
                // Keeping the existing row id lets sendWhatsappIntent update that row instead of
                // inserting a second one.
                finalPayload.setContactDbID(coolDownContact[0].getContactDbID())
                finalPayload.setNewEntryForCoolDown(false)
            }
        } else {
            //contact not found in cool down mode make a new entry update database allow contact to send message
            isAllowedByCoolDown = true
            finalPayload.setCoolDownTime(timeUtility.getCurrentMilliSecondsAfter(sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS)).toString())
            // Marks the payload for insertion because no row exists yet for this number.
            finalPayload.setNewEntryForCoolDown(true)
        }

        Log.d("TAG", "sendMessage: \n-------------------------------------------------------------------------------------\nisAllowedByCoolDown: $isAllowedByCoolDown\nsendToNonSaved: $sendToNonSaved\n-------------------------------------------------------------------------------------")

        if (isAllowedByCoolDown && sendToNonSaved) {
            // Builds an optional heading line that is put before the chosen message.
            val stringBuilder = StringBuilder()
            var isStartHeadingAdded = false
            var isEndHeadingAdded = false
            val addEndHeading = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AFTER_HEADING)
            val addStartHeading = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING)

            if (addStartHeading) {
                val startHeading = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT)
                if (!TextUtils.isEmpty(startHeading)) {
                    // The name follows the start text after one space, even when it is empty;
                    // start "Hi" with no name gives "Hi ".
                    stringBuilder.append(startHeading + " " + finalPayload.name)
                    isStartHeadingAdded = true
                }
            }

            if (addEndHeading) {
                val endHeading = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_AFTER_TEXT)
                if (!TextUtils.isEmpty(endHeading)) {
                    // After a start heading the name has already been written, so only the end
                    // text is added. With start "Hi", name "Sam" and end "thanks", the line
                    // becomes "Hi Sam thanks". With no name it becomes "Hi thanks", because the
                    // space was left by the start part.
                    if (isStartHeadingAdded) {
                        if (TextUtils.isEmpty(finalPayload.name)) {
                            stringBuilder.append(endHeading)
                        } else {
                            stringBuilder.append(" $endHeading")
                        }
                    } else {
                        if (TextUtils.isEmpty(finalPayload.name)) {
                            stringBuilder.append(endHeading)
                        } else {
                            // With no start heading the name comes first, so name "Sam" and end
                            // "thanks" give "Sam thanks".
                            stringBuilder.append(finalPayload.name + " " + endHeading)
                        }
                    }
                    isEndHeadingAdded = true
                }
            }
            // The newline is added only when some heading was written, which keeps the message on
            // its own line.
            if(isStartHeadingAdded || isEndHeadingAdded) {
                stringBuilder.append("\n")
            }

            val awayMessage = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE)
            val awayFile = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH)
            val awayFileCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_CAPTION)

            val summaryMessage = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE)
            val summaryFile = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH)
            val summaryFileCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_CAPTION)

            if (isMissedCall) {
                // An empty message leaves the payload message empty, so the heading is dropped and
                // only a file, if any, can still go out.
                if (TextUtils.isEmpty(awayMessage)) {
                    finalPayload.message = ""
                } else {
                    finalPayload.message = stringBuilder.toString() + awayMessage
                }

                finalPayload.file = awayFile
                finalPayload.isFileCaption = awayFileCaption
            } else {
                // Non-missed calls use the summary message and file instead, with the same heading
                // rule.
                if (TextUtils.isEmpty(summaryMessage)) {
                    finalPayload.message = ""
                } else {
                    finalPayload.message = stringBuilder.toString() + summaryMessage
                }

                finalPayload.file = summaryFile
                finalPayload.isFileCaption = summaryFileCaption
            }

            // Nothing is sent, and no cool-down row is written, when the chosen message and file
            // are both empty.
            if(!TextUtils.isEmpty(finalPayload.message) || !TextUtils.isEmpty(finalPayload.file)) {
                // The WhatsApp flag comes from the setting session while the SMS flag comes from
                // the general session.
                val sendWhatsApp = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES)
                val sendTextMessages = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES)
                sendWhatsappIntent(finalPayload, isMissedCall, sendWhatsApp, sendTextMessages)
            }
        }
    }

    /**
     * Records the cool-down row, then sends at once for a missed call or asks the user through an
     * overlay for any other call. With both channels off it does nothing, so the cool-down entry
     * is not written either.
     */
    private fun sendWhatsappIntent(finalPayload: FinalPayload?, isCallMissed: Boolean, sendWhatsApp: Boolean, sendtextMessage: Boolean) {
        Log.d("TAG", "sendWhatsappIntent: \n-------------------------------------------------------------------------------------\nContact: ${finalPayload?.number}\nContact Name: ${finalPayload?.name}\nMessage: ${finalPayload?.message}\nFile: ${finalPayload?.file}\nIs File Caption: ${finalPayload?.isFileCaption}\nIs Missed Call: $isCallMissed\nSend WhatsApp: $sendWhatsApp\nSend Text Message: $sendtextMessage\n-------------------------------------------------------------------------------------\n")
        if (sendWhatsApp || sendtextMessage) {
            if (finalPayload != null) {
                val dbHandler = DatabaseHandler.openConnection(applicationContext)
                // The row is written before the send starts, so a reply whose overlay is cancelled
                // still starts a cool-down.
                if (finalPayload.isNewEntryForCoolDown) {
                    dbHandler.addCoolDownContact(finalPayload)
                } else {
                    dbHandler.updateCoolDownContact(finalPayload)
                }
                dbHandler.closeConnection()
            }

            // Missed calls send straight away; every other call waits for OK on the overlay.
            if (isCallMissed && finalPayload != null) {
                sendWhatsAppMessage(finalPayload, sendWhatsApp, sendtextMessage)
            } else {
                val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission.
                // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the card reach
                // the apps behind it and keeps key focus away from the card.
                val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT)
                params.gravity = Gravity.CENTER
                params.x = 0
                params.y = 0

                // Inflated with a null parent because the WindowManager, not a view hierarchy, is
                // its container.
                val floatingView = LayoutInflater.from(this).inflate(R.layout.wa_floating, null)

                val cancel: TextView = floatingView.findViewById(R.id.buttonCancel)
                // Both buttons remove the view and clear isWindowAdded so that a later call can
                // show the overlay again.
                cancel.setOnClickListener {
                    windowManager.removeViewImmediate(floatingView)
                    isWindowAdded = false
                }

                val ok: TextView = floatingView.findViewById(R.id.buttonOk)
                ok.setOnClickListener {
                    if (finalPayload != null) {
                        sendWhatsAppMessage(finalPayload, sendWhatsApp, sendtextMessage)
                    }
                    windowManager.removeViewImmediate(floatingView)
                    isWindowAdded = false
                }

                // If an overlay is already showing, this new view is never attached, so its OK
                // button can't be pressed and this payload is not sent.
                if (!isWindowAdded) {
                    windowManager.addView(floatingView, params)
                    isWindowAdded = true
                }
            }
        }
    }

    /**
     * Chooses the WhatsApp service from whether file and message are empty and whether the file
     * carries the caption. The payload is put both in WaamApplication.finalPayloadGlobal and in
     * the intent extra. SMS is handled on its own afterwards.
     */
    private fun sendWhatsAppMessage(finalPayload: FinalPayload, isWhatsApp: Boolean, isSms: Boolean) {
        if (isWhatsApp) {
            println("sending whatsapp message ===")
            // A file with the caption flag set goes to SendFileWhatsApp, whether or not a message
            // is present.
            if (!TextUtils.isEmpty(finalPayload.file) && finalPayload.isFileCaption) {
                WaamApplication.shouldSendFile = true
                WaamApplication.finalPayloadGlobal = finalPayload
                val whtsappIntent = Intent(this, SendFileWhatsApp::class.java)
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload)
                startService(whtsappIntent)
            } else {
                // Message only, with no file: SendMessageWhatapp with the message flag set.
                if (TextUtils.isEmpty(finalPayload.file) && !TextUtils.isEmpty(finalPayload.message)) {
                    WaamApplication.sendWhatsAppMessage = true
                    WaamApplication.finalPayloadGlobal = finalPayload
                    val whtsappIntent = Intent(this, SendMessageWhatapp::class.java)
                    whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload)
                    startService(whtsappIntent)
                } else {
                    // File and message with the caption flag off: both flags are set and
                    // SendMessageWhatapp is started.
                    if (!TextUtils.isEmpty(finalPayload.file) && !TextUtils.isEmpty(finalPayload.message)) {
                        WaamApplication.sendWhatsAppMessage = true
                        WaamApplication.shouldSendFile = true
                        WaamApplication.finalPayloadGlobal = finalPayload
                        val whtsappIntent = Intent(this, SendMessageWhatapp::class.java)
                        whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload)
                        startService(whtsappIntent)
                    } else {
                        // File only, with no message: SendFileWhatsApp. When both are empty
                        // nothing is started, though sendMessage already stops that case.
                        if (!TextUtils.isEmpty(finalPayload.file)) {
                            WaamApplication.shouldSendFile = true
                            WaamApplication.finalPayloadGlobal = finalPayload
                            val whtsappIntent = Intent(this, SendFileWhatsApp::class.java)
                            whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload)
                            startService(whtsappIntent)
                        }
                    }
                }
            }
        }
        // SMS carries only the text and is skipped when the message is empty, even if a file was
        // chosen.
        if (isSms) {
            if (finalPayload.message.isNotEmpty()) {
                println("sending sms ===")
                val number = finalPayload.number
                // The number must also pass the saved prefix filter before the SMS service starts.
                if (isAllowedNumber(number)) {
                    val smsIntent = Intent(applicationContext, SendMessageSMS::class.java)
                    smsIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload)
                    startService(smsIntent)
                }
            }
        }
    }

    /**
     * Filters SMS numbers by the saved comma-separated prefixes placed after the saved dial code.
     * An empty prefix setting allows every number.
     */
    private fun isAllowedNumber(number: String): Boolean {
        val prefixes = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES)
        if (prefixes == "") {
            return true
        }
        val codesToSend = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE)
        var correctPhoneNumber: String
        // An empty dial code is passed to formatNumber as an empty string instead of the saved
        // value.
        if (codesToSend.equals("", ignoreCase = true)) {
            correctPhoneNumber = GetSystemData.formatNumber(number, "")
        } else {
            correctPhoneNumber = GetSystemData.formatNumber(number, codesToSend)
        }

        // Ensures a leading + so the "+code+prefix" test below can match from the start of the
        // number.
        if (!correctPhoneNumber.contains("+")) {
            correctPhoneNumber = "+$correctPhoneNumber"
        }
        // dropLastWhile removes empty pieces left by a trailing comma, so "9,8," is read as "9"
        // and "8". With dial code "91", a formatted "+919812..." contains "+919" and returns true.
        for (s in prefixes.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            // This is a substring test, so the pattern can match anywhere in the formatted number,
            // not only at its start.
            if (correctPhoneNumber.contains("+$codesToSend$s")) {
                return true
            }
        }
        // No prefix matched, so the SMS is skipped.
        return false
    }

    /**
     * True for an optional leading + followed by one or more digits or hyphens. "98-76" matches,
     * while "98 76" and the empty string do not.
     */
    private fun isPhoneNumber(str: String) : Boolean {
        val pattern = """\+?[0-9-]+""".toRegex()
        return str.matches(pattern)
    }

    /**
     * The lint warning is suppressed because getColumnIndex can return -1, and NUMBER is requested
     * in the projection.
     */
    @SuppressLint("Range")
    private fun getPhoneNumberByContactName(contactName: String): String? {
        val projection = arrayOf(ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER)
        // Matches the exact display name and phone-number rows only, and only from raw contacts
        // whose account type is one of the three WhatsApp packages.
        val selection = "${ContactsContract.Contacts.DISPLAY_NAME} = ? AND " +
                "${ContactsContract.CommonDataKinds.Phone.MIMETYPE} = ? AND " +
                "(${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? OR ${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? OR ${ContactsContract.RawContacts.ACCOUNT_TYPE} = ?)"
        val selectionArgs = arrayOf(contactName, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "com.whatsapp", "com.whatsapp.w4b", "com.gbwhatsapp")
        val cursor: Cursor? = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)
        var phoneNumber: String? = null
        // Only the first row is read, so if several phone rows match, whichever one the provider
        // returns first is used.
        if (cursor != null && cursor.moveToFirst()) {
            phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
        }
        // The cursor is closed on every path; the method returns null when the query returns no
        // cursor or no row.
        cursor?.close()
        return phoneNumber
    }
}
