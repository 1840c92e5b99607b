package com.nortedor.npca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import npca.stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stubs/ server on a free port of this machine, which AppConstants is pointed at, started
 * afresh for each test; and waiting for the app's answers on the main looper.
 */
public final class TestServer {
    private static ApiServer server;

    static {
        if (System.getProperty("npca.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("npca.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    public static void restart() throws IOException {
        restart(Paths.get("stubs/data.tsv"));
    }

    /**
     * The server seeded from the given data file; it serves the media folder beside that file.
     */
    public static void restart(Path data) throws IOException {
        stop();
        String address = System.getProperty("npca.server");
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1, address.length() - 1));
        server = ApiServer.start(port, data);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The text of the latest dialog, once one with a message shows.
     */
    public static String awaitDialogText() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    /**
     * Waits for the activity to start another and checks which.
     */
    public static Intent awaitStarted(Activity from, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The device has no network from here on.
     */
    public static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent == null
                ? new Intent(RuntimeEnvironment.getApplication(), type) : intent.setClass(RuntimeEnvironment.getApplication(), type));
        return controller.setup().get();
    }
}
