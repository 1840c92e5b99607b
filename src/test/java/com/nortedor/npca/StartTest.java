package com.nortedor.npca;

import android.Manifest;
import android.os.Looper;

import com.nortedor.npca.activities.Login;
import com.nortedor.npca.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void withoutSavedUserOpensLogin() throws Exception {
        SplashActivity splash = TestServer.launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.awaitStarted(splash, Login.class);
    }
}
