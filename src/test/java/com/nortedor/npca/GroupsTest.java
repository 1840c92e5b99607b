/*
 * Robolectric tests that launch the group screens one at a time with TestServer.launch, feeding
 * each recorded start intent into the next screen, since a recorded start does not run the next
 * activity. setUp restarts the stub server, signs in u1 and clears the static fields that hold
 * screens or listeners, so no screen from an earlier test is reached. The helpers drive the UI
 * without real gestures: row lays out a list so its view holders exist, pull calls a
 * SwipeRefreshLayout's refresh listener directly, and pick opens the group list and taps a row.
 */
package com.nortedor.npca;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.npca.activities.*;
import com.nortedor.npca.dialogs.GroupFormDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.fragment.JoinedMemberListFragment;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.nortedor.npca.TestServer.await;
import static com.nortedor.npca.TestServer.awaitDialogText;
import static com.nortedor.npca.TestServer.awaitStarted;
import static com.nortedor.npca.TestServer.launch;
import static org.junit.Assert.*;

/** Group list modes, group messages, posting and members against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * The id of the group list in Group, used by every test here.
     */
    static final int LIST = R.id.rv_groupList;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        as("u1");
        // An empty contact list means the join screen has no suggestions unless a test adds some.
        AppConstants.contactInfo = new ArrayList<>();
        // These static references survive between tests; clearing them keeps a screen from an
        // earlier test from being reached through them.
        MainActivity.activeListener = null;
        GroupMessageList.instance = null;
        SubGroupActivity.current = null;
    }

    /**
     * Replaces the signed-in user with a new UserInfo carrying only the id, so it must run before
     * the screen under test is launched.
     */
    static void as(String id) {
        AppConstants.currentUser = new UserInfo();
        AppConstants.currentUser.setUserId(id);
    }

    /**
     * Returns 0 before an adapter is set, so await conditions can poll before the first load
     * without a NullPointerException.
     */
    static int count(RecyclerView r) {
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    static View row(RecyclerView r, int i) {
        // The 4000-pixel height gives every row of these short lists a view holder, not only the
        // first; a position without a holder would make findViewHolderForAdapterPosition return
        // null.
        r.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        r.layout(0, 0, 480, 4000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void yes() {
        // Confirms the most recent dialog, which the tests use after each "Are you sure" prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    /**
     * Fails unless the latest dialog is the group form. The name field is returned so callers can
     * check its error.
     */
    static EditText saveForm(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GroupFormDialog);
        EditText e = d.findViewById(R.id.edtGroupName);
        e.setText(name);
        d.findViewById(R.id.btnSave).performClick();
        return e;
    }

    static void awaitToast(String s) throws Exception {
        await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void pull(View layout) throws Exception {
        // The refresh listener sits in SwipeRefreshLayout's private field mListener and is read by
        // reflection, so this helper relies on that field name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    static boolean loaderShowing() {
        // True while any LoadingDialog that was shown is still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /** The Group screen (with these extras) lists groups; the one at pos is tapped and must start next. */
    static Intent pick(Intent extras, int pos, Class<?> next) throws Exception {
        Group g = launch(Group.class, extras);
        RecyclerView r = g.findViewById(LIST);
        // Waits until the list has more than pos rows, so the row at pos exists before it is
        // tapped.
        await(() -> count(r) > pos);
        row(r, pos).performClick();
        return awaitStarted(g, next);
    }

    @Test
    public void adminCreatesGroupPostsAddsSubGroupAndOpensIt() throws Exception {
        Group g = launch(Group.class, null);
        RecyclerView r = g.findViewById(LIST);
        // u1 sees two groups at the top level.
        await(() -> count(r) == 2);
        g.findViewById(R.id.llCreateGroup).performClick();
        assertEquals("Are you sure add new group under company NPCA.", awaitDialogText());
        yes();
        // A name of only spaces is rejected with the error shown, and the form stays open for the
        // next save.
        assertEquals("Please enter the group name", saveForm(" ").getError().toString());
        saveForm("Drivers");
        await(() -> count(r) == 3);
        assertEquals("Drivers", text(row(r, 2), R.id.tvGroupName));
        // Row 0 has sub groups and opens SubGroupActivity; the new Drivers group has none and
        // opens GroupMessageList.
        row(r, 0).performClick();
        awaitStarted(g, SubGroupActivity.class);
        row(r, 2).performClick();
        // awaitStarted returns the recorded intent, and launch builds the message screen from it.
        GroupMessageList l = launch(GroupMessageList.class, awaitStarted(g, GroupMessageList.class));
        View none = l.findViewById(R.id.tvNoMessage);
        await(() -> none.getVisibility() == View.VISIBLE);
        l.findViewById(R.id.ivPostMessage).performClick();
        AddMessage a = launch(AddMessage.class, awaitStarted(l, AddMessage.class));
        EditText text = a.findViewById(R.id.edtMessage);
        a.findViewById(R.id.btnSend).performClick();
        // An empty message is refused with a field error and nothing is sent.
        assertEquals("Please enter a message", text.getError().toString());
        text.setText("Bus leaves at 7");
        a.findViewById(R.id.btnSend).performClick();
        RecyclerView msgs = l.findViewById(R.id.rv_messageList);
        // The open list shows the new message without a pull, the add screen finishes and the
        // empty-state text hides.
        await(() -> count(msgs) == 1);
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Bus leaves at 7", text(row(msgs, 0), R.id.tvMessageSubTitle));
        l.findViewById(R.id.rlJoinMember).performClick();
        // The join prompt names the group taken from the screen, here Drivers.
        assertEquals("Are you sure you want to join a new member to the Drivers group.", awaitDialogText());
        yes();
        awaitStarted(l, JoinMemberAtGroupActivity.class);
        l.findViewById(R.id.rlAddGroup).performClick();
        assertEquals("Are you sure you want to add a new group under Drivers", awaitDialogText());
        yes();
        saveForm("Route 1");
        // Adding the sub group only shows a toast; the top-level list still has 3 rows after the
        // pull.
        awaitToast("Group created");
        pull(g.findViewById(R.id.srlGroupLayout));
        await(() -> count(r) == 3 && !((SwipeRefreshLayout) g.findViewById(R.id.srlGroupLayout)).isRefreshing());
        // Drivers now has a sub group, so the same row opens SubGroupActivity instead of the
        // message list.
        row(r, 2).performClick();
        SubGroupActivity s = launch(SubGroupActivity.class, awaitStarted(g, SubGroupActivity.class));
        RecyclerView subs = SubGroupTest.tab(s, 0);
        await(() -> count(subs) == 1);
        assertEquals("Route 1", text(row(subs, 0), R.id.tvGroupName));
    }

    @Test
    public void memberSeesNeitherCreateGroupNorPost() throws Exception {
        as("u3");
        // u3 is a plain member: no create-group button, and no post icon in the second group's
        // messages.
        Group g = launch(Group.class, null);
        await(() -> count(g.findViewById(LIST)) == 2);
        assertEquals(View.GONE, g.findViewById(R.id.llCreateGroup).getVisibility());
        GroupMessageList l = launch(GroupMessageList.class, pick(null, 1, GroupMessageList.class));
        await(() -> count(l.findViewById(R.id.rv_messageList)) == 2);
        assertEquals(View.GONE, l.findViewById(R.id.ivPostMessage).getVisibility());
    }

    @Test
    public void postModeListsManagedGroupsWalksSubGroupsAndBack() throws Exception {
        as("u2");
        // In post mode, u2 sees only Teachers. Tapping it shows its two sub groups in the same
        // list, with the group name as header.
        Group g = launch(Group.class, new Intent().putExtra("isComingToAddMessage", true));
        RecyclerView r = g.findViewById(LIST);
        await(() -> count(r) == 1);
        assertEquals("Teachers", text(row(r, 0), R.id.tvGroupName));
        row(r, 0).performClick();
        await(() -> count(r) == 2);
        TextView header = g.findViewById(R.id.tvGroupHeaderDetails);
        assertEquals("Teachers", header.getText().toString());
        // A pull returns to the top level and hides the header.
        pull(g.findViewById(R.id.srlGroupLayout));
        await(() -> count(r) == 1);
        assertEquals(View.GONE, header.getVisibility());
        row(r, 0).performClick();
        await(() -> count(r) == 2);
        assertEquals("Teachers", header.getText().toString());
        row(r, 0).performClick();
        // Tapping a sub group here starts AddMessage for that group instead of opening it.
        assertEquals("g2", awaitStarted(g, AddMessage.class).getStringExtra("groupId"));
        // ivBack goes up one level, and back pressed at the top level finishes the screen.
        g.findViewById(R.id.ivBack).performClick();
        await(() -> count(r) == 1);
        assertEquals(View.GONE, header.getVisibility());
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }

    @Test
    public void emptySubGroupShowsNoMemberThenJoinsTypedNumber() throws Exception {
        // In member-list mode, tapping a group with sub groups lists them in place, with Class 5
        // first.
        Group g = launch(Group.class, new Intent().putExtra("isOpenForMemberList", true));
        RecyclerView r = g.findViewById(LIST);
        await(() -> count(r) == 2);
        row(r, 0).performClick();
        await(() -> text(row(r, 0), R.id.tvGroupName).equals("Class 5"));
        row(r, 0).performClick();
        JoinMemberAtGroupActivity j = launch(JoinMemberAtGroupActivity.class, awaitStarted(g, JoinMemberAtGroupActivity.class));
        // Class 5 has no members, so the empty-state text shows.
        await(() -> j.findViewById(R.id.tvNoMember).getVisibility() == View.VISIBLE);
        ((TextView) j.findViewById(R.id.actvMobileNo)).setText("9000000077");
        j.findViewById(R.id.btnJoin).performClick();
        RecyclerView m = j.findViewById(R.id.rvJoinedMemberList);
        await(() -> count(m) == 1);
        assertEquals(View.GONE, j.findViewById(R.id.tvNoMember).getVisibility());
        // A number joined with no known contact name shows the number in the name column.
        assertEquals("9000000077", text(row(m, 0), R.id.tvMemberName));
    }

    @Test
    public void joiningMarksExistingMemberAndAddsPickedContact() throws Exception {
        // Nina is added to the contacts before launch so the mobile field can suggest her.
        UserInfo nina = new UserInfo();
        nina.setName("Nina New");
        nina.setMobileNumber("9000000055");
        AppConstants.contactInfo.add(nina);
        JoinMemberAtGroupActivity j = launch(JoinMemberAtGroupActivity.class,
                pick(new Intent().putExtra("isOpenForMemberList", true), 1, JoinMemberAtGroupActivity.class));
        RecyclerView m = j.findViewById(R.id.rvJoinedMemberList);
        // The second group starts with four members.
        await(() -> count(m) == 4);
        AutoCompleteTextView mobile = j.findViewById(R.id.actvMobileNo);
        j.findViewById(R.id.btnJoin).performClick();
        // Joining with an empty field sets an error and sends nothing.
        assertEquals("Please enter your mobile number", mobile.getError().toString());
        mobile.setText("9000000003");
        j.findViewById(R.id.btnJoin).performClick();
        // 9000000003 already belongs to the group: a dialog says so and that member's row, index
        // 2, is tinted with the accent colour.
        assertEquals("Already a member", awaitDialogText());
        assertEquals(j.getColor(R.color.colorAccent), ((ColorDrawable) row(m, 2).getBackground()).getColor());
        mobile.setText("Nin");
        // Typing "Nin" filters the suggestions down to Nina.
        await(() -> mobile.getAdapter().getCount() == 1);
        // A ListView backed by the same adapter is passed as the parent, taking the place of the
        // suggestion dropdown, so clicking item 0 picks Nina.
        ListView contacts = new ListView(j);
        contacts.setAdapter(mobile.getAdapter());
        mobile.getOnItemClickListener().onItemClick(contacts, null, 0, 0);
        assertEquals("9000000055", mobile.getText().toString());
        j.findViewById(R.id.btnJoin).performClick();
        await(() -> count(m) == 5);
        assertEquals("Nina New", text(row(m, 3), R.id.tvMemberName));
        // A successful join adds the member under the contact's name and clears the mobile field.
        assertEquals("", mobile.getText().toString());
    }

    @Test
    public void failedOrUnsentLoadsEndTheirLoaderAndSpinner() throws Exception {
        GroupMessageList l = launch(GroupMessageList.class, pick(null, 1, GroupMessageList.class));
        JoinMemberAtGroupActivity j = launch(JoinMemberAtGroupActivity.class,
                pick(new Intent().putExtra("isOpenForMemberList", true), 1, JoinMemberAtGroupActivity.class));
        // Both lists load before the server is stopped, so the pulls below are reloads that fail.
        await(() -> count(l.findViewById(R.id.rv_messageList)) == 2 && count(j.findViewById(R.id.rvJoinedMemberList)) == 4);
        TestServer.stop();
        for (View v : new View[]{l.findViewById(R.id.srlGroupMessageLayout), j.findViewById(R.id.srlJoinedMemberLayout)}) {
            pull(v);
            await(() -> !((SwipeRefreshLayout) v).isRefreshing());
        }

        // With no group id in the intent, the empty-member text shows at once.
        JoinMemberAtGroupActivity none = launch(JoinMemberAtGroupActivity.class, new Intent());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoMember).getVisibility());

        TestServer.offline();
        Group g = launch(Group.class, null);
        assertEquals(g.getString(R.string.noInternetConnectionMessage), awaitDialogText());
        // When offline, the group list shows the no-internet dialog and leaves no loader showing,
        // and the pulls below never leave a spinner on.
        assertFalse(loaderShowing());
        pull(g.findViewById(R.id.srlGroupLayout));
        pull(j.findViewById(R.id.srlJoinedMemberLayout));
        assertFalse(((SwipeRefreshLayout) g.findViewById(R.id.srlGroupLayout)).isRefreshing());
        assertFalse(((SwipeRefreshLayout) j.findViewById(R.id.srlJoinedMemberLayout)).isRefreshing());
        // Built directly so the controller can destroy the screen while its fragment stays
        // reachable.
        ActivityController<JoinMemberAtGroupActivity> left = Robolectric.buildActivity(JoinMemberAtGroupActivity.class,
                new Intent().putExtra("groupId", "g2")).setup();
        JoinedMemberListFragment f = (JoinedMemberListFragment) left.get().getSupportFragmentManager().findFragmentById(R.id.flMemberList);
        left.pause().stop().destroy();
        // A reply and an error that arrive after destroy must not throw; the test fails if either
        // call does.
        f.onResponse("{\"statusCode\":0}", "getGroupMemberList");
        f.onError("Canceled", "getGroupMemberList");
    }
}
