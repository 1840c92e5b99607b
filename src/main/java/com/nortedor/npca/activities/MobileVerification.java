/*
 * Checks a one-time code sent by SMS to the mobile number from the Intent, then signs the user in.
 * The expected code comes from the "otp" extra and is replaced by the server's reply after each
 * resend; the entered code is compared locally, and only a match starts the sign-in request. A
 * 60-second window tracked by expiryTime keeps the resend button disabled until it runs out, and
 * both a CountDownTimer and a self-posting Runnable redraw that window. At most three resends are
 * allowed, and SMSBroadcastReceiver can fill the code field through onSmsReceived.
 */
package com.nortedor.npca.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.broadcast_receiver.SMSBroadcastReceiver;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.SmsReceivedListener;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.KeyboardHider;
import com.nortedor.npca.utilities.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, SmsReceivedListener {

    protected TextView confirmText;
    protected TextView phoneText;
    protected EditText otpInput;
    protected TextView timerText;
    protected ImageView resendButton;

    /**
     * otp is the code the entered value must match; mobileNo and fcmToken go with the sign-in
     * request and are passed back when the user closes this screen.
     */
    String mobileNo, otp, fcmToken;
    long expiryTime;
    /**
     * Resending is allowed while the count is at most 3, so taps at counts 1, 2 and 3 resend; the
     * fourth tap finds 4 and shows the contact-admin alert.
     */
    int resendCount = 1;

    private OtpCountdownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification1);

        // Registers this activity with the SMS receiver so incoming messages reach onSmsReceived.
        SMSBroadcastReceiver.setListener(this);
        initViews();

        Intent intent = getIntent();
        if (intent.hasExtra("mobileNo"))
            mobileNo = intent.getStringExtra("mobileNo");

        if (intent.hasExtra("otp"))
            otp = intent.getStringExtra("otp");

        if (intent.hasExtra("FCMToken"))
            fcmToken = intent.getStringExtra("FCMToken");

        confirmText.setText(getResources().getString(R.string.waitingOtpText) + mobileNo);

        // The Handler must exist before startCountdown because tickRunnable posts through it;
        // expiryTime set 60000 ms ahead makes the first resend wait one minute.
        handler = new Handler();
        expiryTime = System.currentTimeMillis() + 60000;
        startCountdown();
    }

    private boolean isValidOtp(String enteredOtp) {

        // A null otp never matches, so no sign-in is tried before a code is known; the comparison
        // is exact, so extra spaces fail it.
        return otp != null && enteredOtp.equals(otp);
    }

    /**
     * Asks the server for a new SMS code with a GET carrying the number and app name as headers;
     * the reply arrives under "sentSMS", whose "otp" field replaces the expected code.
     */
    private void sendOtp() {

        if (new NetworkChecker(this).isConnected()) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this);
            else loadingDialog.reset();

            loadingDialog.setCancelable(false);
            loadingDialog.show();

            Request request = new Request.Builder()
                    .url(AppConstants.sendOtpUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .header("mobileno", mobileNo)
                    .header("appname", getResources().getString(R.string.app_name))
                    .get()
                    .build();
            new ApiRequest().execute(request, this, "sentSMS");
        } else {
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", message);
            dialog.show();
        }
    }

    private void initViews() {
        confirmText = findViewById(R.id.tvConfirmText);
        phoneText = findViewById(R.id.tvPhoneNo);
        otpInput = findViewById(R.id.edtOtpText);
        timerText = findViewById(R.id.tvTimeCount);
        findViewById(R.id.ivClose).setOnClickListener(this);
        resendButton = findViewById(R.id.ivResendOtp);
        resendButton.setOnClickListener(this);
        findViewById(R.id.llDone).setOnClickListener(this);

        KeyboardHider hider = new KeyboardHider();
        hider.hideKeyboardOnTouch(findViewById(R.id.sv_parent), this);

    }

    private void hideKeyboard() {
        if (otpInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onSmsReceived(String messageBody) {
        // Fills the input when the SMS text contains the expected code anywhere; it does not
        // submit, so the Done tap still runs the check.
        if (messageBody.contains(otp)) {
            otpInput.setText(otp);
        }
    }

    @Override
    public void onResponse(final String responseString, String callBackKey) {

        // The loading dialog is dismissed first for every outcome, including the 404 and
        // parse-error paths.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) loadingDialog.dismissLoading();
            }
        });


        if (responseString.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorTitle = getResources().getString(R.string.title404);
                    String errorMessage = getResources().getString(R.string.error_message404);
                    AlertMessageDialog alertMessageDialog = new AlertMessageDialog(MobileVerification.this, errorTitle, errorMessage);
                    alertMessageDialog.show();
                }
            });
        } else {

            try {
                JSONObject response = new JSONObject(responseString);
                int statusCode = response.getInt("statusCode");
                final String message = response.getString("message");

                // statusCode 0 is success: "signIn" moves on to MainActivity, while "sentSMS" only
                // replaces otp with the server's new code, so codes sent before the resend no
                // longer match.
                if (statusCode == 0) {
                    if (callBackKey.equals("signIn")) {
                        JsonParser parser = new JsonParser();
                        // Application state records the signed-in flag and mobile number before
                        // switching screens; AppConstants.currentUser is set on the main thread
                        // just before MainActivity starts.
                        final UserInfo userInfo = parser.parseUserInfo(responseString);
                        ((AppController) getApplicationContext()).setSignedIn(true);
                        ((AppController) getApplicationContext()).setMobileNo(mobileNo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                AppConstants.currentUser = userInfo;
                                startActivity(mainIntent);
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }
                        });
                    } else if (callBackKey.equals("sentSMS"))
                        otp = response.getString("otp");

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertMessageDialog(MobileVerification.this, "Alert!", message).show();
                        }
                    });
                }
            } catch (JSONException e) {
                // Parse errors are only printed; the loading dialog is already gone, so nothing is
                // shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(final String errorMessage, String callBackKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) loadingDialog.dismissLoading();
                // Network errors appear as a long toast rather than a dialog.
                Toast.makeText(MobileVerification.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Close returns to ConfirmationActivity with this screen's otp, mobileNo and
                // FCMToken, including an otp updated by a resend.
                Intent confirmation = new Intent(this, ConfirmationActivity.class);
                confirmation.putExtra("otp", otp);
                confirmation.putExtra("mobileNo", mobileNo);
                confirmation.putExtra("FCMToken", fcmToken);
                startActivity(confirmation);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.llDone:
                // An empty entry is rejected before the comparison; empty and mismatched codes
                // show the same alert.
                if (otpInput.getText().length() > 0 && isValidOtp(otpInput.getText().toString())) {
                    hideKeyboard();
                    verifySignIn();
                } else {
                    AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", "Please enter valid OTP");
                    dialog.show();
                }
                break;

            case R.id.ivResendOtp:
                // The counter rises, a new 60-second expiry is set, the button is disabled at once
                // and the countdown restarts even when sendOtp only shows the no-internet alert.
                if (resendCount <= 3) {
                    sendOtp();
                    resendCount++;
                    hideKeyboard();
                    expiryTime = System.currentTimeMillis() + 60000;
                    resendButton.setClickable(false);
                    startCountdown();
                } else {
                    AlertMessageDialog dialog = new AlertMessageDialog(this, "Sorry!",
                            "Contact your admin for mobile number verification");
                    dialog.show();
                }
                break;
        }
    }

    private void startCountdown() {
        countDownTimer = new OtpCountdownTimer(60000, 1000);
        countDownTimer.start();
        tickRunnable.run();
    }

    /**
     * Redraws the countdown and reposts itself every second until stopCountdown removes its
     * pending posts; an exception from updateCountdown is printed and the next tick is still
     * scheduled.
     */
    Runnable tickRunnable = new Runnable() {
        public void run() {
            try {
                updateCountdown();

            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(tickRunnable, 1000);
        }
    };

    private void updateCountdown() {
        long diffMillis = expiryTime - System.currentTimeMillis();

        // The cast happens before the division. For example, 45300 ms left gives 45, shown as
        // "Resend OTP after 45", and 7800 ms gives 7, padded to "07". Once under 1000 ms remain,
        // seconds is 0 or less, so the text hides and resend is enabled.
        int seconds = (int) diffMillis / 1000;

        // resend stays disabled while seconds remain
        if (seconds > 0) {
            String timeCount = "" + (seconds <= 9 ? "0" + seconds : seconds);
            timerText.setText("Resend OTP after " + timeCount);
            timerText.setVisibility(View.VISIBLE);
            resendButton.setClickable(false);
        } else {
            timerText.setText("0 Resend OTP");
            timerText.setVisibility(View.GONE);
            resendButton.setClickable(true);
        }
    }

    /**
     * A CountDownTimer that runs for 60000 ms and redraws the countdown on each one-second tick;
     * onFinish stops both this timer and the Runnable loop.
     */
    public class OtpCountdownTimer extends CountDownTimer {

        private OtpCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown();
        }

        @Override
        public void onFinish() {
            try {
                countDownTimer.cancel();
                stopCountdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and clears the timer, then removes every pending tickRunnable post so the redraw
     * loop stops.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        handler.removeCallbacks(tickRunnable);

    }

    private void verifySignIn() {
        if (new NetworkChecker(this).isConnected()) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this);
            else loadingDialog.reset();

            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // Sign-in goes through ApiRequest.sendSignInRequest with the mobile number and FCM
            // token, and its result arrives under "signIn".
            new ApiRequest().sendSignInRequest(AppConstants.signInUrl, mobileNo, fcmToken, this, "signIn");

        } else {
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", message);
            dialog.show();
        }
    }
}
