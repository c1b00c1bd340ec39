/*
 * Signs a user into the app, opens DashboardActivity, and drives the screens reachable from it:
 * favourites, device contacts, the chat list and its search, own and other profiles, settings,
 * user search by name and distance, and groups with the calendar. Server state is seeded first
 * through Peer posts and socket emits. Checks read views, intents and broadcasts recorded by
 * Robolectric, and values kept by SharedPreferenceUtil. click idles the main looper after a tap so
 * posted work runs, and list waits for an exact row count before laying out the RecyclerView so
 * its rows can be read.
 */
package com.selveno.call_a_com.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.DeviceContacts;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.Dashboard.Fragments.MyProfileActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.Constants;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.bean.UserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens the dashboard opens (jobs 5, 10, 13-16, 25, 26). */
public class DashboardJobsTest extends AppTest {

    /**
     * Set by openDashboard; click and list read it.
     */
    private DashboardActivity dashboard;

    private DashboardActivity openDashboard(Peer me) {
        // Ann's session is set before the activity is built so the dashboard loads her data.
        signIn(me);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard's lists and pushes come through the app's shared socket, so tests wait for
        // it to connect.
        waitUntil("the socket", () -> EggApplication.socket.connected());
        return dashboard;
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        // Runs the main-looper tasks the click posted, such as a fragment switch, before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id, int size) {
        RecyclerView list = (RecyclerView) dashboard.findViewById(id);
        // Waits for an exact adapter count, then lays the list out at 1080×1920 so its children
        // exist.
        waitUntil(size + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowName(RecyclerView list, int i) {
        // Reads the name shown in the i-th laid-out row.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void favouritesListOpenAndUnfavourite() throws Exception {
        Peer a = new Peer("Fay A"), b = new Peer("Fay B"), c = new Peer("Fay C");
        // Ann favourites both other users on the server (favType 1) before opening the dashboard.
        for (Peer p : new Peer[]{b, c}) {
            Peer.post(APIs.ADDREMOVEFAVORITES_USER_URL, "userId=" + a.id + "&favType=1&favToId=" + p.id);
        }
        openDashboard(a);
        click(R.id.ivMenufavouriteUser);
        RecyclerView favourites = list(R.id.rvFavorite, 2);
        // The favourites order is not relied on; B's row is found by name and the other row is
        // C's.
        int rowOfB = rowName(favourites, 0).equals("Fay B") ? 0 : 1;

        favourites.getChildAt(rowOfB).findViewById(R.id.llFavoriteMain).performClick();
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(InstanceChattingPageActivity.class.getName(), chat.getComponent().getClassName());
        // The row click starts the chat screen with B's user bean.
        assertEquals(b.id, ((UserBean) chat.getSerializableExtra("userbean")).getUserIid());

        // Unfavouriting C's row shrinks the list to one row, and the server's list then holds only
        // B.
        favourites.getChildAt(1 - rowOfB).findViewById(R.id.imgUnFavorite).performClick();
        list(R.id.rvFavorite, 1);
        JSONObject left = new JSONObject(Peer.post(APIs.GETFAVORITES_USER_URL, "userId=" + a.id));
        assertEquals(1, left.getJSONArray("result").length());
        assertEquals(b.id, left.getJSONArray("result").getJSONObject(0).getString("id"));
    }

    @Test
    public void myContactsShowsThePhonesContactsThatUseTheApp() throws Exception {
        Peer a = new Peer("Cora A"), b = new Peer("Cora B");
        // B's number is stored with its first three characters replaced by "0", so the app must
        // still match it to B's account.
        DeviceContacts.contacts.add(new String[]{"Bea", "0" + b.mobile.substring(3)});
        // A contact with no account, which must not appear in the list.
        DeviceContacts.contacts.add(new String[]{"Nobody", "+49 30 1234567"});
        openDashboard(a);
        // Waits until the stored contact snapshot includes the unmatched contact too, meaning the
        // phone's contacts were read.
        waitUntil("the contact snapshot", () -> SharedPreferenceUtil.getString(Constants.CONTACTSJSONARRAY, "").contains("Nobody"));
        click(R.id.ivMenuContact);
        // Only the contact who uses the app is listed, shown under the account name rather than
        // the phone's name.
        RecyclerView contacts = list(R.id.recyclerViewContacts, 1);
        assertEquals("Cora B", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString());
        contacts.getChildAt(0).findViewById(R.id.llChatParent).performClick();
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(b.id, ((UserBean) chat.getSerializableExtra("userbean")).getUserIid());
    }

    /**
     * Sends a text message from one peer to another; the reply is not needed here.
     */
    private static void send(Peer from, Peer to, String text) throws Exception {
        from.emit("singleChatSend", "senderId", from.id, "receiverId", to.id, "postType", "text", "message", text,
                "latitude", "", "longitude", "", "address", "", "photo", "");
    }

    @Test
    public void chatListShowsChatsAndSearchFiltersByName() throws Exception {
        Peer a = new Peer("Lis A"), b = new Peer("Bertha Lis"), c = new Peer("Carl Lis");
        send(b, a, "hi from B");
        send(c, a, "hi from C");
        // Carl's second message is a location, which becomes the newest message in Ann's chat
        // list.
        c.emit("singleChatSend", "senderId", c.id, "receiverId", a.id, "postType", "location", "message", "",
                "latitude", "52.52", "longitude", "13.405", "address", "Berlin", "photo", "");
        openDashboard(a);
        RecyclerView chats = list(R.id.rvChat, 2);
        // Carl's chat, holding the newest message, is the first row, previews the location with
        // the Address text and shows 2 unread.
        View rowOfC = chats.getChildAt(0);
        assertEquals("Carl Lis", ((TextView) rowOfC.findViewById(R.id.tv_recent_user)).getText().toString());
        assertEquals(app.getString(R.string.Address), ((TextView) rowOfC.findViewById(R.id.tv_recent_message)).getText().toString());
        assertEquals("2", ((TextView) rowOfC.findViewById(R.id.tv_message_badge)).getText().toString());

        click(R.id.ivgeoSearch);
        ((EditText) dashboard.findViewById(R.id.edSearchGroupMember)).setText("bert");
        chats = list(R.id.rvChat, 1);
        assertEquals("Bertha Lis", ((TextView) chats.getChildAt(0).findViewById(R.id.tv_recent_user)).getText().toString());
        // The text row shows no location icon left from the row that showed Carl's place before.
        TextView message = chats.getChildAt(0).findViewById(R.id.tv_recent_message);
        assertEquals("hi from B", message.getText().toString());
        // The reused row must not keep the location icon from Carl's row.
        assertNull(message.getCompoundDrawables()[0]);

        // A live message is stored as the received bean under single_chat_receive_bean.
        send(b, a, "live from B");
        waitUntil("the stored message", () -> SharedPreferenceUtil.getString("single_chat_receive_bean", "").contains("live from B"));
        assertEquals("live from B", new JSONObject(SharedPreferenceUtil.getString("single_chat_receive_bean", ""))
                .getJSONObject("result").getString("message"));
        // Takes the last receive_chat_list broadcast, whose chat bean must carry a creation time.
        Intent received = shadowOf(app).getBroadcastIntents().stream().filter(i -> "receive_chat_list".equals(i.getAction())).reduce((x, y) -> y).get();
        assertTrue(((ChatBean) received.getSerializableExtra("chatBeanFromBroadCast")).getCreatedAt().length() > 0);
    }

    @Test
    public void ownProfileUpdatesNameAndPhotoAndContactProfileShowsServerData() throws Exception {
        Peer a = new Peer("Pia A"), b = new Peer("Pia B");
        openDashboard(a);
        ((NavigationView) dashboard.findViewById(R.id.nav_private)).getMenu().performIdentifierAction(R.id.nav_my_profile, 0);
        Intent own = shadowOf(dashboard).getNextStartedActivity();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, own).setup().get();
        assertEquals("Pia A", ((EditText) profile.findViewById(R.id.et_fullname)).getText().toString());

        // The photo button starts a picker; its reply carries the path of an 8×8 PNG under the
        // "result" extra.
        profile.findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", photo.getPath()));
        ((EditText) profile.findViewById(R.id.et_fullname)).setText("Pia Renamed");
        // After the update, the stored name changes and the stored profile url becomes a relative
        // path under assets/uploads/profile.
        profile.findViewById(R.id.btn_update).performClick();
        waitUntil("the stored reply", () -> SharedPreferenceUtil.getString("name", "").equals("Pia Renamed"));
        String url = SharedPreferenceUtil.getString("profileUrl", "");
        assertTrue(url, url.startsWith("assets/uploads/profile/"));
        // The new photo can be fetched from the server with status 200.
        assertEquals(200, ((HttpURLConnection) new URL(APIs.BASE_URL + url).openConnection()).getResponseCode());

        // Opened with profileId and isFromContacts, the profile shows B's server data and hides
        // the edit section.
        Intent contact = new Intent(app, MyProfileActivity.class).putExtra("profileId", b.id).putExtra("isFromContacts", true);
        MyProfileActivity other = Robolectric.buildActivity(MyProfileActivity.class, contact).setup().get();
        waitUntil("B's profile", () -> ((EditText) other.findViewById(R.id.et_fullname)).getText().toString().equals("Pia B"));
        assertEquals(b.mobile, ((TextView) other.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.llEditProfile).getVisibility());
    }

    @Test
    public void settingsFontSizeAppliesInChatAndStoresVibrationAndSound() throws Exception {
        Peer a = new Peer("Set A"), b = new Peer("Set B");
        // Ann writes to B, so in her chat the message shows in the right-hand bubble.
        send(a, b, "large text");
        openDashboard(a);
        ((NavigationView) dashboard.findViewById(R.id.nav_private)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Small is checked before any change.
        assertTrue(((RadioButton) dashboard.findViewById(R.id.chkSmall)).isChecked());
        // Each click writes its setting at once: the font size, vibration on and the notification
        // sound.
        click(R.id.chkLarge);
        click(R.id.chkVibrate);
        click(R.id.chkMute);
        assertEquals("Large", SharedPreferenceUtil.getString("fonr_size", ""));
        assertTrue(SharedPreferenceUtil.getBoolean("notification_vibration", false));
        assertEquals("sound", SharedPreferenceUtil.getString("notification_sound", ""));

        UserBean partner = new UserBean();
        partner.setUserIid(b.id);
        partner.setName(b.name);
        // Opens the chat through the dashboard's static helper with a bean for B.
        DashboardActivity.gotoInstanceChattingPage(dashboard, "SingleChat", b.id, partner, null);
        Activity chat = Robolectric.buildActivity(InstanceChattingPageActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.recyclerViewChatDetails);
        waitUntil("the history", () -> messages.getAdapter().getItemCount() == 1);
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 1920);
        TextView text = (TextView) messages.getChildAt(0).findViewById(R.id.txtMsgContentRight);
        assertEquals("large text", text.getText().toString());
        // The Large setting gives 18 sp, converted to pixels by the scaled density; for example,
        // 18 px at a density of 1.
        assertEquals(18 * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    @Test
    public void findUsersByNameAndByDistanceFromTheDevice() throws Exception {
        // A random latitude between -60 and -50 and longitude between -150 and -140; the latitude
        // is also put into the names so each run's names differ.
        double lat = -60 + new Random().nextDouble() * 10, lng = -150 + new Random().nextDouble() * 10;
        Peer a = new Peer("Geo A"), near = new Peer("Geo Near " + lat), far = new Peer("Geo Far " + lat);
        // Near is 0.02° of latitude north (about 2.2 km) and Far 1° north (about 111 km), at the
        // same longitude.
        Peer.post(APIs.USER_UPDATE_LAT_LNG, "userId=" + near.id + "&latitude=" + (lat + 0.02) + "&longitude=" + lng);
        Peer.post(APIs.USER_UPDATE_LAT_LNG, "userId=" + far.id + "&latitude=" + (lat + 1) + "&longitude=" + lng);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The last known fix is set before the dashboard opens, which stores its latitude as
        // updated_lat.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openDashboard(a);
        assertEquals(String.valueOf(lat), DashboardActivity.updated_lat);
        ((NavigationView) dashboard.findViewById(R.id.nav_private)).getMenu().performIdentifierAction(R.id.nav_find_users, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Counts Volley dispatcher threads before the searches start.
        long threads = volleyThreads();
        SeekBar seekBar = findSeekBar(dashboard.findViewById(R.id.seekGeoLocation));
        seekBar.setProgress(10);
        // setProgress does not fire onStopTrackingTouch, so it is called directly to start the
        // distance search.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        RecyclerView results = (RecyclerView) dashboard.findViewById(R.id.rcvList);
        waitUntil("users near the device", () -> results.getAdapter() != null);
        // The distance search returns Near and Ann herself, not Far; the row order is not relied
        // on.
        RecyclerView nearby = list(R.id.rcvList, 2);
        int rowOfNear = ((TextView) nearby.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString().equals(near.name) ? 0 : 1;
        assertEquals("Geo A", ((TextView) nearby.getChildAt(1 - rowOfNear).findViewById(R.id.tv_contact_name)).getText().toString());
        // Tapping Near's row starts a chat carrying Near's user bean.
        nearby.getChildAt(rowOfNear).findViewById(R.id.llChatParent).performClick();
        assertEquals(near.id, ((UserBean) shadowOf(dashboard).getNextStartedActivity().getSerializableExtra("userbean")).getUserIid());

        // A search by full name finds Far, and tapping the photo opens Far's profile by profileId.
        click(R.id.radioFullName);
        ((EditText) dashboard.findViewById(R.id.et_search)).setText("Geo Far " + lat);
        click(R.id.iv_edit_search);
        list(R.id.rcvList, 1).getChildAt(0).findViewById(R.id.iv_contact).performClick();
        assertEquals(far.id, shadowOf(dashboard).getNextStartedActivity().getStringExtra("profileId"));

        ((EditText) dashboard.findViewById(R.id.et_search)).setText("nobody " + lat);
        click(R.id.iv_edit_search);
        waitUntil("no data", () -> dashboard.findViewById(R.id.txtNodata).getVisibility() == View.VISIBLE);
        // A new Volley queue starts four dispatcher threads, so a rise of exactly four means the
        // three searches shared one queue.
        assertEquals("three searches, one queue", 4, volleyThreads() - threads);
    }

    private static long volleyThreads() {
        // Counts the live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static SeekBar findSeekBar(View view) {
        // Searches the view tree depth-first and returns the first SeekBar found, or null.
        if (view instanceof SeekBar) return (SeekBar) view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            SeekBar found = findSeekBar(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void groupRowsOpenTheCalendarAndTheCirculateScreenListsGroups() throws Exception {
        Peer a = new Peer("Cal A"), b = new Peer("Cal B");
        String photo = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        String bookClub = null;
        for (String name : new String[]{"Chess club", "Book club"}) {
            // B creates both groups with Ann as a member; bookClub keeps the id from the last
            // pass, the Book club group.
            bookClub = b.emit("createGroup", "userId", b.id, "groupName", name, "memberIds", a.id + "," + b.id, "groupPhoto", photo)
                    .getJSONObject("result").getString("id");
        }
        openDashboard(a);
        click(R.id.ivCirculateGroup);
        ListView groups = (ListView) dashboard.findViewById(R.id.lvGroupContacts);
        waitUntil("the groups", () -> groups.getAdapter().getCount() == 2);
        // The circulate screen lists both groups with Book club first.
        assertEquals("Book club", groups.getAdapter().getItem(0));
        // Going back leaves the circulate screen before the groups tab is selected.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the event area of the first group row starts a calendar insert for a new event.
        list(R.id.rvGroup, 2).getChildAt(0).findViewById(R.id.rlEvent).performClick();
        Intent event = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());

        // A group message from B must reach Ann's app as a receive_groupChatList broadcast whose
        // bean has a creation time.
        b.emit("groupChatSend", "groupId", bookClub, "userId", b.id, "postType", "text", "message", "At six");
        waitUntil("the group message", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "receive_groupChatList".equals(i.getAction())));
        Intent received = shadowOf(app).getBroadcastIntents().stream().filter(i -> "receive_groupChatList".equals(i.getAction())).findFirst().get();
        assertTrue(((ChatBean) received.getSerializableExtra("chatBeanFromBroadCast")).getCreatedAt().length() > 0);
    }
}
