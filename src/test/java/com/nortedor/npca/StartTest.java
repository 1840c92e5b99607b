/*
 * Tests what SplashActivity opens on start. setUp restarts the test server, clears the static
 * current user and grants three permissions; startSaved stores a number and the signed-in flag in
 * the app, launches the splash and returns the intent it used to start MainActivity. The error
 * test makes the start fail three ways in turn: an unknown number, a server answering 404, and no
 * network.
 */
package com.nortedor.npca;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.nortedor.npca.activities.Login;
import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.activities.SplashActivity;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        AppConstants.currentUser = null;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void withoutSavedUserOpensLogin() throws Exception {
        SplashActivity splash = TestServer.launch(SplashActivity.class, null);
        // Moves the main looper's clock on by one second, so delayed work the splash posted gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.awaitStarted(splash, Login.class);
    }

    private Intent startSaved(String mobile) throws Exception {
        app.setMobileNo(mobile);
        app.setSignedIn(true);
        return TestServer.awaitStarted(TestServer.launch(SplashActivity.class, null), MainActivity.class);
    }

    @Test
    public void savedUserIsSignedInAndFeedOpens() throws Exception {
        Intent main = startSaved("9000000001");
        // The feed receives the signed-in user as a serializable extra.
        UserInfo user = (UserInfo) main.getSerializableExtra("userInfo");
        assertEquals("Asha Admin", user.getName());
        assertEquals("u1", AppConstants.currentUser.getUserId());
    }

    @Test
    public void logoutFromDrawerClearsSessionAndNextStartOpensLogin() throws Exception {
        MainActivity main = TestServer.launch(MainActivity.class, startSaved("9000000002"));
        main.findViewById(R.id.tvLogout).performClick();
        TestServer.awaitStarted(main, Login.class);
        assertTrue(main.isFinishing());
        assertFalse(app.isSignedIn());
        // Logout empties the saved number to "" and clears the static user.
        assertEquals("", app.getMobileNo());
        assertNull(AppConstants.currentUser);
        // Reusing that test shows the next start now goes to Login.
        withoutSavedUserOpensLogin();
    }

    @Test
    public void startShowsNetworkServerAndHtmlErrors() throws Exception {
        app.setMobileNo("9999999999");
        app.setSignedIn(true);
        TestServer.launch(SplashActivity.class, null);
        assertEquals("Mobile number not registered", TestServer.awaitDialogText());

        app.setMobileNo("9000000001");
        TestServer.stop();
        // Binds a bare HttpServer on the port of npca.server; with no handler it answers every
        // request with 404.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("npca.server")).getPort()), 0);
        html.start();
        try {
            TestServer.launch(SplashActivity.class, null);
            assertEquals(app.getString(R.string.error_message404), TestServer.awaitDialogText());
        } finally {
            html.stop(0);
        }

        TestServer.offline();
        SplashActivity splash = TestServer.launch(SplashActivity.class, null);
        assertEquals(app.getString(R.string.noInternetConnectionMessage), TestServer.awaitDialogText());
        // The splash waits on the no-internet dialog and finishes only after Yes and a looper
        // idle.
        assertFalse(splash.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
