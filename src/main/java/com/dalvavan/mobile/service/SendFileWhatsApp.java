/*
 * Runs as an IntentService that takes a FinalPayload from the intent and shares its file to the
 * selected chat app with ACTION_SEND. The intent is built from a FileProvider URI, a MIME type
 * worked out from the file extension, an optional caption and a "jid" extra built from the
 * formatted number. Requests are handled one at a time on a worker thread.
 */
package com.dalvavan.mobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;

import java.io.File;

public class SendFileWhatsApp extends IntentService {
    private static final String TAG = "SendFileWhatsApp";
    FinalPayload finalPayload;
    SharedData sharedData;
    private static final String WHATSAPP = "com.whatsapp";
    private static final String GBWHATSAPP = "com.gbwhatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";

    public SendFileWhatsApp() {
        super("SendFileWhatsApp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedData = new SharedData(SendFileWhatsApp.this);
        if (intent != null) {

            finalPayload = (FinalPayload) intent.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
            if (finalPayload != null) {
                // A payload with no file path is ignored.
                if (finalPayload.file != null) {
                    System.out.println(finalPayload.file);
                    // finalPayloadGlobal now points at this same object, so later writes through
                    // either reference change both.
                    WaamApplication.finalPayloadGlobal = finalPayload;
                    sendFile(finalPayload);
                }

            }

        }
    }

    private void sendFile(FinalPayload finalPayload) {

        // getUriForFile throws if the file lies outside the paths configured for this provider
        // authority.
        Uri uri = FileProvider.getUriForFile(SendFileWhatsApp.this, "com.dalvavan.mobile.provider", new File(finalPayload.file));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(finalPayload.file));

        Intent intent;
        // Images and videos get a wildcard type of their kind; any other type falls through to the
        // extension checks below.
        if (mimeType != null && mimeType.contains("image")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
        } else if (mimeType != null && mimeType.contains("video")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");

            if (uri.getPath().contains(".doc") || uri.getPath().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (uri.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (uri.getPath().contains(".ppt") || uri.getPath().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (uri.getPath().contains(".xls") || uri.getPath().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (uri.getPath().contains(".zip") || uri.getPath().contains(".rar")) {
                // Archive file
                intent.setDataAndType(uri, uri.getPath().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (uri.getPath().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (uri.getPath().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (uri.getPath().contains(".apk")) {
                // apk file
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else if (uri.getPath().contains(".vcf")) {
                // vCard file
                intent.setDataAndType(uri, "text/x-vcard");
            } else if (uri.getPath().contains(".mp3")) {
                // mp3 file
                intent.setDataAndType(uri, "audio/*");
            } else if (uri.getPath().contains(".mp4")
                    || uri.getPath().contains(".3gp")
                    || uri.getPath().contains(".mkv")
                    || uri.getPath().contains(".avi")
                    || uri.getPath().contains(".flv")
            ) {
                // Video file
                intent.setDataAndType(uri, "video/*");
            } else {
                // Unknown extensions keep the generic type so that the target app still accepts
                // the share.
                intent.setDataAndType(uri, "*/*");
            }
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // With the caption flag set, text before the first "===" becomes the caption. For example,
        // "Hi===See link" gives "Hi" as the caption and "See link" as messageRemained, while text
        // with no "===" leaves messageRemained null.
        if (finalPayload.isFileCaption) { // Send text and File

            String msgs[] = finalPayload.message.split("===", 2);

            finalPayload.message = msgs[0].trim();
            WaamApplication.finalPayloadGlobal.message = msgs[0];
            finalPayload.messageRemained = msgs.length > 1 ? msgs[1] : null;
            WaamApplication.finalPayloadGlobal.messageRemained = msgs.length > 1 ? msgs[1] : null;

            intent.putExtra(Intent.EXTRA_TEXT, finalPayload.message);
        }


        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE)) {
            intent.setPackage(WHATSAPP);
        } else if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE)) {
            intent.setPackage(GBWHATSAPP);
        } else {
            intent.setPackage(WHATSAPP_BUSINESS);
        }

        String fmtToNumber = "";

        if (sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE).equalsIgnoreCase("")) {
            fmtToNumber = GetSystemData.formatNumber(finalPayload.number, "");
        } else {
            fmtToNumber = GetSystemData.formatNumber(finalPayload.number, sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        }

        // the jid expects the number without the "+" prefix
        if (fmtToNumber.contains("+")) {
            fmtToNumber = fmtToNumber.replace("+", "");
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("jid", PhoneNumberUtils.stripSeparators(fmtToNumber) + "@s.whatsapp.net");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }
}
