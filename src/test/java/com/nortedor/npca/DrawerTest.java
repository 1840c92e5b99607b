/*
 * Drives MainActivity under Robolectric against the stub TestServer, which is restarted before
 * each test. The screen is opened through FeedTest.open, so the signed-in user is set first.
 * Before clicking, tests wait for role-dependent views to settle, because what the drawer allows
 * depends on the role the server reports. Started screens are checked as recorded intents, and the
 * main Looper's clock is advanced by hand wherever a delay or an animation matters.
 */
package com.nortedor.npca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.nortedor.npca.activities.AboutUsActivity;
import com.nortedor.npca.activities.ChangeMobileNo;
import com.nortedor.npca.activities.ContactUsActivity;
import com.nortedor.npca.activities.Group;
import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.activities.ResourceCenterActivity;
import com.nortedor.npca.activities.StudentAttendanceActivity;
import com.nortedor.npca.activities.StudentTrackingActivity;
import com.nortedor.npca.dialogs.ListenerHolder;
import com.nortedor.npca.dialogs.OptionsDialog;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's drawer items, the picture picked through OptionsDialog, and the back button. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        // A static field outlives each test; clearing it lets the picture test prove that the
        // dialog registers itself and then unregisters.
        ListenerHolder.resultHandler = null;
    }

    @Test
    public void eachItemOpensItsScreenAndMembersCannotManageMembers() throws Exception {
        MainActivity a = FeedTest.open("u1", "9000000001").get();
        // A visible post icon shows that u1's role reply has been applied, so the clicks below
        // meet the admin behaviour.
        TestServer.await(() -> a.findViewById(R.id.ivPostMessage).getVisibility() == View.VISIBLE);
        // items and screens are parallel arrays, so items[i] must start screens[i]. Groups and
        // Member Management both open Group, and only the isOpenForMemberList extra tells them
        // apart.
        int[] items = {R.id.tvAboutUs, R.id.tvContactUs, R.id.tvChangeMobile, R.id.tvResourceCenter,
                R.id.tvStudentTracking, R.id.tvStudentAttendance, R.id.tvGroups, R.id.tvMemberManagement};
        Class<?>[] screens = {AboutUsActivity.class, ContactUsActivity.class, ChangeMobileNo.class, ResourceCenterActivity.class,
                StudentTrackingActivity.class, StudentAttendanceActivity.class, Group.class, Group.class};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            a.findViewById(items[i]).performClick();
            // Each intent is kept so its extras can be checked after the loop.
            started[i] = TestServer.awaitStarted(a, screens[i]);
        }
        // Index 6 is tvGroups and index 7 is tvMemberManagement; the Groups intent also carries
        // the signed-in user.
        assertFalse(started[6].getBooleanExtra("isOpenForMemberList", false));
        assertEquals("u1", ((UserInfo) started[6].getSerializableExtra("userInfo")).getUserId());
        assertTrue(started[7].getBooleanExtra("isOpenForMemberList", false));

        MainActivity member = FeedTest.open("u3", "9000000003").get();
        // u3 is a plain member; the admin options turning GONE shows that its role reply has
        // arrived.
        TestServer.await(() -> member.findViewById(R.id.llAdminOptions).getVisibility() == View.GONE);
        member.findViewById(R.id.tvMemberManagement).performClick();
        assertEquals("Sorry! You can not manage members.", ShadowToast.getTextOfLatestToast());
        // The refusal only shows a toast; no screen is started.
        assertNull(shadowOf(member).getNextStartedActivity());
    }

    @Test
    public void pickedPictureBecomesTheProfilePicture() throws Exception {
        MainActivity a = FeedTest.open("u1", "9000000001").get();
        a.findViewById(R.id.tvOptions).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof OptionsDialog && options.isShowing());
        options.findViewById(R.id.btnPickPicture).performClick();
        // The pick button starts a content chooser for a result through the activity, so the
        // result comes back through the activity.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled result leaves the dialog open and still registered as ListenerHolder's
        // result handler.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(options.isShowing());
        assertSame(options, ListenerHolder.resultHandler);
        // An OK result with a content URI stores that URI as the current user's profile path,
        // closes the dialog and clears the handler.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertEquals("content://media/images/7", AppConstants.currentUser.getProfilePath());
        assertFalse(options.isShowing());
        assertNull(ListenerHolder.resultHandler);
    }

    @Test
    public void backClosesTheDrawerElseTakesTwoQuickPresses() throws Exception {
        MainActivity a = FeedTest.open("u1", "9000000001").get();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once.
        drawer.openDrawer(Gravity.START, false);
        a.onBackPressed();
        // Robolectric draws no frames: computeScroll lets the drawer's closing slide run.
        for (int i = 0; i < 20; i++, drawer.computeScroll()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // While the drawer is open, a back press only closes it and shows no exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertEquals("Press BACK again to EXIT", ShadowToast.getTextOfLatestToast());
        // Waiting 2 seconds lets the first press expire, so the next press only prompts again and
        // the one right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
