package com.meltanix.mobile.ui.screens.signin_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltanix.mobile.R;

/**
 * Explains, from the player's temp-pass controls, why a TV provider sign-in is needed. "Sign in"
 * ends it with RESULT_OK, on which the player opens the sign-in screen; closing it cancels.
 */
public class SignInInfoActivity extends AppCompatActivity {

    /**
     * Start it for a result. Only the sign-in button sets RESULT_OK. The close icon, back and any
     * other way out leave the default RESULT_CANCELED.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, SignInInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_info);
        findViewById(R.id.btn_sign_in).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        findViewById(R.id.img_close).setOnClickListener(v -> finish());
    }
}
