/*
 * Shows a draggable overlay bubble that expands into a list of saved quick messages and sends the
 * chosen one to a stored phone number. onCreate loads the messages from JSON in SharedData, puts a
 * launch entry first, adds the bubble to the WindowManager and wires the close, collapse, list and
 * touch handlers. Picking the launch entry opens a chat through openWhatsApp. Picking a message
 * goes sendMessages, then sendWhatsAppMessage, which starts the file or text service and, if
 * enabled, the SMS service with one shared FinalPayload. The static isRunning flag follows the
 * service's life, and onDestroy removes the bubble.
 */
package com.dalvavan.mobile.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.adapters.FloatingListAdapter;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.model.InstantMessageModel;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FloatingPageInstantMessage extends Service {

    private View mFloatingWidget;
    private WindowManager mWindowManager;
    /**
     * Static so that other code can ask whether the bubble is showing; onCreate sets it true, and
     * both the close button and onDestroy set it false.
     */
    public static boolean isRunning = false;
    private FloatingListAdapter adapter;
    SharedData sharedData;
    /**
     * After onCreate, index 0 always holds the launch entry, and positions match the adapter's
     * rows because the same list is passed to the adapter.
     */
    ArrayList<InstantMessageModel> dataModels = new ArrayList<>();
    Gson data;
    private static final String WHATSAPP = "com.whatsapp";
    private static final String GBWHATSAPP = "com.gbwhatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";

    public FloatingPageInstantMessage() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Inflated with no parent because the view is attached straight to the window manager, not
        // to a layout.
        mFloatingWidget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        data = new Gson();
        dataModels = new ArrayList<>();
        sharedData = new SharedData(FloatingPageInstantMessage.this);
        String savedMessages = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES);
        System.out.println("savedMessages = "+savedMessages);
        boolean isRightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        int windowType;
        // From API 26 an overlay must use TYPE_APPLICATION_OVERLAY; older versions take
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, so the bubble does not
        // block typing there.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Gravity sets the edge that params.x is measured from, which the drag code below depends
        // on.
        if (isRightToLeft) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }


        params.x = 0;
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Needs the draw-over-other-apps permission; from here on the bubble stays on screen until
        // onDestroy removes it.
        mWindowManager.addView(mFloatingWidget, params);

        final View collapsedView = mFloatingWidget.findViewById(R.id.collapse_view);
        final View expandedView = mFloatingWidget.findViewById(R.id.expanded_container);

        ImageView closeButtonCollapsed = mFloatingWidget.findViewById(R.id.close_btn);
        // Stopping the service leads to onDestroy, which takes the bubble off the screen.
        closeButtonCollapsed.setOnClickListener(view -> {
            isRunning = false;
            stopForeground(true);
            stopSelf();
        });

        ImageView detailLogo = mFloatingWidget.findViewById(R.id.detailLogo);
        detailLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
            }
        });


        // If savedMessages is null or malformed, fromJson returns null or throws, and either way
        // the catch rebuilds a list holding only the launch entry.
        try {
            Type type = new TypeToken<ArrayList<InstantMessageModel>>() {
            }.getType();
            dataModels = data.fromJson(savedMessages, type);
            dataModels.add(0, new InstantMessageModel(getResources().getString(R.string.launch_wa), ""));
        } catch (Exception e) {
            e.printStackTrace();
            dataModels = new ArrayList<>();
            dataModels.add(new InstantMessageModel(getResources().getString(R.string.launch_wa), ""));

        }

        Log.d("TAG", "onCreate: " + dataModels.size() + "  " + dataModels.toString());

        adapter = new FloatingListAdapter(dataModels, getApplicationContext());
        ListView listViewFloating = mFloatingWidget.findViewById(R.id.floatingMessageList);
        listViewFloating.setAdapter(adapter);

        listViewFloating.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position indexes dataModels directly, which is valid only because
                // the adapter shows this exact list.
                InstantMessageModel dataModel = dataModels.get(position);

                // The launch entry is found by its title text, so a saved message with the same
                // title would also open the chat instead of sending.
                if (dataModel.getmTitle().equals(getResources().getString(R.string.launch_wa))) {
                    openWhatsApp();
                    collapsedView.setVisibility(View.VISIBLE);
                    expandedView.setVisibility(View.GONE);

                } else {
                    collapsedView.setVisibility(View.VISIBLE);
                    expandedView.setVisibility(View.GONE);
                    sendMessages(dataModel);
                }
            }
        });

        // DOWN records the start position, MOVE drags the window, and UP on a small movement
        // counts as a tap that expands the list.
        mFloatingWidget.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);

                        // A movement under 10 px either way on both axes counts as a tap rather
                        // than a drag; for example Xdiff -4 and Ydiff 3 expands the list.
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            // A tap expands only from the collapsed state; collapsing again goes
                            // through the logo or a list pick.
                            if (isViewCollapsed()) {
                                collapsedView.setVisibility(View.GONE);
                                expandedView.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Anchored to the right edge, x grows leftwards, against the finger.
                        params.x = initialX + (isRightToLeft ? -1 : 1) * (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        mWindowManager.updateViewLayout(mFloatingWidget, params);
                        return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void openWhatsApp() {
        // Formats the stored number with the saved dial code when there is one, makes sure it
        // carries a "+", and opens a click-to-chat link with empty text in the selected app
        // package.
        String toPhoneNumber = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER);
        System.out.println("phoneNumber  = " + toPhoneNumber);
        String fmtToNumber = "";

        if(sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE).equalsIgnoreCase("")){
            fmtToNumber = GetSystemData.formatNumber(toPhoneNumber, "");
        }else{
            fmtToNumber = GetSystemData.formatNumber(toPhoneNumber, sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        }
        System.out.println("correctPhoneNumber1  = " + fmtToNumber);

        // Adds a "+" only if none appears anywhere in the formatted number.
        if(!fmtToNumber.contains("+")){
            fmtToNumber = "+"+fmtToNumber;
        }
        System.out.println("correctPhoneNumber 2 = " + fmtToNumber);

        //using the URLEncoder to set encoding format
        try{
            String Url="https://api.whatsapp.com/send?phone="+fmtToNumber+"&text="+URLEncoder.encode("", "UTF-8");
            System.out.println("whatsapp url = "+Url);
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(Url));

            // The WhatsApp setting wins over the GB setting, and when neither is set the business
            // package is used.
            if(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE)){
                i.setPackage(WHATSAPP);
            }else if(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE)){
                i.setPackage(GBWHATSAPP);
            }else{
                i.setPackage(WHATSAPP_BUSINESS);
            }

            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, not from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
            System.out.println("whats app message sent");
        }
        catch(Exception e){
            System.out.println("whats app error=");
            e.printStackTrace();
        }
    }

    private boolean isViewCollapsed() {
        // A missing widget counts as collapsed.
        return mFloatingWidget == null || mFloatingWidget.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Removes the bubble from the window only if it was inflated, so a service that never
        // finished onCreate does not fail here.
        if (mFloatingWidget != null) mWindowManager.removeView(mFloatingWidget);

    }

    private void sendMessages(InstantMessageModel model){
        boolean is_wamm_card_pro = false;
        String digitalCardUrl = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_DIGITAL_CARD_URL);
        // True unless the pro flag is set and the digital card URL is empty.
        boolean isGlobalyEnabled = !is_wamm_card_pro || (is_wamm_card_pro && digitalCardUrl.equals("") == false);

        boolean isDigitalCard = is_wamm_card_pro && (digitalCardUrl.equals("") == false);

        String message = model.getmDesc();
        if (isGlobalyEnabled) {
            String toPhoneNumber = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER);
            String text = message;

            // The card URL goes on a new line and is added only when there is message text to
            // attach it to.
            if (!TextUtils.isEmpty(text) && isDigitalCard) {
                text += "\n" + digitalCardUrl;
            }

            // The payload carries the number, the text, the file path and whether the text is to
            // be the file's caption.
            FinalPayload finalPayload = new FinalPayload();

            finalPayload.number = toPhoneNumber;
            finalPayload.message = text;
            finalPayload.file = model.getFile();
            finalPayload.isFileCaption = model.isCaption();

            sendWhatsAppMessage(finalPayload);
        }
    }

    private void sendWhatsAppMessage(FinalPayload contactToSend) {
        System.out.println("sending whatsapp ===");
        // Sets application-wide flags and finalPayloadGlobal before each service is started, so
        // they are in place when the service runs.
        WaamApplication.isInstantMessage = true;
        // Order matters. A file with the caption flag goes to the file service. Text with no file
        // goes to the text service. A file and text without the caption flag go to the text
        // service with both flags set. Only the last branch, a file with empty text, goes straight
        // to the file service.
        if(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES)){
            if (!TextUtils.isEmpty(contactToSend.file) && contactToSend.isFileCaption) { // Send text and File
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = contactToSend;
                Intent whtsappIntent = new Intent(this,  SendFileWhatsApp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND,contactToSend);
                startService(whtsappIntent);
            } else if (TextUtils.isEmpty(contactToSend.file) && !TextUtils.isEmpty(contactToSend.message)) { // just Send text
                WaamApplication.sendWhatsAppMessage = true;
                WaamApplication.finalPayloadGlobal = contactToSend;
                Intent whtsappIntent = new Intent(this,  SendMessageWhatapp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND,contactToSend);
                startService(whtsappIntent);
            } else if (!TextUtils.isEmpty(contactToSend.file) && !TextUtils.isEmpty(contactToSend.message)) { // send text and file both but file is not caption
                WaamApplication.sendWhatsAppMessage = true;
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = contactToSend;
                Intent whtsappIntent = new Intent(this,  SendMessageWhatapp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND,contactToSend);
                startService(whtsappIntent);
            } else if (!TextUtils.isEmpty(contactToSend.file)) { //just Send file
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = contactToSend;
                Intent whtsappIntent = new Intent(this,  SendFileWhatsApp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND,contactToSend);
                startService(whtsappIntent);
            }
        }
        System.out.println("sending sms ===");
        // SMS is sent whether or not the chat-app setting is on, provided SMS is enabled and the
        // number passes the prefix check.
        if(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES) && isAllowedNumber(contactToSend.number)){
            Intent sendMessageSMS = new Intent(getApplicationContext(), SendMessageSMS.class);
            sendMessageSMS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendMessageSMS.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, contactToSend);
            startService(sendMessageSMS);
        }
    }

    /**
     * An empty prefix list allows every number. Otherwise the number is formatted and given a "+",
     * then matched against each comma-separated prefix. For example, dial code "44" and prefixes
     * "7,8" accept any number that contains "+447" or "+448".
     */
    private boolean isAllowedNumber(String toPhoneNumber){
        String mobile_prefixes = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES);
        if(mobile_prefixes.equals("")){
            return true;
        }else{
            String ccode = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE);
            String fmtToNumber = "";
            if(ccode.equalsIgnoreCase("")){
                fmtToNumber = GetSystemData.formatNumber(toPhoneNumber, "");
            }else{
                fmtToNumber = GetSystemData.formatNumber(toPhoneNumber, ccode);
            }
            if(!fmtToNumber.contains("+")){
                fmtToNumber = "+"+fmtToNumber;
            }

            for(String mobilePart : mobile_prefixes.split(",")){
                // The check uses contains, not startsWith, so the dial code and prefix may appear
                // anywhere in the formatted number.
                if(fmtToNumber.contains("+"+ccode+mobilePart)){
                    return true;
                }
            }
            return false;
        }
    }
}
