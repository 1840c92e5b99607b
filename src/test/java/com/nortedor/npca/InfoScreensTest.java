/*
 * Tests the drawer screens reached from MainActivity: each test launches a fresh MainActivity,
 * clicks one drawer entry, launches the activity that click started and checks what it shows or
 * does. setUp restarts the test server, grants READ_CONTACTS and puts a new user u1 with mobile
 * 9000000001 into the static AppConstants.currentUser, which the screens read and the
 * change-number test rewrites. The main field keeps the last MainActivity, so that test can check
 * the drawer's mobile label after saving.
 */
package com.nortedor.npca;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortedor.npca.activities.*;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's resource centre, tracking, attendance, about, contact and change-number screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A new object each time, because currentUser is static and the change-number test
        // overwrites its mobile number.
        AppConstants.currentUser = new UserInfo();
        AppConstants.currentUser.setUserId("u1");
        AppConstants.currentUser.setMobileNumber("9000000001");
    }

    /**
     * Each call launches another MainActivity, so after two calls main holds the second one; the
     * intent the click started is what launches the returned screen.
     */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) throws Exception {
        main = TestServer.launch(MainActivity.class, null);
        main.findViewById(item).performClick();
        return TestServer.launch(screen, TestServer.awaitStarted(main, screen));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void resourceCentreLoadsItsPage() throws Exception {
        WebView page = fromDrawer(R.id.tvResourceCenter, ResourceCenterActivity.class).findViewById(R.id.webView);
        assertEquals(AppConstants.resourceCenterUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void trackingAndAttendanceShowThreePicturesInTurnAndBackCloses() throws Exception {
        Object[][] screens = {{R.id.tvStudentTracking, StudentTrackingActivity.class, R.drawable.track1, R.drawable.track2, R.drawable.track3},
                {R.id.tvStudentAttendance, StudentAttendanceActivity.class, R.drawable.all_attendance, R.drawable.subject_attendance, R.drawable.month_attendance}};
        for (Object[] s : screens) {
            Activity screen = fromDrawer((Integer) s[0], (Class<? extends Activity>) s[1]);
            // Four checks over three pictures: i % 3 gives 0, 1, 2, 0, so the check for i = 3
            // expects s[2] again and proves Next wraps from the last picture to the first.
            for (int i = 0; i < 4; i++) {
                assertEquals(s[2 + i % 3], shadowOf(screen.findViewById(R.id.rlLayout).getBackground()).getCreatedFromResId());
                screen.findViewById(R.id.btnNext).performClick();
            }
            screen.findViewById(R.id.ivBack).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aboutAndContactShowTheirTexts() throws Exception {
        Activity about = fromDrawer(R.id.tvAboutUs, AboutUsActivity.class);
        Activity contact = fromDrawer(R.id.tvContactUs, ContactUsActivity.class);
        // Title and body are joined so one assertion checks both.
        assertEquals(about.getString(R.string.aboutUs) + about.getString(R.string.aboutUsText), text(about, R.id.toolbar_title) + text(about, R.id.tvInfoText));
        assertEquals(about.getString(R.string.contactUs) + about.getString(R.string.contactUsText), text(contact, R.id.toolbar_title) + text(contact, R.id.tvInfoText));
    }

    @Test
    public void newMobileNumberIsSavedEverywhereUnlessEmptyOrTaken() throws Exception {
        ChangeMobileNo screen = fromDrawer(R.id.tvChangeMobile, ChangeMobileNo.class);
        EditText number = screen.findViewById(R.id.edtMobileNo);
        // Prefilled from the mobile number setUp gave currentUser.
        assertEquals("9000000001", number.getText().toString());
        // A lone space must count as empty and set the field's error.
        number.setText(" ");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.enterMobileNumber), String.valueOf(number.getError()));
        number.setText("9000000003");
        screen.findViewById(R.id.btnSave).performClick();
        // 9000000003 is the number SignInTest signs in with as a different user, so the server
        // refuses it here.
        assertEquals("Mobile number in use", TestServer.awaitDialogText());
        number.setText("9000000099");
        screen.findViewById(R.id.btnSave).performClick();
        TestServer.await(screen::isFinishing);
        // The new number must reach the app's saved setting, the static current user and the
        // drawer label in the MainActivity that opened this screen.
        assertEquals("9000000099 9000000099 9000000099", ((AppController) screen.getApplication()).getMobileNo() + " "
                + AppConstants.currentUser.getMobileNumber() + " " + text(main, R.id.tvMobileNumber));
        // A separate sign-in request with the new number must return user u1, showing the server
        // itself stored the change.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(AppConstants.signInUrl)
                .header("mobileno", "9000000099").header("token", "t").build()).execute().body().string();
        assertEquals("u1", new JsonParser().parseUserInfo(answer).getUserId());
    }
}
