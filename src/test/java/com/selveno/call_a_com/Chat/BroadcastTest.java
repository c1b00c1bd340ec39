/*
 * Drives the broadcast-list screens as Ann in a DashboardActivity while three Peer clients, named
 * with a per-test random tag, act on the same server. Ann's Peer creates lists and reads them back
 * through emit, and Bea's and Cal's Peers receive pushes through nextPush. Each test seeds what it
 * needs over the socket, opens the dashboard signed in as Ann, clicks through the UI, and then
 * checks both the screens and the server's replies. Server work arrives on the main looper, so UI
 * checks go through waitUntil, rows and layout, which idle it.
 */
package com.selveno.call_a_com.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Chat.Fragment.BroadcastChattingPageFragment;
import com.selveno.call_a_com.Chat.Fragment.CircluateUsersFragment;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.AddChatGroupMemberActivity;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.cameraview.CameraActivity;
import com.selveno.call_a_com.locationsharing.LocationPostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Broadcast lists: create, broadcast chat, broadcast info, delete; owner Ann, recipients Bea and Cal. */
public class BroadcastTest extends AppTest {

    /**
     * Image bytes written to the cache folder, used both as the gallery pick and as the camera's
     * output file.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    /**
     * Eight zero-padded digits, so a draw of 42 gives Z00000042; searching for the tag finds only
     * this test's users and lists.
     */
    private final String tag = String.format("Z%08d", new Random().nextInt(100000000));
    private Peer a, b, c;
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dash;

    private void users() throws Exception {
        a = new Peer("Ann " + tag);
        b = new Peer("Bea " + tag);
        c = new Peer("Cal " + tag);
    }

    /**
     * Ann creates a list over the socket; memberIds joins the recipient ids with commas, and the
     * reply's result.id is the new list's id.
     */
    private String list(String name, String memberIds) throws Exception {
        return a.emit("createBroadcastList", "userId", a.id, "broadcastName", name, "memberIds", memberIds)
                .getJSONObject("result").getString("id");
    }

    /** Ann's dashboard, as the launcher opens it for her. */
    private void dashboard() {
        // Signing in before the build makes the activity start as Ann's dashboard.
        signIn(a);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dash = controller.get();
        // Later steps emit through this socket, so the test waits until it is connected.
        waitUntil("the socket", () -> EggApplication.socket.connected());
    }

    /**
     * Measures and lays out the content at a 1080x1920 screen so RecyclerViews attach child views
     * for their rows, then runs whatever that posted.
     */
    private static void layout(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // Idling first commits pending fragment transactions, so the fragment found is the one
        // just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return dash.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    private static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // Waits for the exact count, not a minimum, so a late extra row makes the test fail.
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(Activity activity, RecyclerView list, int nameId, String name) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are searched, which is why layout runs first.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens a broadcast list from Ann's chat list, as gotoBroadCastFragment does. */
    private View openFromChatList(String name, int lists) {
        // lists is the exact number of rows the chat list must show before the click.
        RecyclerView chats = rows(dash.findViewById(android.R.id.content), R.id.rvChat, lists);
        row(dash, chats, R.id.tv_recent_user, name).findViewById(R.id.rlChat).performClick();
        return top().getView();
    }

    /**
     * Sends a DOWN at y 20, four MOVEs 50 ms apart and an UP at 250 ms. From 1000 to 500 the moves
     * land at 875, 750, 625 and 500; equal ends make a tap.
     */
    private static void drag(View v, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    /**
     * Presses the positive button of the most recent dialog, as a user accepting it would.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void createBroadcastListFromSearchAndSelection() throws Exception {
        users();
        dashboard();
        dash.findViewById(R.id.ivCirculateUsers).performClick();
        // The circulate icon puts the user picker on top.
        assertTrue(top() instanceof CircluateUsersFragment);
        RecyclerView users = (RecyclerView) dash.findViewById(R.id.recyclerViewCirculate);
        waitUntil("the users", () -> users.getAdapter() != null);
        dash.findViewById(R.id.imgSearch).performClick();
        ((EditText) dash.findViewById(R.id.edSearchGroupMember)).setText(tag);
        layout(dash);
        // Two of the three tagged users are expected in the search results.
        assertEquals(2, users.getAdapter().getItemCount());
        View fab = dash.findViewById(R.id.fabAdd);
        // A tap on the button with nothing chosen only shows a warning.
        drag(fab, 5, 5);
        assertEquals("Please select at least one member to create a broadcast.", ShadowToast.getTextOfLatestToast());

        users.getChildAt(0).findViewById(R.id.iv_check_circulate).performClick();
        users.getChildAt(1).findViewById(R.id.iv_check_circulate).performClick();
        // Dragging the button down only moves it: no loading, no list
        long t = SystemClock.uptimeMillis();
        // This drag runs 780 px down, from y 20 to 800.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 400, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 800, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        drag(fab, 5, 5);
        waitUntil("the broadcast chat", () -> top() instanceof BroadcastChattingPageFragment);
        // The two selected users give the header "2 Recipients".
        assertEquals("2 Recipients", ((TextView) top().getView().findViewById(R.id.tv_user_name)).getText().toString());
        // The server now lists exactly one chat for Ann, and it is the broadcast list.
        JSONArray lists = a.emit("getAllSingleChat", "userId", a.id).getJSONObject("result").getJSONArray("singleChat");
        assertEquals(1, lists.length());
        JSONObject list = lists.getJSONObject(0);
        assertEquals("broadcast", list.getString("type"));
        JSONArray members = a.emit("getBroadcastMembers", "userId", a.id, "broadcastId", list.getString("id"))
                .getJSONObject("result").getJSONArray("members");
        // Joining the ids checks all three members and their order, with Ann first.
        assertEquals(a.id + b.id + c.id, members.getJSONObject(0).getString("id")
                + members.getJSONObject(1).getString("id") + members.getJSONObject(2).getString("id"));
    }

    @Test
    public void broadcastTextPhotoAndLocationReachEachRecipient() throws Exception {
        users();
        String id = list("Team " + tag, b.id + "," + c.id);
        // Sent before the dashboard opens, so the history starts at one row.
        a.emit("broadcastSend", "userId", a.id, "broadcastId", id, "postType", "text", "message", "earlier");
        dashboard();
        View chat = openFromChatList("Team " + tag, 3); // the list and its two recipients
        RecyclerView history = rows(chat, R.id.recyclerViewChatDetails, 1);
        View send = chat.findViewById(R.id.btn_send_message);
        // Sending with an empty input only shows a warning.
        send.performClick();
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("hello all");
        send.performClick();
        rows(chat, R.id.recyclerViewChatDetails, 2);

        View menu = chat.findViewById(R.id.iv_attachment);
        File png = new File(app.getCacheDir(), "gallery.png");
        Files.write(png.toPath(), PNG);
        menu.performClick();
        chat.findViewById(R.id.gallery_img_btn).performClick();
        // Hands the gallery pick back as if the picker had returned this file.
        shadowOf(dash).receiveResult(shadowOf(dash).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        rows(chat, R.id.recyclerViewChatDetails, 3);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        menu.performClick();
        chat.findViewById(R.id.photo_img_btn).performClick();
        Intent cameraIntent = shadowOf(dash).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // CameraActivity starts its own capture with an output Uri; the test writes the photo into
        // the cache folder under that Uri's last segment.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(app.getCacheDir(), output.getLastPathSegment()).toPath(), PNG); // the device's camera
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera screen's result is forwarded to the dashboard, which started it.
        shadowOf(dash).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        rows(chat, R.id.recyclerViewChatDetails, 4);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // The location screen is expected to finish its setup with this fix as its result, which
        // is forwarded below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        menu.performClick();
        chat.findViewById(R.id.location_img_btn).performClick();
        Intent locationIntent = shadowOf(dash).getNextStartedActivity();
        LocationPostActivity locator = Robolectric.buildActivity(LocationPostActivity.class, locationIntent).setup().get();
        shadowOf(dash).receiveResult(locationIntent, shadowOf(locator).getResultCode(), shadowOf(locator).getResultIntent());
        rows(chat, R.id.recyclerViewChatDetails, 5);
        layout(dash);
        // Index 1 is the typed text and index 4 the location, both on the right side as Ann's own
        // messages.
        assertEquals("hello all", ((TextView) history.getChildAt(1).findViewById(R.id.txtMsgContentRight)).getText().toString());
        assertEquals(View.VISIBLE, history.getChildAt(4).findViewById(R.id.llLocationRight).getVisibility());
        // Without Google Maps the place opens in the device's other map app.
        installMapApp();
        while (shadowOf(dash).getNextStartedActivity() != null) ;
        history.getChildAt(4).findViewById(R.id.llLocationRight).performClick();
        // The geo Uri carries the sent fix as its query.
        assertEquals("geo:0,0?q=52.52,13.405", shadowOf(dash).getNextStartedActivity().getDataString());

        for (Peer p : new Peer[]{b, c}) {
            // Each recipient receives the five sends in order: the earlier text, the typed text,
            // the gallery image, the camera photo and the location.
            assertEquals("earlier", p.nextPush("singleChatRecive").getString("message"));
            JSONObject text = p.nextPush("singleChatRecive");
            assertEquals(a.id + " hello all", text.getString("senderId") + " " + text.getString("message"));
            assertEquals("image", p.nextPush("singleChatRecive").getString("postType"));
            assertNotEquals("", p.nextPush("singleChatRecive").getString("photo"));
            assertEquals("52.52", p.nextPush("singleChatRecive").getString("latitude"));
            // The first row of each recipient's chat list is Ann, with the location as the last
            // message.
            JSONObject chatRow = p.emit("getAllSingleChat", "userId", p.id).getJSONObject("result").getJSONArray("singleChat").getJSONObject(0);
            assertEquals(a.id, chatRow.getString("id"));
            assertEquals("location", chatRow.getJSONObject("chat").getString("postType"));
        }
    }

    @Test
    public void broadcastInfoRenamesAddsAndRemovesRecipients() throws Exception {
        users();
        // Bea is the only recipient, yet the info screen shows two rows, as the server counts Ann
        // among the members.
        String id = list("Team " + tag, b.id);
        dashboard();
        // The chat list holds only this list, so its count is 1.
        openFromChatList("Team " + tag, 1).findViewById(R.id.ll_profile).performClick();
        View info = top().getView();
        rows(info, R.id.recyclerViewGroupInfo, 2);

        info.findViewById(R.id.imgViewEditProfile).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtUserName)).setText("Friends " + tag);
        rename.findViewById(R.id.tvSubmit).performClick();
        CollapsingToolbarLayout title = (CollapsingToolbarLayout) info.findViewById(R.id.collapsing_toolbar);
        waitUntil("the new name", () -> ("Friends " + tag).equals(title.getTitle()));

        info.findViewById(R.id.tvAddGroupMembers).performClick();
        Intent addIntent = shadowOf(dash).getNextStartedActivity();
        // The dashboard is paused and stopped while the add screen covers it, then restarted
        // below, after which the info screen must show three rows.
        controller.pause().stop();
        AddChatGroupMemberActivity add = Robolectric.buildActivity(AddChatGroupMemberActivity.class, addIntent).setup().get();
        RecyclerView users = (RecyclerView) add.findViewById(R.id.recyclerViewChatMember);
        // Users load asynchronously; the adapter appears once they arrive.
        waitUntil("the users", () -> users.getAdapter() != null);
        ((EditText) add.findViewById(R.id.edSearchGroupMember)).setText(tag);
        assertEquals(2, users.getAdapter().getItemCount());
        assertTrue(!row(add, users, R.id.tvGroupUserName, b.name).isEnabled()); // already a recipient
        row(add, users, R.id.tvGroupUserName, c.name).performClick();
        confirm();
        // The add screen finishes once the server accepts Cal.
        waitUntil("the add", add::isFinishing);
        controller.restart().resume();
        RecyclerView members = rows(info, R.id.recyclerViewGroupInfo, 3);

        row(dash, members, R.id.tvGroupUserName, b.name).performClick();
        // Bea's row opens a dialog whose delete item asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteUser).performClick();
        confirm();
        waitUntil("the removal", () -> members.getAdapter().getItemCount() == 2);
        JSONArray left = a.emit("getBroadcastMembers", "userId", a.id, "broadcastId", id).getJSONObject("result").getJSONArray("members");
        assertEquals(2, left.length());
        // Index 1 is Cal, who was added; Bea is gone, and index 0 remains Ann.
        assertEquals(c.id, left.getJSONObject(1).getString("id"));

        info.findViewById(R.id.imgToolbarBack).performClick();
        // Back in the chat, the header shows the new name.
        assertEquals("Friends " + tag, ((TextView) top().getView().findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void swipeDeletesOneBroadcastListFromTheChatList() throws Exception {
        users();
        // Both lists have the same recipients, so only their names tell the rows apart.
        String keep = list("Keep " + tag, b.id + "," + c.id);
        list("Drop " + tag, b.id + "," + c.id);
        dashboard();
        RecyclerView chats = rows(dash.findViewById(android.R.id.content), R.id.rvChat, 2);
        View drop = row(dash, chats, R.id.tv_recent_user, "Drop " + tag);
        // A leftward swipe of 500 px over the row to drop.
        drag(drop, 1000, 500);
        // The row's front slides past the left edge, showing a Delete action behind it.
        assertTrue(drop.findViewById(R.id.rlChat).getLeft() < 0);
        assertEquals("Delete", ((TextView) drop.findViewById(R.id.txtBlock)).getText().toString());
        drop.findViewById(R.id.rlBlock).performClick();
        waitUntil("the row gone", () -> chats.getAdapter().getItemCount() == 1);
        JSONArray left = a.emit("getAllSingleChat", "userId", a.id).getJSONObject("result").getJSONArray("singleChat");
        assertEquals(1, left.length());
        // Only the other list is left on the server.
        assertEquals(keep, left.getJSONObject(0).getString("id"));
    }
}
