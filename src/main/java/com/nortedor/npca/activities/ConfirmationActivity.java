package com.nortedor.npca.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.nortedor.npca.R;

/**
 * Opened when the OTP screen is closed: goes back to it with the same number, OTP and token, or
 * to the login screen for another number.
 */
public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        ((TextView) findViewById(R.id.tvConfirmation)).setText(
                getString(R.string.verificationPending) + " " + getIntent().getStringExtra("mobileNo"));
        findViewById(R.id.btnContinue).setOnClickListener(this);
        findViewById(R.id.btnChangeNumber).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.btnContinue) {
            intent = new Intent(this, MobileVerification.class);
            intent.putExtras(getIntent());
        } else {
            intent = new Intent(this, Login.class);
        }
        startActivity(intent);
        finish();
    }
}
