/*
 * Drives Ann's one-to-one chat screen under Robolectric while Bob and Cid act only through their
 * Peer objects, which emit socket events, post requests and wait for pushes. A test seeds messages
 * as a peer, opens the dashboard and picks a chat row, then acts through views. It checks the
 * screen through adapter counts and the activity's own chatBeanList, and checks the server through
 * history queries and the pushes the peers receive. Every activity built through open is recorded
 * in opened and torn down after the test, newest first. Helpers lay windows out at 1080×1920 so
 * RecyclerView rows exist to click.
 */
package com.selveno.call_a_com.Chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fxn.pix.Pix;
import com.github.nkzawa.emitter.Emitter;
import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Chat.Adapters.InstanceChattingAdapter;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.Chat.Fragment.MainActivity;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.cameraview.CameraActivity;
import com.selveno.call_a_com.locationsharing.LocationPostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The one-to-one chat (jobs 6-12, 31, 32): Ann is the app's user, Bob and Cid write from their own devices. */
public class ChatTest extends AppTest {
    /**
     * Ann is the signed-in app user; Bob and Cid are fresh server users created for each test.
     */
    private Peer a, b, c;

    /**
     * Emits a text message with empty location and photo fields and returns the server's reply to
     * the emit.
     */
    private static JSONObject send(Peer from, Peer to, String text) throws Exception {
        return from.emit("singleChatSend", "senderId", from.id, "receiverId", to.id, "postType", "text",
                "message", text, "latitude", "", "longitude", "", "address", "", "photo", "");
    }

    /**
     * Set by openDashboard; row and openChat read it, so either is usable only after the dashboard
     * is open.
     */
    private DashboardActivity dashboard;
    /** The dashboard and chats opened, closed after each test so no listener outlives it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void users() throws Exception {
        a = new Peer("Ann Chat");
        b = new Peer("Bob Chat");
        c = new Peer("Cid Chat");
        // Only Ann is signed into the app; the other peers never touch its activities.
        signIn(a);
    }

    @After
    public void close() {
        // Walks the list backwards so a chat is paused, stopped and destroyed before the dashboard
        // that launched it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    /**
     * Robolectric does not lay views out on its own, so without an exact 1080×1920 measure and
     * layout a RecyclerView has no children and findViewByPosition returns null.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private void openDashboard() {
        dashboard = open(Robolectric.buildActivity(DashboardActivity.class));
        // Later steps emit events and wait for pushes, which only reach the screen once the app's
        // shared socket is connected.
        waitUntil("the socket", () -> EggApplication.socket.connected());
    }

    /** The chat-list row of the named partner, once the list shows rows rows. */
    private View row(int rows, String name) {
        // Waits for an exact row count; for example, after Bob and Cid have each written to Ann,
        // row(2, ...) waits for two chat rows.
        waitUntil("the chat list", () -> {
            RecyclerView list = dashboard.findViewById(R.id.rvChat);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        // Lays out only after the count matches, so the rows searched below belong to the loaded
        // data.
        layout(dashboard);
        RecyclerView list = dashboard.findViewById(R.id.rvChat);
        // Matches on the partner name shown in each row; the row order from the server is not
        // relied on.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_recent_user)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    private InstanceChattingPageActivity openChat(View row) {
        // Robolectric records the started intent instead of running it, so the chat is built here
        // from that same intent and gets the extras the dashboard put in it.
        row.findViewById(R.id.rlChat).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Fails early if the row click started something other than the chat screen.
        assertEquals(InstanceChattingPageActivity.class.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(InstanceChattingPageActivity.class, intent));
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Recorded before setup so close still tears the activity down if setup throws.
        opened.add(controller);
        // setup drives the activity through create, start, post-create and resume.
        return controller.setup().get();
    }

    /** The peer has written the texts to Ann; Ann opens that chat from the dashboard's list. */
    private InstanceChattingPageActivity chatWith(Peer peer, String... texts) throws Exception {
        // The messages are written before the dashboard opens, so the chat list already holds
        // exactly one row, for this peer.
        for (String text : texts) send(peer, a, text);
        openDashboard();
        InstanceChattingPageActivity chat = openChat(row(1, peer.name));
        // Uses at least rather than exactly so a caller may have sent more messages earlier, as
        // the photo test does.
        waitUntil("the history", () -> messages(chat).getItemCount() >= texts.length);
        return chat;
    }

    private static Dialog dialog() {
        // Takes the most recently created dialog and asserts it is still on screen before the
        // caller uses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void confirm(String message) {
        AlertDialog alert = (AlertDialog) dialog();
        // Checks the exact question shown before pressing the positive button, so a different
        // confirmation fails the test.
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The soft keyboard shown or hidden: the window resizes, and the layout is redone. */
    private static void keyboard(Activity activity, boolean shown) {
        // A bottom padding of 1000 px shrinks the content the way a resized window does; 0
        // restores it.
        activity.findViewById(android.R.id.content).setPadding(0, 0, 0, shown ? 1000 : 0);
        layout(activity);
        // Fires the global-layout listeners by hand, as a real resize would, so code that watches
        // the layout sees the change.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** The view of the chat's row-th message bubble (laid out). */
    private static View bubble(Activity chat, int row) {
        layout(chat);
        RecyclerView list = chat.findViewById(R.id.recyclerViewChatDetails);
        // Lays out first; findViewByPosition returns null for a position that has no attached
        // view.
        return list.getLayoutManager().findViewByPosition(row);
    }

    private JSONObject history(Peer of, Peer with) throws Exception {
        // Asks the server for the history as seen by of; the result holds the chat array and the
        // isBlocked flag used below.
        return of.emit("getSingleChatUserData", "senderId", of.id, "receiverId", with.id).getJSONObject("result");
    }

    /** Builds the activity that from started for a result, as the device would run it. */
    private static Activity run(Activity from, Class<? extends Activity> expected) {
        // Peeks without consuming, so handBack can later take the same request and deliver its
        // result.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the started activity from the recorded intent as a separate controller, not
        // tracked in opened.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands what done finished with back to from, for the request from made. */
    private static void handBack(Activity from, Activity done) {
        // The result only exists once done has called finish, so an unfinished activity fails
        // here.
        assertTrue(done.isFinishing());
        // Consumes from's pending request and delivers done's result code and result intent to it,
        // matching the request code from used.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body and closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static RecyclerView.Adapter<?> messages(Activity chat) {
        // Returns the live adapter, so each call reflects the current item count.
        return ((RecyclerView) chat.findViewById(R.id.recyclerViewChatDetails)).getAdapter();
    }

    @Test
    public void openFromListSendReceiveAndTicks() throws Exception {
        // Bob writes twice and Cid once, so the list below has two rows and Bob's chat holds two
        // messages.
        send(b, a, "Hi Ann");
        send(b, a, "Are you there?");
        send(c, a, "Hello from Cid");
        openDashboard();
        InstanceChattingPageActivity chat = openChat(row(2, "Bob Chat"));
        waitUntil("the history", () -> messages(chat).getItemCount() == 2);

        ((EditText) chat.findViewById(R.id.et_input_message)).setText("Yes, here");
        chat.findViewById(R.id.btn_send_message).performClick();
        // Bob's device receives Ann's message as a singleChatRecive push, carrying the chatId
        // needed for the delivery receipt.
        JSONObject got = b.nextPush("singleChatRecive");
        assertEquals("Yes, here", got.getString("message"));
        assertEquals(a.id, got.getString("senderId"));
        waitUntil("the sent bubble", () -> messages(chat).getItemCount() == 3);

        // Bob's own chat list shows Ann's row with her last message as the preview and one unread
        // message.
        JSONObject bobsList = b.emit("getAllSingleChat", "userId", b.id).getJSONObject("result");
        JSONObject annRow = bobsList.getJSONArray("singleChat").getJSONObject(0);
        assertEquals(a.id, annRow.getString("id"));
        assertEquals("Yes, here", annRow.getJSONObject("chat").getString("message"));
        assertEquals(1, annRow.getInt("unReadMessage"));

        // Bob reports the message delivered; the server then confirms to Ann as the sender.
        b.emit("singleChatDeliverByReceiver", "senderId", a.id, "receiverId", b.id, "chatId", got.getString("chatId"));
        // singleChatSenderGetConfirmation reloads the history: Ann's message now delivered
        waitUntil("the double tick", () -> beans(chat).size() == 3 && "1".equals(beans(chat).get(2).getIsDelivered()));

        // A message arriving while the chat is open is added live, giving four bubbles.
        send(b, a, "Great");
        waitUntil("the live message", () -> messages(chat).getItemCount() == 4);
    }

    @Test
    public void leavingAndReturningShowsEachNewMessageOnce() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        // The last recorded controller is the chat screen chatWith just opened.
        ActivityController<?> screen = opened.get(opened.size() - 1);
        // Two full leave-and-return cycles; if a resume added another message handler, each new
        // message would be added more than once and the exact count of 3 would fail.
        for (int i = 0; i < 2; i++) screen.pause().stop().restart().resume();
        send(b, a, "Back again?");
        // Waits with at least for each arrival, then the final exact check catches duplicates.
        waitUntil("the first new message", () -> messages(chat).getItemCount() >= 2);
        send(b, a, "Still there?");
        waitUntil("the second new message", () -> messages(chat).getItemCount() >= 3);
        assertEquals(3, messages(chat).getItemCount());
    }

    /** Hands the app's socket a push as the socket client does (the stand-in server sends no read pushes). */
    private static void push(String event, JSONObject result) throws Exception {
        // Wraps the result in the status, message and result envelope the app's listeners read
        // from a push.
        JSONObject push = new JSONObject().put("status", "success").put("message", "").put("result", result);
        // Calls every listener registered on the app's socket for the event directly, on the test
        // thread.
        for (Emitter.Listener listener : EggApplication.socket.listeners(event)) listener.call(push);
    }

    @Test
    public void readPushesReachAChatWithNoMessagesYet() throws Exception {
        // Ann favourites Bob (favType 1) without any messages, so the chat is reached from the
        // favourites list and starts empty.
        Peer.post(APIs.ADDREMOVEFAVORITES_USER_URL, "userId=" + a.id + "&favType=1&favToId=" + b.id);
        openDashboard();
        dashboard.findViewById(R.id.ivMenufavouriteUser).performClick();
        waitUntil("the favourites", () -> {
            RecyclerView list = dashboard.findViewById(R.id.rvFavorite);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        layout(dashboard);
        ((RecyclerView) dashboard.findViewById(R.id.rvFavorite)).getChildAt(0).findViewById(R.id.llFavoriteMain).performClick();
        // Builds the chat from the intent the favourite row click started.
        InstanceChattingPageActivity chat = open(Robolectric.buildActivity(InstanceChattingPageActivity.class,
                shadowOf(dashboard).getNextStartedActivity()));

        // Cid read what Ann wrote him earlier; a group member read Ann's group message
        push("singleChatUpdateFromReceiver", new JSONObject().put("chatId", "c1").put("senderId", a.id).put("receiverId", c.id));
        push("groupAllReceiverReadMessage", new JSONObject().put("chatId", "g1").put("senderId", a.id));
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("Hi Bob");
        chat.findViewById(R.id.btn_send_message).performClick();
        assertEquals("Hi Bob", b.nextPush("singleChatRecive").getString("message"));
        waitUntil("the sent bubble", () -> messages(chat).getItemCount() == 1);
    }

    @Test
    public void cameraGalleryAndLocationBecomeMessages() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        // Fetches an image from the server to serve as both the camera output and the gallery
        // picks.
        byte[] png = get("http://chatserver.example/assets/uploads/groupBackgroundImage/theme_blue.png");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        // Opens the attachment panel, then chooses the camera, which starts CameraActivity for a
        // result.
        chat.findViewById(R.id.iv_attachment).performClick();
        chat.findViewById(R.id.photo_img_btn).performClick();
        Activity camera = run(chat, CameraActivity.class);
        // CameraActivity in turn asks for an image capture and names the file the capture should
        // write.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes into the file behind the FileProvider uri (cache-path "photos")
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is written to the cache file named by the uri's last path segment
        // before the camera is told the capture succeeded.
        Files.write(new File(app.getCacheDir(), output.getLastPathSegment()).toPath(), png);
        // An image capture returns no data intent; the photo is read from the output file instead.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        handBack(chat, camera);
        JSONObject photo = b.nextPush("singleChatRecive");
        assertEquals("image", photo.getString("postType"));
        // Compares the uploaded file with the source bytes, proving the photo reached the server
        // unchanged.
        assertArrayEquals(png, get("http://chat-media.example/assets/uploads/chat/" + photo.getString("photo")));

        chat.findViewById(R.id.iv_attachment).performClick();
        chat.findViewById(R.id.gallery_img_btn).performClick();
        Activity pix = run(chat, Pix.class);
        Intent pick = shadowOf(pix).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // A two-item ClipData is how a multiple selection comes back from the picker.
        picked.setClipData(new ClipData("photos", new String[]{"image/png"}, new ClipData.Item(picture(png, "one.png"))));
        picked.getClipData().addItem(new ClipData.Item(picture(png, "two.png")));
        shadowOf(pix).receiveResult(pick, Activity.RESULT_OK, picked);
        handBack(chat, pix);
        // Each picked photo arrives at Bob as its own image message.
        for (int i = 0; i < 2; i++) {
            JSONObject each = b.nextPush("singleChatRecive");
            assertEquals("image", each.getString("postType"));
            assertTrue(get("http://chat-media.example/assets/uploads/chat/" + each.getString("photo")).length > 0);
        }

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // Gives the location manager a fix at 52.52, 13.405 for LocationPostActivity to send.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        chat.findViewById(R.id.iv_attachment).performClick();
        chat.findViewById(R.id.location_img_btn).performClick();
        // LocationPostActivity finishes with the place, which the chat sends as a location
        // message.
        handBack(chat, run(chat, LocationPostActivity.class));
        JSONObject place = b.nextPush("singleChatRecive");
        assertEquals("location", place.getString("postType"));
        assertEquals("52.52", place.getString("latitude"));
        assertEquals("13.405", place.getString("longitude"));
        // Five bubbles: Bob's first message, the camera photo, two gallery photos and the
        // location.
        waitUntil("all in A's chat", () -> messages(chat).getItemCount() == 5);

        // Without Google Maps the place opens in the device's other map app.
        installMapApp();
        while (shadowOf(chat).getNextStartedActivity() != null) ;
        // Position 4 is the location bubble, the last message sent.
        bubble(chat, 4).findViewById(R.id.imgLocation).performClick();
        // The place opens as a geo uri with the latitude and longitude as the query, e.g.
        // 52.52,13.405.
        assertEquals("geo:0,0?q=52.52,13.405", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void blankMessageGivesToastAndSendsNothing() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("   ");
        chat.findViewById(R.id.btn_send_message).performClick();
        assertEquals(app.getString(R.string.please_type_message), ShadowToast.getTextOfLatestToast());
        // The send button stays enabled after the refusal.
        assertTrue(chat.findViewById(R.id.btn_send_message).isEnabled());
        // Bob's history still holds only his own first message, so nothing was sent.
        assertEquals(1, history(b, a).getJSONArray("chat").length());
    }

    @Test
    public void typingShowsAtThePeerAndLastSeenComesBack() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        TextView status = chat.findViewById(R.id.tv_status);
        // The status line shows a non-empty last-seen text before any typing.
        String lastSeen = status.getText().toString();
        assertTrue(lastSeen.length() > 0);

        // Showing the keyboard pushes a typing status to Bob with Ann's id; hiding it pushes an
        // empty status.
        keyboard(chat, true);
        JSONObject typing = b.nextPush("getTypingStatus");
        assertEquals(a.id, typing.getString("senderId"));
        assertEquals("typing...", typing.getString("status"));
        keyboard(chat, false);
        assertEquals("", b.nextPush("getTypingStatus").getString("status"));

        // Bob typing ("1") replaces the status with typing...; stopping ("0") restores the exact
        // last-seen text.
        b.emit("setTypingStatus", "senderId", b.id, "receiverId", a.id, "typingStatus", "1");
        waitUntil("typing...", () -> "typing...".equals(status.getText().toString()));
        b.emit("setTypingStatus", "senderId", b.id, "receiverId", a.id, "typingStatus", "0");
        waitUntil("the last seen again", () -> lastSeen.equals(status.getText().toString()));
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        View star = chat.findViewById(R.id.iv_favor);
        star.performClick();
        // The star becomes selected only once the server has answered, so it is awaited rather
        // than asserted at once.
        waitUntil("the star on", star::isSelected);
        assertEquals("Added to favourite", ShadowToast.getTextOfLatestToast());
        // The server's list then holds Bob as Ann's first favourite, and after the second tap it
        // is empty.
        assertEquals(b.id, favourites().getJSONObject(0).getString("id"));
        star.performClick();
        waitUntil("the star off", () -> !star.isSelected());
        assertEquals(0, favourites().length());
    }

    private JSONArray favourites() throws Exception {
        // Reads Ann's favourites straight from the server, independent of the screen.
        return new JSONObject(Peer.post("http://chatserver.example/rest-api/v1/user/favouriteUserList",
                "userId=" + a.id)).getJSONArray("result");
    }

    @Test
    public void blockAndUnblockFromListSwipeAndChatMenu() throws Exception {
        send(c, a, "Hi from Cid");
        send(b, a, "Hi from Bob");
        openDashboard();
        // Both Bob and Cid wrote, so two rows; Bob's row starts with the Block action.
        View bob = row(2, "Bob Chat");
        assertEquals("Block", ((TextView) bob.findViewById(R.id.txtBlock)).getText().toString());
        // The swipe action asks for confirmation before blocking.
        bob.findViewById(R.id.rlBlock).performClick();
        confirm(app.getString(R.string.block_user_confirmation_message));
        // Looks the row up again on every poll because the list is rebuilt after the block.
        waitUntil("Bob blocked in the list", () -> "Unblock".equals(
                ((TextView) row(2, "Bob Chat").findViewById(R.id.txtBlock)).getText().toString()));
        // Only the pair Ann and Bob is blocked; Ann and Cid stay unblocked.
        assertEquals("1", history(a, b).getString("isBlocked"));
        assertEquals("0", history(a, c).getString("isBlocked"));

        InstanceChattingPageActivity chat = openChat(row(2, "Bob Chat"));
        waitUntil("the history", () -> messages(chat).getItemCount() == 1);
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("Sorry");
        // Sending to a blocked partner first asks to unblock; confirming clears the flag on screen
        // and on the server.
        chat.findViewById(R.id.btn_send_message).performClick();
        confirm(app.getString(R.string.unblock_user_message));
        // Each message bean carries the block flag, so the first bean reflects the current state.
        waitUntil("Bob unblocked", () -> "0".equals(beans(chat).get(0).getIsBlockedUser()));
        assertEquals("0", history(a, b).getString("isBlocked"));

        // After the unblock the chat menu offers Block User, and using it blocks Bob again.
        chat.findViewById(R.id.imgMenu).performClick();
        TextView block = dialog().findViewById(R.id.tvBlockUnblockUser);
        assertEquals("Block User", block.getText().toString());
        block.performClick();
        confirm(app.getString(R.string.block_user_confirmation_message));
        waitUntil("Bob blocked again", () -> "1".equals(beans(chat).get(0).getIsBlockedUser()));
        assertEquals("1", history(a, b).getString("isBlocked"));
    }

    @Test
    public void copyPasteDeleteSelectedAndClearChat() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "one", "two", "three", "four");
        EditText composer = chat.findViewById(R.id.et_input_message);

        // A long click selects bubble 0; copy, then a long click on the composer opens the paste
        // dialog, pasting "one".
        bubble(chat, 0).findViewById(R.id.relativelayoutLeft).performLongClick();
        chat.findViewById(R.id.imgToolbarCopy).performClick();
        composer.performLongClick();
        dialog().findViewById(R.id.llChatPasteMain).performClick();
        assertEquals("one", composer.getText().toString());

        // Selecting bubble 1 and tapping imgToolbarCopyBack leaves "two" in place, as the later
        // check shows.
        bubble(chat, 1).findViewById(R.id.relativelayoutLeft).performLongClick();
        chat.findViewById(R.id.imgToolbarCopyBack).performClick();
        // Bubble 2 ("three") is selected and deleted, leaving one, two and four.
        bubble(chat, 2).findViewById(R.id.relativelayoutLeft).performLongClick();
        chat.findViewById(R.id.imgToolbarDelete).performClick();
        waitUntil("three deleted", () -> messages(chat).getItemCount() == 3);
        assertEquals("one", beans(chat).get(0).getMessage());
        assertEquals("two", beans(chat).get(1).getMessage());

        // After the delete, position 2 holds "four", which is copied and pasted to replace "one"
        // in the composer.
        bubble(chat, 2).findViewById(R.id.relativelayoutLeft).performLongClick();
        chat.findViewById(R.id.imgToolbarCopy).performClick();
        composer.performLongClick();
        dialog().findViewById(R.id.llChatPasteMain).performClick();
        assertEquals("four", composer.getText().toString());

        // Clear chat empties Ann's side only: her history is empty while Bob's still has all four
        // messages.
        chat.findViewById(R.id.imgMenu).performClick();
        dialog().findViewById(R.id.tvClearChat).performClick();
        confirm("Are you sure you want clear messages in this chat?");
        waitUntil("the chat cleared", () -> messages(chat).getItemCount() == 0);
        assertEquals(0, history(a, b).getJSONArray("chat").length());
        assertEquals(4, history(b, a).getJSONArray("chat").length());
    }

    @Test
    public void photoTapOpensViewerAndPagerShowsIt() throws Exception {
        byte[] png = get("http://chatserver.example/assets/uploads/groupBackgroundImage/theme_green.png");
        // Bob sends the image as a base64 photo before chatWith adds "Look", so the image is
        // bubble 0.
        b.emit("singleChatSend", "senderId", b.id, "receiverId", a.id, "postType", "image", "message", "",
                "latitude", "", "longitude", "", "address", "", "photo", Base64.getEncoder().encodeToString(png));
        InstanceChattingPageActivity chat = chatWith(b, "Look");
        // Tapping the photo shows a dialog and sets the adapter's static imageViewer.
        bubble(chat, 0).findViewById(R.id.imgPhotoLeft).performClick();
        dialog();
        assertNotNull(InstanceChattingAdapter.imageViewer);

        // Opens the photo pager directly with the first message's bean; it has one page and loads
        // the image.
        Intent pager = new Intent(app, MainActivity.class).putExtra("ChatBean", beans(chat).get(0));
        MainActivity photo = open(Robolectric.buildActivity(MainActivity.class, pager));
        ViewPager viewPager = photo.findViewById(R.id.pager);
        assertEquals(1, viewPager.getAdapter().getCount());
        ImageView image = photo.findViewById(R.id.image);
        waitUntil("the photo", () -> image.getDrawable() != null);
    }

    @Test
    public void messageForAnotherChatNotifiesAndOpensDashboard() throws Exception {
        InstanceChattingPageActivity chat = chatWith(b, "Hi");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cid writes while Ann is in Bob's chat.
        send(c, a, "Psst, it's Cid");
        // The message raises exactly one notification instead of appearing in the open chat.
        waitUntil("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Psst, it's Cid", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification opens the dashboard with a notification_id extra, and Bob's chat still
        // shows only its one message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("notification_id"));
        assertEquals(1, messages(chat).getItemCount());
    }

    private Uri picture(byte[] bytes, String name) throws Exception {
        // Writes the bytes into the app's files directory and returns a file uri, as a picker
        // result would carry.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** The chat's messages as the screen holds them. */
    @SuppressWarnings("unchecked")
    private static List<ChatBean> beans(InstanceChattingPageActivity chat) {
        try {
            // Reads the activity's private chatBeanList; reflection returns the field's list
            // object itself, so it reflects later changes.
            Field f = InstanceChattingPageActivity.class.getDeclaredField("chatBeanList");
            f.setAccessible(true);
            return (List<ChatBean>) f.get(chat);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test with the reflection error as its cause.
            throw new IllegalStateException(e);
        }
    }
}
