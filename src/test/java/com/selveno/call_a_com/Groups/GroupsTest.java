/*
 * Robolectric tests of the group features: the group list, creating groups, group chat, group
 * info, search and join, favourites, exit and delete, and chat themes. Other users are Peer
 * objects that create groups, send messages and query the server over their own sockets, while the
 * signed-in peer drives the real activities. Assertions read both the views and the server, often
 * through another peer's pushes taken in order with nextPush. Static helpers share the steps:
 * group and say set up data, groupsTab and row bring list rows into view, open and pickImage run
 * activities that a click started, and confirm, menu and themes work the app's dialogs.
 */
package com.selveno.call_a_com.Groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Chat.Adapters.InstanceChattingAdapter;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.GroupListAdapter;
import com.selveno.call_a_com.Groups.Adapters.GroupSearchListAdapter;
import com.selveno.call_a_com.Groups.Fragment.AddChatGroupMemberActivity;
import com.selveno.call_a_com.Groups.Fragment.CreateNewGroupFragment;
import com.selveno.call_a_com.Groups.Fragment.FavoriteGroupFragment;
import com.selveno.call_a_com.Groups.Fragment.GroupChatInfoActivity;
import com.selveno.call_a_com.Groups.Fragment.GroupChatInfoFragmentTemp;
import com.selveno.call_a_com.Groups.Fragment.GroupFragment;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.activity.CreateTextWaterMarkActivity;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.cameraview.CameraActivity;
import com.selveno.call_a_com.cameraview.ImageVideoSelectionActivity;
import com.selveno.call_a_com.locationsharing.LocationPostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class GroupsTest extends AppTest {

    /** A 1x1 PNG, as the device's camera or gallery hands it over. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    /**
     * Overwrites file with the PNG bytes and returns that same file. This lets a call sit inside
     * Uri.fromFile(...) or fill a file that another object already named, as with the camera's
     * photo field.
     */
    static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /** Peer admin creates a group of the given members over its socket; returns the group id. */
    static String group(Peer admin, String name, Peer... members) throws Exception {
        // Member ids are joined with commas after the admin's own id, so the admin is always a
        // member. For example, admin 7 with members 8 and 9 gives "7,8,9".
        StringBuilder ids = new StringBuilder(admin.id);
        for (Peer m : members) ids.append(',').append(m.id);
        // The group is created with an empty photo. Its id is read from result.id of the socket
        // reply, and a reply without it throws JSONException.
        JSONObject reply = admin.emit("createGroup", "userId", admin.id, "groupName", name, "memberIds", ids, "groupPhoto", "");
        return reply.getJSONObject("result").getString("id");
    }

    static void say(Peer from, String groupId, String text) throws Exception {
        // The message goes out over the sender's own socket as a text post, and the reply is not
        // used.
        from.emit("groupChatSend", "groupId", groupId, "userId", from.id, "postType", "text", "message", text);
    }

    /** The dashboard of the signed-in user with its Groups tab selected, once n groups are listed. */
    static RecyclerView groupsTab(DashboardActivity dash, int n) {
        // Every caller has already built the dashboard; the tab is selected only once the app-wide
        // socket is connected.
        waitUntil("the socket", () -> EggApplication.socket.connected());
        ((TabLayout) dash.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // GroupFragment.getInstant() is read after the tab switch, and the list is looked up in
        // that fragment's own view.
        RecyclerView list = (RecyclerView) GroupFragment.getInstant().getView().findViewById(R.id.rvGroup);
        // The adapter may still be null, and the count must equal n exactly. groupsTab(dash, 0)
        // therefore waits for an adapter with no rows, and a list showing more than n rows never
        // passes.
        waitUntil(n + " groups", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The row view at position, after a layout pass that brings it on screen. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so the list scrolls to the
        // position and is measured and laid out at a fixed 1080 by 1920. Without that pass,
        // findViewHolderForAdapterPosition returns null for rows that were never drawn. Each call
        // lays the list out again, so calls inside waitUntil see the latest bound data.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // If the position is still off screen after this layout, the view holder is null and this
        // line throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // The id is looked up from the activity's decor view, so any view in its window can be
        // read.
        return text(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class of owner, not its superclasses, and
        // setAccessible lets private fields be read. Because the cast is unchecked, a wrong T
        // shows up as a ClassCastException at the caller.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * The activity that from started, created and resumed. It is not attached to a window: the
     * group info's app bar lays itself out again on every frame, which the paused looper would run
     * for ever.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each call takes the next activity started
        // from from, in order. The class check fails the test if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // These lifecycle steps are those of setup() without visible().
        return Robolectric.buildActivity(expected, intent).create().start().postCreate(null).resume();
    }

    /** Runs the picker activity that host started for a result, as the user picks a PNG in the gallery. */
    static void pickImage(Activity host, Class<? extends Activity> picker) throws Exception {
        // The intent that host started for a result must name the picker. The same intent is used
        // later to route the result back to host.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(picker, started).setup().get();
        // A temporary PNG file is the image the user picks in the gallery.
        Uri picked = Uri.fromFile(png(File.createTempFile("gallery", ".png")));
        // The picker has itself started a gallery request. Answering it with RESULT_OK and the
        // file's Uri makes the picker finish with its own result.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The picker's result code and intent reach host under the original started intent, so
        // host's onActivityResult sees its own request code.
        shadowOf(host).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /**
     * b's group Trail holds a, b and c, and c's group Choir holds a and c. Only Trail has a
     * message before a signs in.
     */
    @Test
    public void groupListShowsMembersLastMessageAndUnread() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        String trail = group(b, "Trail " + b.id, a, c);
        group(c, "Choir " + c.id, a);
        say(b, trail, "Summit at 9");
        signIn(a);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dash = dashboard.get();
        RecyclerView list = groupsTab(dash, 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Trail " + b.id, text(first, R.id.tv_recent_group));
        // Three occupants: the creator b plus the members a and c.
        assertEquals("3 Occupants", text(first, R.id.tv_group_occupants));
        assertEquals("Summit at 9", text(first, R.id.tv_recent_group_message));
        // One unread message, the one b sent before a signed in.
        assertEquals("1", text(first, R.id.tv_group_message_badge));
        assertEquals("Choir " + c.id, text(second, R.id.tv_recent_group));
        // Choir has no messages, so its unread badge is hidden rather than showing zero.
        assertEquals(View.GONE, second.findViewById(R.id.tv_group_message_badge).getVisibility());
        // c created Choir, so a is offered Exit; the swipe test shows Delete group for a group
        // that a created.
        assertEquals("Exit", text(second, R.id.txtLeave));

        say(b, trail, "Bring water");
        // The open list must pick up b's new message without being rebuilt, and the badge must
        // then count both unread messages.
        waitUntil("B's new message in A's list", () -> "Bring water".equals(text(row(list, 0), R.id.tv_recent_group_message)));
        assertEquals("2", text(row(list, 0), R.id.tv_group_message_badge));

        // A reads the chat and comes back: the list no longer counts those messages as unread.
        row(list, 0).findViewById(R.id.rlChat).performClick();
        ActivityController<InstanceChattingPageActivity> chat = open(dash, InstanceChattingPageActivity.class);
        // Both of b's messages are loaded into the chat history.
        waitUntil("the history", () -> ((RecyclerView) chat.get().findViewById(R.id.recyclerViewChatDetails)).getAdapter().getItemCount() == 2);
        // The dashboard is paused before the back press, so the resume that follows runs its
        // resume path again; that is when the badge must disappear.
        dashboard.pause();
        chat.get().onBackPressed();
        dashboard.resume();
        waitUntil("no unread messages", () -> row(list, 0).findViewById(R.id.tv_group_message_badge).getVisibility() == View.GONE);
    }

    @Test
    public void createGroupWithMembersNameAndPhoto() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // a has no groups yet, so the tab waits for an empty list.
        groupsTab(dash, 0);
        dash.findViewById(R.id.ivCreateGroup).performClick();
        waitUntil("the new group form", () -> dash.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof CreateNewGroupFragment);
        CreateNewGroupFragment form = (CreateNewGroupFragment) dash.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        View view = form.getView();
        RecyclerView users = (RecyclerView) view.findViewById(R.id.rvCreateGroup);
        waitUntil("the user list", () -> users.getAdapter() != null);

        // Confirming with nobody checked must be refused with the member toast.
        view.findViewById(R.id.btn_confirm).performClick();
        assertEquals(dash.getString(R.string.please_select_one_member_to_create_group), ShadowToast.getTextOfLatestToast());
        // The form's private userBeanList gives the row order, so the rows of b and c are found by
        // user id. If either user is missing, the loop runs off the end and throws
        // IndexOutOfBoundsException.
        List<UserBean> shown = field(form, "userBeanList");
        for (Peer member : new Peer[]{b, c}) {
            int position = 0;
            while (!shown.get(position).getUserIid().equals(member.id)) position++;
            row(users, position).findViewById(R.id.iv_check_circulate).performClick();
        }
        // With members chosen but no name, confirm is refused again, this time with the name
        // toast.
        view.findViewById(R.id.btn_confirm).performClick();
        assertEquals(dash.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.et_group_name)).setText("Book club " + a.id);
        view.findViewById(R.id.imgGroupprofile).performClick();
        // The dashboard, which hosts the form fragment, is the activity that receives the picked
        // PNG.
        pickImage(dash, ImageVideoSelectionActivity.class);
        view.findViewById(R.id.btn_confirm).performClick();
        // An empty back stack means the form was popped after the group was created.
        waitUntil("back on the dashboard", () -> dash.getSupportFragmentManager().getBackStackEntryCount() == 0);

        RecyclerView list = groupsTab(dash, 1);
        // Three occupants: a and the two checked members.
        assertEquals("3 Occupants", text(row(list, 0), R.id.tv_group_occupants));
        // Seen from the server through c, c's only group carries the typed name and a photo ending
        // in .png.
        JSONArray ofC = c.emit("getAllGroupChat", "userId", c.id).getJSONArray("result");
        JSONObject info = ofC.getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("Book club " + a.id, info.getString("groupName"));
        assertTrue(info.getString("groupPhoto").endsWith(".png"));
    }

    /** A on the dashboard opens the chat of its only group. */
    static ActivityController<InstanceChattingPageActivity> openOnlyGroup(Peer a, int messages) {
        // The helper signs a in itself, so callers must not. a must belong to exactly one group,
        // because groupsTab waits for a count of 1.
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        row(groupsTab(dash, 1), 0).findViewById(R.id.rlChat).performClick();
        ActivityController<InstanceChattingPageActivity> chat = open(dash, InstanceChattingPageActivity.class);
        RecyclerView history = (RecyclerView) chat.get().findViewById(R.id.recyclerViewChatDetails);
        // The history count must equal messages exactly; a count of 0 waits for an empty adapter.
        waitUntil(messages + " messages", () -> history.getAdapter().getItemCount() == messages);
        return chat;
    }

    @Test
    public void groupChatSendsTextLocationAndPhotoAndShowsMessagesLive() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        String trail = group(b, "Trail " + b.id, a, c);
        say(b, trail, "Hello all");
        InstanceChattingPageActivity chat = openOnlyGroup(a, 1).get();
        // chatBeanList is read once, so later checks only see changes if the activity keeps
        // updating this same list object.
        List<ChatBean> shown = field(chat, "chatBeanList");
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("Hi from Ann");
        chat.findViewById(R.id.btn_send_message).performClick();
        // c's pushes are taken in order, so b's earlier message comes first and a's new one
        // second.
        assertEquals("Hello all", c.nextPush("groupChatRecive").getString("message"));
        assertEquals("Hi from Ann", c.nextPush("groupChatRecive").getString("message"));

        say(b, trail, "Welcome");
        // b's new message must be appended to the open chat's list, so the last element is
        // checked.
        waitUntil("B's message in A's open chat", () -> shown.get(shown.size() - 1).getMessage().equals("Welcome"));
        assertEquals("Welcome", c.nextPush("groupChatRecive").getString("message"));

        // Permissions are granted on the application before the buttons that need them are
        // clicked.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1374);
        here.setLongitude(11.5755);
        // The LocationManager reports 48.1374, 11.5755 as the current GPS fix.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        chat.findViewById(R.id.location_img_btn).performClick();
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The location activity runs its full setup, and its result goes back to the chat under
        // the intent that started it.
        Activity locate = Robolectric.buildActivity(LocationPostActivity.class, asked).setup().get();
        shadowOf(chat).receiveResult(asked, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
        JSONObject location = c.nextPush("groupChatRecive");
        assertEquals("location", location.getString("postType"));
        // The latitude arrives as the string "48.1374", the value simulated above.
        assertEquals("48.1374", location.getString("latitude"));

        chat.findViewById(R.id.photo_img_btn).performClick();
        asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity camera = Robolectric.buildActivity(CameraActivity.class, asked).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // The camera activity's private photo file is filled with the PNG before its capture
        // request is answered with RESULT_OK and no data.
        png(field(camera, "photo")); // the file behind EXTRA_OUTPUT
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("image", c.nextPush("groupChatRecive").getString("postType"));

        // After a photo the history is loaded again: the location keeps its address.
        waitUntil("the reloaded history", () -> shown.size() == 5 && shown.get(4).getPostType().equals("image"));
        // The reloaded location entry's private address field must equal the address that was
        // pushed to c.
        assertEquals(location.getString("address"), field(shown.get(3), "address"));
    }

    @Test
    public void groupPlaceTakesNoLongPressLeftByTheTextRowItsViewShowedBefore() throws Exception {
        Peer a = new Peer("Ann Fox"), b = new Peer("Ben Fox");
        // A group of a and b whose history has a location post at index 2, between text notes 0, 1
        // and 3 to 19, making 20 messages.
        String hike = group(b, "Hike " + b.id, a);
        say(b, hike, "note 0");
        say(b, hike, "note 1");
        b.emit("groupChatSend", "groupId", hike, "userId", b.id, "postType", "location", "message", "",
                "latitude", "48.1374", "longitude", "11.5755", "address", "Munich");
        for (int i = 3; i < 20; i++) say(b, hike, "note " + i);
        InstanceChattingPageActivity chat = openOnlyGroup(a, 20).get();
        RecyclerView history = (RecyclerView) chat.findViewById(R.id.recyclerViewChatDetails);
        // Lays the list out from the top so that the location row at index 2 is bound.
        row(history, 0);
        say(b, hike, "one more"); // the list is drawn again, and the place's row takes a note's view
        // A count of 21 means b's extra message has reached the adapter.
        waitUntil("the new note", () -> history.getAdapter().getItemCount() == 21);
        // Long-pressing the left bubble of the location row must not select it for deletion, so
        // selectedDeleteMessgaeList must stay empty.
        row(history, 2).findViewById(R.id.relativelayoutLeft).performLongClick();
        assertEquals(0, ((InstanceChattingAdapter) history.getAdapter()).selectedDeleteMessgaeList.size());
    }

    /** Clicks the positive button of the confirmation the app shows. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupInfoRenamesChangesPhotoAddsRemovesAndMessagesMembers() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        // a creates Band with c, so a is its admin and the group has 2 members.
        group(a, "Band " + a.id, c);
        ActivityController<InstanceChattingPageActivity> chat = openOnlyGroup(a, 0);
        chat.get().findViewById(R.id.ll_profile).performClick();
        ActivityController<GroupChatInfoActivity> infoScreen = open(chat.get(), GroupChatInfoActivity.class);
        GroupChatInfoActivity info = infoScreen.get();
        waitUntil("the members", () -> text(info, R.id.tvGroupMemberCount).equals("2 Members"));

        info.findViewById(R.id.imgViewEditProfile).performClick();
        // The rename dialog is the latest dialog shown, the one the edit click opened.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtUserName)).setText("Brass band " + a.id);
        rename.findViewById(R.id.tvSubmit).performClick();
        // Success of the rename is judged by the toast text; the server is checked later through
        // c.
        waitUntil("the new name", () -> "Group name updated".equals(ShadowToast.getTextOfLatestToast()));
        info.findViewById(R.id.imgGroupInfo).performClick();
        pickImage(info, ImageVideoSelectionActivity.class);
        waitUntil("the new photo", () -> "Group photo updated".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.tvAddGroupMembers).performClick();
        AddChatGroupMemberActivity add = open(info, AddChatGroupMemberActivity.class).get();
        RecyclerView users = (RecyclerView) add.findViewById(R.id.recyclerViewChatMember);
        waitUntil("the users", () -> users.getAdapter() != null);
        int position = 0;
        while (!add.userBeanArrayList.get(position).getUserIid().equals(b.id)) position++;
        row(users, position).findViewById(R.id.rlChatItemParent).performClick();
        confirm();
        // The add screen finishing is taken as the sign that b was added.
        waitUntil("B added", add::isFinishing);
        // Pausing and resuming the info screen makes it load the member list again.
        infoScreen.pause().resume();
        RecyclerView members = (RecyclerView) info.findViewById(R.id.recyclerViewGroupInfo);
        waitUntil("three members", () -> members.getAdapter().getItemCount() == 3);

        // b is the third row, after the two existing members.
        assertEquals(b.name, text(row(members, 2), R.id.tvGroupUserName));
        row(members, 2).findViewById(R.id.rlChatItemParent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteUser).performClick();
        // A one-element array lets the anonymous observer add to a count that the test reads
        // afterwards.
        int[] removals = {0};
        // The observer is registered before the removal is confirmed, so it sees the adapter's
        // notification. A plain notifyDataSetChanged does not call onItemRangeRemoved, so a count
        // of 1 requires a single targeted row removal.
        members.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removals[0] += count;
            }
        });
        confirm();
        waitUntil("B removed", () -> members.getAdapter().getItemCount() == 2);
        assertEquals("rows announced as removed", 1, removals[0]);
        // c moves up to row 1 once b's row is removed.
        assertEquals(c.name, text(row(members, 1), R.id.tvGroupUserName));

        // b, now removed, has no groups on the server, while c sees the new name and a .png photo.
        assertEquals(0, b.emit("getAllGroupChat", "userId", b.id).getJSONArray("result").length());
        JSONObject ofC = c.emit("getAllGroupChat", "userId", c.id).getJSONArray("result").getJSONObject(0);
        assertEquals("Brass band " + a.id, ofC.getJSONObject("groupInfo").getString("groupName"));
        assertTrue(ofC.getJSONObject("groupInfo").getString("groupPhoto").endsWith(".png"));
        // After info is finished, cycling the chat through pause and resume must show the new
        // group name in the chat header.
        info.finish();
        chat.pause().resume();
        assertEquals("Brass band " + a.id, text(chat.get(), R.id.tv_user_name));

        row(members, 1).findViewById(R.id.rlChatItemParent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvViewProfileOfUser).performClick();
        // View profile starts an activity whose profileId extra is c's id.
        assertEquals(c.id, shadowOf(info).getNextStartedActivity().getStringExtra("profileId"));
        row(members, 1).findViewById(R.id.rlChatItemParent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageToThatUser).performClick();
        // Message to that user opens a one-to-one chat with c; c must receive the text as a
        // singleChatRecive push.
        InstanceChattingPageActivity toC = open(info, InstanceChattingPageActivity.class).get();
        waitUntil("C's name", () -> text(toC, R.id.tv_user_name).equals(c.name));
        ((EditText) toC.findViewById(R.id.et_input_message)).setText("Welcome, Cid");
        toC.findViewById(R.id.btn_send_message).performClick();
        assertEquals("Welcome, Cid", c.nextPush("singleChatRecive").getString("message"));
    }

    /** The group's photo on the server, as member sees it. */
    static String photoOf(Peer member) throws Exception {
        // Reads groupInfo.groupPhoto of the first group in member's list, so member is expected to
        // be in one group only.
        return member.emit("getAllGroupChat", "userId", member.id).getJSONArray("result").getJSONObject(0).getJSONObject("groupInfo").getString("groupPhoto");
    }

    /**
     * Picks a photo, then a video from the gallery, on a group info screen (photo opens the picker from
     * host), and after the rename that follows finds the photo still the first one.
     */
    static void photoThenVideo(Activity host, View photo, Peer member, Runnable rename) throws Exception {
        photo.performClick();
        pickImage(host, ImageVideoSelectionActivity.class);
        waitUntil("the new photo", () -> "Group photo updated".equals(ShadowToast.getTextOfLatestToast()));
        // The photo that was just set becomes the value to compare against at the end.
        String first = photoOf(member);
        File clip = File.createTempFile("clip", ".mp4");
        // A small file with an .mp4 name is the video that the picker returns.
        Files.write(clip.toPath(), "....ftypmp42".getBytes("US-ASCII"));
        photo.performClick();
        // The picker hands back the video the user chose in it.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Unlike in pickImage, no picker activity is run: host gets RESULT_OK with the file path
        // in the result extra and no data Uri.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", clip.getPath()));
        rename.run();
        waitUntil("the new name", () -> "Group name updated".equals(ShadowToast.getTextOfLatestToast()));
        // The rename saves the group after the video was picked, yet the server photo must still
        // be the first one, so the video was not taken as the group photo.
        assertEquals(first, photoOf(member));
    }

    @Test
    public void aVideoPickedOnGroupInfoLeavesTheGroupPhoto() throws Exception {
        Peer a = new Peer("Ann Lee"), c = new Peer("Cid Moss");
        String band = group(a, "Band " + a.id, c);
        // a is signed in here, and the dashboard built later reuses that sign-in.
        InstanceChattingPageActivity chat = openOnlyGroup(a, 0).get();
        chat.findViewById(R.id.ll_profile).performClick();
        GroupChatInfoActivity info = open(chat, GroupChatInfoActivity.class).get();
        waitUntil("the members", () -> text(info, R.id.tvGroupMemberCount).equals("2 Members"));
        // On the newer screen the photo is imgGroupInfo, and renaming goes through the edit
        // dialog.
        photoThenVideo(info, info.findViewById(R.id.imgGroupInfo), c, () -> {
            info.findViewById(R.id.imgViewEditProfile).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtUserName)).setText("Brass band");
            ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        });

        // The older info screen, with the same group.
        GroupInfoBean same = new GroupInfoBean();
        same.setUserIid(band);
        Bundle args = new Bundle();
        args.putSerializable("groupInfoBean", same);
        GroupChatInfoFragmentTemp older = new GroupChatInfoFragmentTemp();
        older.setArguments(args);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The older fragment is put into the dashboard's main container and the back stack, like
        // any other screen.
        dash.getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, older).addToBackStack(null).commit();
        // Idling the main looper runs the committed transaction, so the fragment's view exists
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = older.getView();
        waitUntil("its members", () -> ((RecyclerView) screen.findViewById(R.id.recyclerViewGroupInfo)).getAdapter() != null);
        // On the older screen, imgViewEditProfile opens the picker, and the name field saves on
        // IME_ACTION_DONE.
        photoThenVideo(dash, screen.findViewById(R.id.imgViewEditProfile), c, () -> {
            EditText name = (EditText) screen.findViewById(R.id.edGroupName);
            name.setText("Wind band");
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        });
    }

    @Test
    public void searchJoinsAPublicGroupAfterItsTermsAndOpensAPrivateOne() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        // The tag contains a's id, so searching for it finds only this test's two groups.
        String tag = " k" + a.id;
        String quilters = group(b, "Quilters" + tag, c);
        // c's group Secret is private and already includes a, while Quilters is b's group with c
        // and without a.
        JSONObject made = c.emit("createGroup", "userId", c.id, "groupName", "Secret" + tag, "memberIds", a.id, "groupType", "private");
        say(c, made.getJSONObject("result").getString("id"), "Secret plans");
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // a's list holds only Secret, the one group a belongs to.
        RecyclerView list = groupsTab(dash, 1);
        dash.findViewById(R.id.ivFindGroup).performClick();
        ((EditText) dash.findViewById(R.id.edSearchGroupMember)).setText(tag.trim());
        // Search results replace the list's adapter with a GroupSearchListAdapter.
        waitUntil("two groups found", () -> list.getAdapter() instanceof GroupSearchListAdapter && list.getAdapter().getItemCount() == 2);
        View join = row(list, 0), secret = row(list, 1);
        assertEquals("Quilters" + tag, text(join, R.id.tv_recent_group));
        // Secret, which a already belongs to, shows no join button.
        assertEquals(View.GONE, secret.findViewById(R.id.tvGroupJoin).getVisibility());

        secret.findViewById(R.id.llSearchLayoutMain).performClick();
        InstanceChattingPageActivity chat = open(dash, InstanceChattingPageActivity.class).get();
        RecyclerView history = (RecyclerView) chat.findViewById(R.id.recyclerViewChatDetails);
        // The private group's chat opens directly, showing c's one message.
        waitUntil("the private group's history", () -> history.getAdapter().getItemCount() == 1);
        ((EditText) chat.findViewById(R.id.et_input_message)).setText("Count me in");
        chat.findViewById(R.id.btn_send_message).performClick();
        assertEquals("Count me in", c.nextPush("groupChatRecive").getString("message"));

        join.findViewById(R.id.tvGroupJoin).performClick();
        // The terms dialog may appear late, so the test waits until the latest dialog holds
        // btnAccept.
        waitUntil("the terms", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        // After accepting, the list is back on a GroupListAdapter and shows both groups.
        waitUntil("the joined group in A's list", () -> list.getAdapter() instanceof GroupListAdapter && list.getAdapter().getItemCount() == 2);
        // Quilters now has three members: b, c and a.
        assertEquals(3, b.emit("getGroupMembers", "userId", b.id, "groupId", quilters).getJSONObject("result").getJSONArray("members").length());
    }

    @Test
    public void favouriteGroupsAreStarredListedOpenedAndUnstarred() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        // a is in Chess, made by b, and in Runners, made by c with b as well.
        String chess = group(b, "Chess " + b.id, a);
        group(c, "Runners " + c.id, a, b);
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The test takes row 0 to be Runners, which the favourites assertions below confirm by
        // name.
        row(groupsTab(dash, 2), 0).findViewById(R.id.rlChat).performClick();
        InstanceChattingPageActivity runners = open(dash, InstanceChattingPageActivity.class).get();
        runners.findViewById(R.id.iv_favor).performClick();
        waitUntil("the star", () -> runners.findViewById(R.id.iv_favor).isSelected());
        // Chess is starred directly on the server with favType=1, without going through a's
        // screens.
        Peer.post(APIs.ADDREMOVEFAVORITES_GROUP_URL, "userId=" + a.id + "&favType=1&groupId=" + chess); // from A's other device

        dash.findViewById(R.id.ivFavouriteGroup).performClick();
        waitUntil("the favourites", () -> dash.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof FavoriteGroupFragment);
        RecyclerView favourites = (RecyclerView) dash.findViewById(R.id.rvFavorite);
        // Both the group starred in the chat and the one starred on the server are listed.
        waitUntil("two favourites", () -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 2);
        assertEquals("Runners " + c.id, text(row(favourites, 0), R.id.tv_user_name));
        // Row 1 is Chess, and unstarring it leaves one favourite.
        row(favourites, 1).findViewById(R.id.imgUnFavorite).performClick();
        waitUntil("Chess unstarred", () -> favourites.getAdapter().getItemCount() == 1);

        row(favourites, 0).findViewById(R.id.llFavoriteMain).performClick();
        InstanceChattingPageActivity again = open(dash, InstanceChattingPageActivity.class).get();
        assertEquals("Runners " + c.id, text(again, R.id.tv_user_name));
        // Opened from the favourites, the chat shows its star already on.
        assertTrue(again.findViewById(R.id.iv_favor).isSelected());
        again.findViewById(R.id.iv_favor).performClick();
        waitUntil("the star off", () -> !again.findViewById(R.id.iv_favor).isSelected());
        // After the last star is removed, the server lists no favourite groups for a.
        assertEquals(0, new JSONObject(Peer.post(APIs.GETFAVORITES_GROUP_URL, "userId=" + a.id)).getJSONArray("result").length());
    }

    @Test
    public void swipeExitsOneGroupAndDeletesTheOwnOne() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        // a created Alpha with b; b created Beta with a and c.
        String alpha = group(a, "Alpha " + a.id, b);
        String beta = group(b, "Beta " + b.id, a, c);
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = groupsTab(dash, 2);
        for (String label : new String[]{"Exit", "Delete group"}) {
            // Picks the row whose leave label matches: Exit for Beta, and Delete group for Alpha,
            // which a created. The list order therefore does not matter.
            int position = text(row(list, 0), R.id.txtLeave).equals(label) ? 0 : 1;
            row(list, position).findViewById(R.id.rlLeave).performClick();
            confirm();
            int left = list.getAdapter().getItemCount();
            waitUntil(label, () -> list.getAdapter().getItemCount() == left - 1);
        }
        JSONArray ofB = b.emit("getAllGroupChat", "userId", b.id).getJSONArray("result");
        // b keeps only Beta, which has 2 members after a left. Alpha is deleted, so c's request
        // for its members answers with status fail.
        assertEquals(1, ofB.length());
        assertEquals(beta, ofB.getJSONObject(0).getJSONObject("groupInfo").getString("id"));
        assertEquals(2, ofB.getJSONObject(0).getJSONArray("members").length());
        assertEquals("fail", c.emit("getGroupMembers", "userId", c.id, "groupId", alpha).getString("status"));
    }

    /** The group chat's menu, once the theme catalogue has come. */
    static Dialog menu(InstanceChattingPageActivity chat) {
        // The dialog shown before the click is kept, so the wait ends only when a new dialog
        // appears, whether or not a menu was shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        chat.findViewById(R.id.imgMenu).performClick();
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** The theme grid: the gallery, then the catalogue's 3 images and 5 colours. */
    static RecyclerView themes(InstanceChattingPageActivity chat) {
        // With the gallery at position 0, the images are at positions 1 to 3 and the colours at 4
        // to 8.
        menu(chat).findViewById(R.id.tvChatTheme).performClick();
        return (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewChatTheme);
    }

    @Test
    public void chatThemeTakesAColourAnImageAnUploadAndAWatermark() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        String choir = group(b, "Choir " + b.id, a, c);
        // The helper returns the controller, so visible() can still attach the chat to a window
        // here.
        InstanceChattingPageActivity chat = openOnlyGroup(a, 0).visible().get(); // laid out: backgrounds load at its size
        View back = chat.findViewById(R.id.rlChatBack);
        // Position 5 is the second colour. Done sends it, and c receives its colour code.
        row(themes(chat), 5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvToolbarDone).performClick();
        assertEquals("#E3F2FD", c.nextPush("updateGroupBackgroundInfo").getString("backgroundColorCode"));
        assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) back.getBackground()).getColor());
        // B changes the colour: A's open chat follows (before any image, which loads late).
        b.emit("setGroupBackgroundInfo", "userId", b.id, "groupId", choir, "groupBackgroundType", "color", "groupBackgroundId", "bc3");
        waitUntil("B's colour in A's chat", () -> back.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) back.getBackground()).getColor() == Color.parseColor("#FCE4EC"));
        assertEquals("#FCE4EC", c.nextPush("updateGroupBackgroundInfo").getString("backgroundColorCode"));

        row(themes(chat), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvToolbarDone).performClick();
        // Position 1 is the first catalogue image, which is pushed by its file name.
        assertEquals("theme_blue.png", c.nextPush("updateGroupBackgroundInfo").getString("backgroundImage"));

        row(themes(chat), 0).performClick();
        // Position 0 opens the gallery, and the result is given straight back with a PNG Uri.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(File.createTempFile("gallery", ".png")))));
        // The uploaded image's name begins with the group id.
        assertTrue(c.nextPush("updateGroupBackgroundInfo").getString("backgroundImage").startsWith(choir));

        menu(chat).findViewById(R.id.tvCreateWaterMark).performClick();
        CreateTextWaterMarkActivity watermark = open(chat, CreateTextWaterMarkActivity.class).get();
        ((EditText) watermark.findViewById(R.id.etWaterMarkText)).setText("Choir of " + b.name);
        watermark.findViewById(R.id.btnCreateWaterMark).performClick();
        // The watermark screen finishes once it is created, and the server then records the
        // background type as watermark.
        waitUntil("the watermark", watermark::isFinishing);
        JSONObject ofC = c.emit("getGroupChatUserData", "userId", c.id, "groupId", choir).getJSONObject("result");
        assertEquals("watermark", ofC.getJSONObject("groupBackgroundInfo").getString("groupBackgroundType"));
    }

    /** The older group info screen, which nothing opens any more, still opens with its members. */
    @Test
    public void olderGroupInfoScreenOpensWithItsMembers() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray");
        // The bean carries the group id, set through setUserIid, and the group name.
        GroupInfoBean spare = new GroupInfoBean();
        spare.setUserIid(group(b, "Spare " + b.id, a));
        spare.setGroupName("Spare " + b.id);
        Bundle args = new Bundle();
        args.putSerializable("groupInfoBean", spare);
        GroupChatInfoFragmentTemp info = new GroupChatInfoFragmentTemp();
        info.setArguments(args);
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, info).addToBackStack(null).commit();
        // Runs the committed transaction so the fragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = (RecyclerView) info.getView().findViewById(R.id.recyclerViewGroupInfo);
        // Two members: a and b.
        waitUntil("the members", () -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // The name field is filled from the bean's group name.
        assertEquals("Spare " + b.id, ((EditText) info.getView().findViewById(R.id.edGroupName)).getText().toString());
    }
}
