package com.dalvavan.mobile.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.utility.SharedData;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Licence sign-in. The serial is checked by the licence server as HomeActivity.GetServerData
 * checks it; only a matching answer signs the user in and opens the onboarding.
 */
public class AuthActivity extends AppCompatActivity {
    SharedData sharedData;
    EditText serialNumber;
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        sharedData = new SharedData(this);
        serialNumber = findViewById(R.id.serialNumber);
    }

    public void signIn(View view) {
        String serial = serialNumber.getText().toString().trim();
        if (serial.isEmpty()) {
            Toast.makeText(this, R.string.serial_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new CheckSerial().execute(serial, getMacAddress(), imei == null ? "" : imei);
    }

    private String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (networkInterface.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : mac) {
                        builder.append(String.format("%02X:", b));
                    }
                    return builder.substring(0, builder.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Posts serial, MAC and IMEI; the answer's "t" must equal the product_code resource.
     */
    class CheckSerial extends AsyncTask<String, Void, String> {
        String[] sent;

        @Override
        protected String doInBackground(String... param) {
            sent = param;
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("a", "Check")
                    .addFormDataPart("l", param[0])
                    .addFormDataPart("m", param[1])
                    .addFormDataPart("p", param[2])
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.service.example/api.php")
                    .post(requestBody)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) return null;
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s != null && getString(R.string.product_code).equals(new JSONObject(s).getString("t"))) {
                    sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIAL_NO, sent[0]);
                    sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS, sent[1]);
                    sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_IMEI, sent[2]);
                    sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
                    startActivity(new Intent(AuthActivity.this, PermissionActivity.class));
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(AuthActivity.this, R.string.incorrent_serial, Toast.LENGTH_SHORT).show();
        }
    }
}
