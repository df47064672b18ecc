/*
 * Shows the splash layout for two seconds and then routes once. It goes to TermsActivity when the
 * EULA text is non-empty and not yet accepted; otherwise it goes to HomeActivity or AuthActivity
 * according to the stored login flag.
 */
package com.dalvavan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.utility.SharedData;

public class SplashActivity extends AppCompatActivity {
    SharedData sharedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedData = new SharedData(this);
        // The no-argument Handler binds to the main thread's looper here, so the routing runs on
        // the UI thread 2000 ms later. An empty EULA string skips the terms screen entirely.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Create an intent that will start the main activity. */
                if (!getResources().getString(R.string.eula).equals("") && !sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_EULA_ACCEPTED)) {
                    startActivity(new Intent(SplashActivity.this, TermsActivity.class));
                } else {
                    // This is the same login rule that TermsActivity.agree applies after
                    // acceptance.
                    if (sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN)) {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, AuthActivity.class));
                    }
                }

                /* Destroy splash activity, so that it will not show again. */
                finish();
            }

        }, 2000);
    }
}
