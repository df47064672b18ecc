/*
 * Shows the EULA as HTML with clickable links and records the user's choice. Agreeing stores the
 * acceptance flag that SplashActivity checks, then routes by login state. Disagreeing only closes
 * the screen, so the terms show again on the next launch.
 */
package com.dalvavan.mobile.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.utility.SharedData;

public class TermsActivity extends AppCompatActivity {
    SharedData sharedData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        getSupportActionBar().setTitle(R.string.eula_title);

        sharedData = new SharedData(this);

        // Text direction comes from a boolean resource instead of the device's layout direction.
        boolean isRightToLeft = getResources().getBoolean(R.bool.is_eula_right_to_left);
        TextView tvEula = findViewById(R.id.eula);
        tvEula.setTextDirection(isRightToLeft? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // FROM_HTML_MODE_COMPACT needs API 24; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvEula.setText(Html.fromHtml(getString(R.string.eula), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvEula.setText(Html.fromHtml(getString(R.string.eula)));
        }
        // Without a movement method, links in the HTML would not respond to taps.
        tvEula.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void agree(View view) {
        // Stored before navigating so that SplashActivity skips this screen from now on.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_EULA_ACCEPTED, true);

        if (sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN)) {
            startActivity(new Intent(TermsActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(TermsActivity.this, AuthActivity.class));
        }

        finish();
    }

    public void disagree(View view) {
        finish();
    }
}
