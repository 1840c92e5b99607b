/*
 * Each test restarts the stub TestServer, opens MainActivity as a seeded user and waits for server
 * replies with TestServer.await before asserting. The users differ in role and data: u1, u2 and u3
 * cover the role paths, and u9 is unknown to the server. The static helpers open and tapFirst are
 * shared with DrawerTest and GroupsTest. post writes straight to the stub over HTTP so that a
 * reload has something new to fetch, and idleFor moves the main Looper's clock to fire timed work.
 */
package com.nortedor.npca;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.activities.MessagePreview;
import com.nortedor.npca.dialogs.BookmarkDialog;
import com.nortedor.npca.dialogs.MobileNumberDialog;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's feed, roles, mobile number prompt and bookmarks, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Before
    public void setUp() throws Exception {
        TestServer.restart();
    }

    /**
     * The user goes into AppConstants before setup() takes the activity through create, start and
     * resume. The controller is returned so tests can pause and resume the screen later.
     */
    static ActivityController<MainActivity> open(String id, String mobile) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setMobileNumber(mobile);
        AppConstants.currentUser = user;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The RecyclerView gets no real layout pass here. Measuring and laying it out at 480x800
     * creates the holder for position 0; without that, findViewHolderForAdapterPosition returns
     * null.
     */
    static Message tapFirst(MainActivity a, RecyclerView list) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The "messageInfo" extra of the MessagePreview intent shows which message was first in
        // the list.
        return (Message) TestServer.awaitStarted(a, MessagePreview.class).getSerializableExtra("messageInfo");
    }

    /**
     * Posts as u1 into g1 without going through the UI; a statusCode of 0 in the body means the
     * stub accepted it.
     */
    private static void post(String text) throws Exception {
        Request request = new Request.Builder().url(AppConstants.addMessageUrl).header("userid", "u1").header("groupid", "g1")
                .header("companyid", AppConstants.companyId).post(new FormEncodingBuilder().add("message", text).build()).build();
        assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"statusCode\":0"));
    }

    /**
     * Advancing the main Looper runs every delayed post that falls due in that span, which is what
     * drives the periodic reload.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void feedShowsNewestFirstAndReloadsOnPullAndTimerUntilPaused() throws Exception {
        ActivityController<MainActivity> controller = open("u1", "9000000001");
        MainActivity a = controller.get();
        RecyclerView list = a.findViewById(R.id.rv_messageList);
        TestServer.await(() -> list.getAdapter().getItemCount() == 5);
        // Newest first: u1's five seeded messages end with m5, and each later post below also
        // lands at position 0.
        assertEquals("m5", tapFirst(a, list).getMessageId());

        post("Pulled news");
        SwipeRefreshLayout pull = a.findViewById(R.id.srlMessageLayout);
        // Calls the refresh listener directly, as a swipe would.
        GroupsTest.pull(pull);
        TestServer.await(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(pull.isRefreshing());
        assertEquals("Pulled news", tapFirst(a, list).getSubTitle());

        post("Timed news");
        // Each time the condition is checked, the clock moves 30 seconds, so the timed reload gets
        // a chance to fire and bring the count to 7.
        TestServer.await(() -> {
            idleFor(30);
            return list.getAdapter().getItemCount() == 7;
        });
        assertEquals("Timed news", tapFirst(a, list).getSubTitle());
        // The count of shown dialogs serves as a reload counter here: each timed reload adds one
        // shown dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause();
        // While the screen is paused, 90 seconds pass without a reload, so pausing stops the
        // timer.
        idleFor(90);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        controller.resume();
        // After resume, one reload within 31 seconds shows that the timer restarts with its
        // 30-second period.
        idleFor(31);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pullStopsSpinningWhenTheRequestFailsOrCannotGo() throws Exception {
        MainActivity a = open("u1", "9000000001").get();
        TestServer.await(() -> ((RecyclerView) a.findViewById(R.id.rv_messageList)).getAdapter().getItemCount() == 5);
        SwipeRefreshLayout pull = a.findViewById(R.id.srlMessageLayout);
        // With the server stopped, the request fails, and the spinner must still stop.
        TestServer.stop();
        GroupsTest.pull(pull);
        TestServer.await(() -> !pull.isRefreshing());
        // Offline, no request is sent at all: the no-internet dialog appears and the spinner never
        // stays on.
        TestServer.offline();
        GroupsTest.pull(pull);
        assertEquals(a.getString(R.string.noInternetConnectionMessage), TestServer.awaitDialogText());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void errorAnswerShowsItsDescription() throws Exception {
        open("u9", "9000000009");
        // u9 is unknown to the stub, whose error description is shown as a toast.
        TestServer.await(() -> "No user with id 'u9' exists.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void roleDecidesPostIconAdminOptionsAndContactSync() throws Exception {
        // before keeps the identity of the empty contact list, so the test can tell when contacts
        // are loaded into a new list.
        ArrayList<UserInfo> before = AppConstants.contactInfo = new ArrayList<>();
        for (String id : new String[]{"u1", "u2", "u3"}) {
            // The mobile number comes from the id's digit, so "u2" gives "9000000002".
            MainActivity a = open(id, "900000000" + id.charAt(1)).get();
            View icon = a.findViewById(R.id.ivPostMessage), admin = a.findViewById(R.id.llAdminOptions);
            // Either view change shows that the role reply was applied. Expected below: u1 shows
            // both views, u2 only the post icon, and u3 neither.
            TestServer.await(() -> icon.getVisibility() == View.VISIBLE || admin.getVisibility() == View.GONE);
            assertEquals(id, !id.equals("u3"), icon.getVisibility() == View.VISIBLE);
            assertEquals(id, id.equals("u1"), admin.getVisibility() == View.VISIBLE);
            PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            // Only u2 is asked for the contacts permission.
            assertEquals(id, id.equals("u2"), asked != null);
            if (asked == null) continue;
            // Contacts stay unloaded until permission is granted; granting it replaces
            // AppConstants.contactInfo with a new list.
            assertSame(before, AppConstants.contactInfo);
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            TestServer.await(() -> AppConstants.contactInfo != before);
        }
    }

    @Test
    public void missingMobileNumberIsAskedForAndShownInDrawer() throws Exception {
        // An empty mobile number brings up a MobileNumberDialog that cannot be cancelled.
        MainActivity a = open("u3", "").get();
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof MobileNumberDialog).findFirst().get();
        assertFalse(shadowOf(d).isCancelable());
        EditText input = d.findViewById(R.id.edtMobileNo);
        // A blank entry keeps the dialog open and sets an error on the field.
        d.findViewById(R.id.btnOk).performClick();
        assertTrue(d.isShowing());
        assertNotNull(input.getError());
        // The spaces around the number check that the saved value is trimmed.
        input.setText(" 9111111111 ");
        d.findViewById(R.id.btnOk).performClick();
        assertFalse(d.isShowing());
        assertEquals("9111111111", AppConstants.currentUser.getMobileNumber());
        assertEquals("9111111111", ((TextView) a.findViewById(R.id.tvMobileNumber)).getText().toString());
    }

    @Test
    public void bookmarkButtonListsBookmarksOrSaysThereAreNone() throws Exception {
        MainActivity a = open("u1", "9000000001").get();
        // u1 has one bookmark, m3. Picking it opens the preview and closes the bookmark dialog; u3
        // has none and gets a message instead.
        a.findViewById(R.id.llBookmark).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof BookmarkDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvBookmarks);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("m3", tapFirst(a, list).getMessageId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MainActivity b = open("u3", "9000000003").get();
        b.findViewById(R.id.llBookmark).performClick();
        assertEquals("You have not set any bookmark.", TestServer.awaitDialogText());
    }
}
