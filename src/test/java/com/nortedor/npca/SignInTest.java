/*
 * Tests sign-in from Login through MobileVerification and its close confirmation. login launches
 * Login, types a number and taps Next; verification launches the MobileVerification that Login
 * started, passing on the started intent with its mobileNo, otp and FCMToken extras. setUp
 * restarts the test server and clears the static current user, which a successful sign-in must
 * fill.
 */
package com.nortedor.npca;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nortedor.npca.activities.ConfirmationActivity;
import com.nortedor.npca.activities.Login;
import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.activities.MobileVerification;
import com.nortedor.npca.broadcast_receiver.SMSBroadcastReceiver;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application, cast to the app's own class to read its sign-in state.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        AppConstants.currentUser = null;
    }

    private Login login(String mobile) {
        Login login = TestServer.launch(Login.class, null);
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText(mobile);
        login.findViewById(R.id.btnNext).performClick();
        return login;
    }

    private MobileVerification verification(String mobile) throws Exception {
        return TestServer.launch(MobileVerification.class, TestServer.awaitStarted(login(mobile), MobileVerification.class));
    }

    @Test
    public void loginRefusesEmptyAndUnknownNumbers() throws Exception {
        // A lone space is refused like an empty number.
        login(" ");
        assertEquals(app.getString(R.string.enterMobileNumber), TestServer.awaitDialogText());
        login("9999999999");
        assertEquals("Mobile number not registered", TestServer.awaitDialogText());
    }

    @Test
    public void otpFromSmsSignsInAndOpensFeed() throws Exception {
        Intent otp = TestServer.awaitStarted(login("9000000003"), MobileVerification.class);
        assertEquals("9000000003", otp.getStringExtra("mobileNo"));
        // Login passes the app's auth token on as the FCMToken extra.
        assertEquals(app.getAuthToken(), otp.getStringExtra("FCMToken"));
        MobileVerification screen = TestServer.launch(MobileVerification.class, otp);
        ((EditText) screen.findViewById(R.id.edtOtpText)).setText("0" + otp.getStringExtra("otp"));
        screen.findViewById(R.id.llDone).performClick();
        assertEquals("Please enter valid OTP", TestServer.awaitDialogText());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{pdu("Your OTP is " + otp.getStringExtra("otp"))});
        // The manifest must route this broadcast to SMSBroadcastReceiver first.
        assertEquals(SMSBroadcastReceiver.class, shadowOf(app).getReceiversForIntent(sms).get(0).getClass());
        app.sendBroadcast(sms);
        // Runs the receiver's work on the main looper so it can fill the OTP field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp.getStringExtra("otp"), ((EditText) screen.findViewById(R.id.edtOtpText)).getText().toString());
        screen.findViewById(R.id.llDone).performClick();
        // The correct code opens the feed, saves the signed-in number and fills the current user's
        // name from the server.
        TestServer.awaitStarted(screen, MainActivity.class);
        assertTrue(app.isSignedIn());
        assertEquals("9000000003", app.getMobileNo());
        assertEquals("Meera Member", AppConstants.currentUser.getName());
    }

    /**
     * Builds one SMS PDU: a fixed run of header bytes, then a byte giving the body's length, then
     * the body in UTF-16 big-endian. write(int) keeps only the low eight bits, so that length byte
     * is right only up to 255 bytes; "Your OTP is " alone takes 24.
     */
    private static byte[] pdu(String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        for (int b : new int[]{0, 4, 4, 0x81, 0x21, 0x43, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, text.length}) pdu.write(b);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void resendWorksThreeTimesThenPointsToAdmin() throws Exception {
        MobileVerification screen = verification("9000000004");
        View resend = screen.findViewById(R.id.ivResendOtp);
        // Each of three resends shows a sending dialog and keeps the icon unclickable while it
        // shows; the loop waits for it to close before the next tap.
        for (int i = 0; i < 3; i++) {
            resend.performClick();
            Dialog sending = ShadowDialog.getLatestDialog();
            assertTrue(sending.isShowing());
            assertFalse(resend.isClickable());
            TestServer.await(() -> !sending.isShowing());
        }
        // A fourth tap gets the admin message instead.
        resend.performClick();
        assertEquals("Contact your admin for mobile number verification", TestServer.awaitDialogText());
    }

    @Test
    public void closeLeadsToConfirmationWhichReopensOtpOrLogin() throws Exception {
        MobileVerification screen = verification("9000000002");
        screen.findViewById(R.id.ivClose).performClick();
        Intent confirm = TestServer.awaitStarted(screen, ConfirmationActivity.class);
        // The same confirm intent is launched twice, giving a fresh confirmation screen for each
        // button.
        ConfirmationActivity confirmation = TestServer.launch(ConfirmationActivity.class, confirm);
        confirmation.findViewById(R.id.btnContinue).performClick();
        Intent again = TestServer.awaitStarted(confirmation, MobileVerification.class);
        // Continue must hand back the original screen's three extras unchanged.
        for (String key : new String[]{"mobileNo", "otp", "FCMToken"}) {
            assertEquals(screen.getIntent().getStringExtra(key), again.getStringExtra(key));
        }
        confirmation = TestServer.launch(ConfirmationActivity.class, confirm);
        confirmation.findViewById(R.id.btnChangeNumber).performClick();
        TestServer.awaitStarted(confirmation, Login.class);
    }
}
