/*
 * Checks the sub-group screen under Robolectric, reusing the set-up and helpers of GroupsTest.
 * Each test launches SubGroupActivity with the intent from pick, then calls await, which idles the
 * main looper until a condition holds or ten seconds pass, before asserting on list rows, because
 * the rows appear only after queued work runs. The helpers tab and menu reach the pager's list
 * fragments and the llGroupMore popup, and the tests follow the screens this one starts by
 * inspecting or launching their intents.
 */
package com.nortedor.npca;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.nortedor.npca.activities.*;
import com.nortedor.npca.adapters.TabPagerAdapter;
import com.nortedor.npca.models.GroupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.nortedor.npca.GroupsTest.*;
import static com.nortedor.npca.TestServer.await;
import static com.nortedor.npca.TestServer.awaitStarted;
import static com.nortedor.npca.TestServer.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sub-group screen: header, tabs, the admin's menu and posting from the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class SubGroupTest {
    @Before
    public void setUp() throws Exception {
        // Delegates to GroupsTest's own set-up, so both classes start each test from the same
        // state.
        new GroupsTest().setUp();
    }

    /**
     * Index 0 is the Sub Groups tab and 1 the Messages tab, as the first test's tab titles show; a
     * Fragment's getView() is null until its view exists, so call this only on a launched
     * activity.
     */
    static RecyclerView tab(SubGroupActivity s, int i) {
        ViewPager pager = s.findViewById(R.id.subGroupPager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.rv_groupList);
    }

    /**
     * Calls the popup's item listener directly with the item of the given id, then yes(); the id
     * must belong to that menu, or findItem gives null.
     */
    static void menu(Activity s, int item) {
        s.findViewById(R.id.llGroupMore).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        yes();
    }

    @Test
    public void inchargeSeesHeaderTabsAndPostsFromMessagesTab() throws Exception {
        // This runs before launch, so whatever it sets is in place when the screen first loads.
        as("u2");
        SubGroupActivity s = launch(SubGroupActivity.class, pick(null, 0, SubGroupActivity.class));
        View h = s.getWindow().getDecorView();
        assertEquals("Teachers", text(h, R.id.tvGroupName));
        assertEquals("All teaching staff", text(h, R.id.tvGroupDescription));
        assertEquals("T", text(h, R.id.tvShortGroupName));
        assertEquals("Created on 01 Jun 2024, 08:00 AM by Asha Admin", text(h, R.id.tvDuration));
        // This screen hides the admin menu here, while the second test, without as(...), opens it.
        assertEquals(View.GONE, s.findViewById(R.id.llGroupMore).getVisibility());
        TabLayout tabs = s.findViewById(R.id.subGroupTab);
        assertEquals("Sub Groups", tabs.getTabAt(0).getText());
        assertEquals("Messages", tabs.getTabAt(1).getText());
        RecyclerView subs = tab(s, 0), msgs = tab(s, 1);
        // Both lists fill asynchronously, so both counts are awaited together before any row is
        // read.
        await(() -> count(subs) == 2 && count(msgs) == 2);
        assertEquals("Class 5", text(row(subs, 0), R.id.tvGroupName));
        assertEquals("Reminder: submit term marks by Monday.", text(row(msgs, 0), R.id.tvMessageSubTitle));
        ((View) msgs.getParent().getParent()).findViewById(R.id.ivPostMessage).performClick();
        // The post button sits two levels above the Messages RecyclerView, and its click must
        // start AddMessage for a result with request code 1111.
        ShadowActivity.IntentForResult post = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(1111, post.requestCode);
        // Robolectric only records started activities, so AddMessage is launched by hand from the
        // captured intent.
        AddMessage a = launch(AddMessage.class, post.intent);
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Exams start on 1 July");
        a.findViewById(R.id.btnSend).performClick();
        // The post makes a third row and is expected at row 0, so the Messages list shows the
        // newest first.
        await(() -> count(msgs) == 3);
        assertEquals("Exams start on 1 July", text(row(msgs, 0), R.id.tvMessageSubTitle));
        row(subs, 0).performClick();
        // Tapping the first sub-group row must open GroupMessageList with a GroupInfo whose id is
        // g2.
        assertEquals("g2", ((GroupInfo) awaitStarted(s, GroupMessageList.class).getSerializableExtra("groupInfo")).getId());
    }

    @Test
    public void adminMenuEditsAddsJoinsAndDeletes() throws Exception {
        SubGroupActivity s = launch(SubGroupActivity.class, pick(null, 0, SubGroupActivity.class));
        RecyclerView subs = tab(s, 0);
        await(() -> count(subs) == 2);
        menu(s, R.id.edit_group);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The edit dialog opens filled with the current name and description.
        assertEquals("Teachers", text(d, R.id.edtGroupName));
        assertEquals("All teaching staff", text(d, R.id.edtGroupDescription));
        saveForm("Staff");
        awaitToast("Group updated");
        View header = s.getWindow().getDecorView();
        // "Staff" yields the short name "S", as "Teachers" gave "T".
        assertEquals("Staff S", text(header, R.id.tvGroupName) + " " + text(header, R.id.tvShortGroupName));
        menu(s, R.id.add_group);
        saveForm("Class 7");
        await(() -> count(subs) == 3);
        menu(s, R.id.member);
        assertEquals("g1", awaitStarted(s, JoinMemberAtGroupActivity.class).getStringExtra("groupId"));
        // A null intent makes launch build a plain one for Group; its list shows the rename
        // reached the top level.
        Group g = launch(Group.class, null);
        RecyclerView r = g.findViewById(LIST);
        await(() -> count(r) == 2);
        assertEquals("Staff", text(row(r, 0), R.id.tvGroupName));
        menu(s, R.id.delete_group);
        // Deleting finishes this screen, and the Group list drops from 2 rows to 1 only after the
        // pull refresh.
        await(s::isFinishing);
        pull(g.findViewById(R.id.srlGroupLayout));
        await(() -> count(r) == 1);
    }

    @Test
    public void errorAnswerAndOfflineReloadEndTheLoader() throws Exception {
        // The intent is built before switching to u9, under the user setUp left.
        Intent open = pick(null, 0, SubGroupActivity.class);
        as("u9");
        SubGroupActivity s = launch(SubGroupActivity.class, open);
        assertEquals("Unknown user", TestServer.awaitDialogText());
        assertFalse(loaderShowing());
        // Once the network is gone, reloadData must show the no-connection message and again leave
        // the loader hidden.
        TestServer.offline();
        s.reloadData();
        assertEquals(s.getString(R.string.noInternetConnectionMessage), TestServer.awaitDialogText());
        assertFalse(loaderShowing());
    }
}
