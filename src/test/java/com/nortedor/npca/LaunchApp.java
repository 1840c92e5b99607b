/*
 * Prepares the Robolectric application as a real start would find it, then replaces the current
 * screen with each activity it starts until three seconds pass with no new start, and prints the
 * final screen's visible texts. Each loop step advances the main looper by 100 ms and also sleeps
 * 100 ms of real time, so replies from background network threads can arrive and be posted back.
 */
package com.nortedor.npca;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.activities.SplashActivity;
import com.nortedor.npca.utilities.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's launcher. Starts SplashActivity from the manifest against the server
 * named by -Dnpca.server (with the user of -Dnpca.mobile saved as signed in, if given), follows the
 * screens it opens and prints the last one with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS);
        if (System.getProperty("npca.mobile") != null) {
            app.setMobileNo(System.getProperty("npca.mobile"));
            app.setSignedIn(true);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // quiet is reset on every new screen, so a screen that starts another after 2.9 s gives
        // the new one a further full three seconds.
        for (long quiet = 0; quiet < 3000; quiet += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Robolectric removes the intent it returns, so each start is followed only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning before the loop also skips every child of a hidden group.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
