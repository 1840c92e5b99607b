/*
 * Tests MessagePreview as opened from GroupMessageList against the test server. open sets the
 * current user, launches the list for a group and role, waits for the rows, taps row i and
 * launches the MessagePreview that tap started. Before that launch it swaps
 * MainActivity.activeListener for a counter, so tests can count the feed refreshes an action
 * triggers, while the list field keeps the list whose rows the tests watch change. The media tests
 * then take the newest fragment and wait for the LoadingDialog it shows to close.
 */
package com.nortedor.npca;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.nortedor.npca.activities.GroupMessageList;
import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.activities.MessagePreview;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.fragment.MultimediaPreviewFragment;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Message preview and media preview, opened from a group's message list. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * A one-element array so the listener lambda can increment it; JUnit builds a new instance for
     * each test, so the count starts at zero.
     */
    private final int[] feedRefreshes = {0};
    private GroupMessageList list;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        // A new Glide for each test: its memory cache would answer a later load of the same address.
        Glide.tearDown();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * RecyclerView creates its row holders only during layout, so views are measured and placed at
     * a fixed 1000 by 3000 pixels before rows are looked up.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
    }

    private static View row(RecyclerView view, int i) {
        layOut(view);
        // A row that does not fit within the 3000 pixels has no holder, and this line then throws.
        return view.findViewHolderForAdapterPosition(i).itemView;
    }

    private RecyclerView rows() {
        return list.findViewById(R.id.rv_messageList);
    }

    private MessagePreview open(String user, String group, String role, int i) throws Exception {
        AppConstants.currentUser = new UserInfo();
        AppConstants.currentUser.setUserId(user);
        GroupInfo info = new GroupInfo();
        info.setId(group);
        info.setRole(role);
        list = TestServer.launch(GroupMessageList.class, new Intent().putExtra("groupInfo", info));
        // Rows arrive from the server, so this waits until row i exists.
        TestServer.await(() -> rows().getAdapter() != null && rows().getAdapter().getItemCount() > i);
        row(rows(), i).performClick();
        // Set on every open, after the tap and before the preview starts; the same counter keeps
        // counting across opens within one test.
        MainActivity.activeListener = () -> feedRefreshes[0]++;
        return TestServer.launch(MessagePreview.class, TestServer.awaitStarted(list, MessagePreview.class));
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void confirm(String question) throws Exception {
        assertEquals(question, TestServer.awaitDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    @Test
    public void showsMessageMarksItReadAndTellsManagersWhoReadIt() throws Exception {
        MessagePreview preview = open("u3", "g1", "Member", 0);
        // A plain Member in g1 gets no read-information button.
        assertEquals(View.GONE, preview.findViewById(R.id.llInfo).getVisibility());
        preview = open("u1", "g1", "Admin", 1);
        // Poster name, initials, body, time and group name, in that order, joined by single
        // spaces.
        assertEquals("Ravi Incharge RI Reminder: submit term marks by Monday. 06 Jun 2024, 05:45 PM Teachers",
                String.join(" ", text(preview, R.id.tvPosterName), text(preview, R.id.tvShortProfileName),
                        text(preview, R.id.tvMessageSubTitle), text(preview, R.id.tvDateTime), text(preview, R.id.tvGroupName)));
        // Delete stays hidden on this row for u1, unlike row 0, which the delete test removes as
        // u1.
        assertEquals(View.GONE, preview.findViewById(R.id.rlDelete).getVisibility());
        // Opening an unread message marks it read: one feed refresh, still two rows, and row 1's
        // poster name no longer has a typeface set.
        TestServer.await(() -> feedRefreshes[0] == 1 && rows().getAdapter().getItemCount() == 2
                && ((TextView) row(rows(), 1).findViewById(R.id.tvPosterName)).getTypeface() == null);
        preview.findViewById(R.id.rlInformation).performClick();
        // awaitDialogText runs inside the condition, so the check repeats until the dialog lists
        // the reader u1 has just become.
        TestServer.await(() -> TestServer.awaitDialogText().equals("Read by: Asha Admin\n\nNot read yet by: Meera Member"));
        // u3 reads the g2 message so that u2, as Incharge, later sees it listed as read; the
        // second refresh proves the read.
        open("u3", "g2", "Member", 0);
        TestServer.await(() -> feedRefreshes[0] == 2);
        open("u2", "g2", "Incharge", 0).findViewById(R.id.rlInformation).performClick();
        TestServer.await(() -> TestServer.awaitDialogText().equals("Read by: Meera Member\n\nNot read yet by: Asha Admin"));
    }

    @Test
    public void senderDeletesAfterConfirmingAndTheListsRefresh() throws Exception {
        MessagePreview preview = open("u1", "g1", "Admin", 0);
        preview.findViewById(R.id.rlDelete).performClick();
        confirm("Are you sure you want to delete this message?");
        // The preview closes, the feed refreshes once and the list drops to a single row.
        TestServer.await(() -> preview.isFinishing() && feedRefreshes[0] == 1 && rows().getAdapter().getItemCount() == 1);
        assertEquals("The message has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkIsSetAndRemovedAfterConfirming() throws Exception {
        MessagePreview preview = open("u1", "g1", "Admin", 0);
        ImageView icon = preview.findViewById(R.id.ivBookMark);
        // Adding a bookmark needs no confirmation, unlike removing it.
        preview.findViewById(R.id.rlBookMark).performClick();
        TestServer.await(() -> feedRefreshes[0] == 1 && row(rows(), 0).findViewById(R.id.ivBookMark).getVisibility() == View.VISIBLE);
        // icon was found before the clicks, so the same view is checked after each change.
        assertEquals(R.drawable.bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
        preview.findViewById(R.id.rlBookMark).performClick();
        confirm("Are you sure you want to remove this message from your bookmarks?");
        TestServer.await(() -> feedRefreshes[0] == 2 && row(rows(), 0).findViewById(R.id.ivBookMark).getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_black_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutNetworkEachActionAlerts() throws Exception {
        MessagePreview preview = open("u1", "g1", "Admin", 0);
        // Goes offline only after the preview has loaded.
        TestServer.offline();
        for (int id : new int[]{R.id.rlDelete, R.id.rlBookMark, R.id.rlInformation}) {
            preview.findViewById(id).performClick();
            assertEquals(preview.getString(R.string.noInternetConnectionMessage), TestServer.awaitDialogText());
            // Dismissed so that the next action's dialog is the one read.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private static MultimediaPreviewFragment shown(MessagePreview preview) {
        // Applies the transaction the tap committed; the newest fragment is then last in the list,
        // and the cast fails if it is not a MultimediaPreviewFragment.
        preview.getSupportFragmentManager().executePendingTransactions();
        return (MultimediaPreviewFragment) preview.getSupportFragmentManager().getFragments()
                .get(preview.getSupportFragmentManager().getFragments().size() - 1);
    }

    private static void awaitLoaderGone() throws Exception {
        // The loader must be the latest dialog at the time of the call, so this runs right after
        // the tap.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedImageIsPreviewedFromItsPath() throws Exception {
        MessagePreview preview = open("u1", "g2", "Admin", 0);
        row(preview.findViewById(R.id.rvMessageAsset), 0).performClick();
        Bundle arguments = shown(preview).getArguments();
        assertEquals("image " + AppConstants.mediaUrl + "photo1.png", arguments.getString("fileType") + " " + arguments.getString("filePath"));
        awaitLoaderGone();
        // No toast means the image loaded, unlike the missing-image case, which toasts.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The failed loads of the given view that wait in the main looper's queue. */
    private static int queuedLoadFailures(View view) {
        int n = 0;
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // MessageQueue guards its message chain with its own monitor, so holding it stops posting
        // threads from changing the chain during the walk.
        synchronized (queue) {
            // Walks the private mMessages chain by reflection and counts CallLoadFailed callbacks
            // whose cb's target is a ViewTarget for this view.
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getCallback() != null && m.getCallback().getClass().getSimpleName().equals("CallLoadFailed")
                        && ((ViewTarget<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(m.getCallback(), "cb"), "target")).getView() == view) n++;
        }
        return n;
    }

    @Test
    public void missingImageShowsItsToastAndALoadFailingAfterBackIsDropped() throws Exception {
        // Restarts the server on a copy of stubs/data.tsv in a new temp directory, leaving the
        // stub itself untouched; this test expects the image load to fail there.
        Path data = Files.createTempDirectory("stub").resolve("data.tsv");
        TestServer.restart(Files.copy(Paths.get("stubs/data.tsv"), data));
        MessagePreview preview = open("u1", "g2", "Admin", 0);
        row(preview.findViewById(R.id.rvMessageAsset), 0).performClick();
        MultimediaPreviewFragment fragment = shown(preview);
        // Lays the preview out by hand, so that its picture and thumbnail loads start while the
        // main looper stands still; both failures then wait in its queue.
        layOut(preview.getWindow().getDecorView());
        preview.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        View image = fragment.getView().findViewById(R.id.ivPreviewImage);
        // Failures are posted from background threads, so this polls every 5 ms for up to ten
        // seconds until both the picture's and the thumbnail's are queued.
        long end = System.currentTimeMillis() + 10000;
        while (queuedLoadFailures(image) < 2 && System.currentTimeMillis() < end) Thread.sleep(5);
        assertEquals(2, queuedLoadFailures(image));
        while (ShadowToast.getTextOfLatestToast() == null && queuedLoadFailures(image) == 2) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("No Resource found", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        preview.onBackPressed();
        // Running the queue delivers the waiting failure after the fragment has gone; the test
        // expects it to be dropped without effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void videoIsDownloadedOnceThenPlayedFromTheLocalCopy() throws Exception {
        String local = new StorageHelper().getVideoDirectory() + "clip1.mp4";
        // Deleted so that the first tap has to download the clip.
        new File(local).delete();
        MessagePreview preview = open("u1", "g4", "Admin", 0);
        RecyclerView assets = preview.findViewById(R.id.rvMessageAsset);
        row(assets, 0).performClick();
        VideoView video = shown(preview).getView().findViewById(R.id.videoView);
        awaitLoaderGone();
        // The local copy must have the stub clip's full byte length.
        assertEquals(new File("stubs/media/clip1.mp4").length(), new File(local).length());
        assertTrue(local.equals(shadowOf(video).getVideoURIString()) && video.isPlaying());
        // Back to the assets, then the same tap again: it must play from the local copy with no
        // new loader showing.
        preview.getSupportFragmentManager().popBackStackImmediate();
        row(assets, 0).performClick();
        video = shown(preview).getView().findViewById(R.id.videoView);
        assertTrue(local.equals(shadowOf(video).getVideoURIString()) && video.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fragment built by hand for a file the server lacks: the loader closes and no video
        // address is set.
        Bundle arguments = new Bundle();
        arguments.putString("fileType", "video");
        arguments.putString("filePath", AppConstants.mediaUrl + "absent.mp4");
        MultimediaPreviewFragment fragment = new MultimediaPreviewFragment();
        fragment.setArguments(arguments);
        preview.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        video = shown(preview).getView().findViewById(R.id.videoView);
        awaitLoaderGone();
        assertNull(shadowOf(video).getVideoURIString());
    }
}
