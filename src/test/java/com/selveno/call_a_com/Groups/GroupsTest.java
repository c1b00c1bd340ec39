package com.selveno.call_a_com.Groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.CreateNewGroupFragment;
import com.selveno.call_a_com.Groups.Fragment.GroupFragment;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

public class GroupsTest extends AppTest {

    /** A 1x1 PNG, as the device's gallery hands it over. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    /** Peer admin creates a group of the given members over its socket; returns the group id. */
    static String group(Peer admin, String name, Peer... members) throws Exception {
        StringBuilder ids = new StringBuilder(admin.id);
        for (Peer m : members) ids.append(',').append(m.id);
        JSONObject reply = admin.emit("createGroup", "userId", admin.id, "groupName", name, "memberIds", ids, "groupPhoto", "");
        return reply.getJSONObject("result").getString("id");
    }

    static void say(Peer from, String groupId, String text) throws Exception {
        from.emit("groupChatSend", "groupId", groupId, "userId", from.id, "postType", "text", "message", text);
    }

    /** The dashboard of the signed-in user with its Groups tab selected, once n groups are listed. */
    static RecyclerView groupsTab(DashboardActivity dash, int n) {
        waitUntil("the socket", () -> EggApplication.socket.connected());
        ((TabLayout) dash.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = (RecyclerView) GroupFragment.getInstant().getView().findViewById(R.id.rvGroup);
        waitUntil(n + " groups", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The row view at position, after a layout pass that brings it on screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the picker activity that host started for a result, as the user picks a PNG in the gallery. */
    static void pickImage(Activity host, Class<? extends Activity> picker) throws Exception {
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(picker, started).setup().get();
        File png = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(host).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void groupListShowsMembersLastMessageAndUnread() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        String trail = group(b, "Trail " + b.id, a, c);
        group(c, "Choir " + c.id, a);
        say(b, trail, "Summit at 9");
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = groupsTab(dash, 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Trail " + b.id, text(first, R.id.tv_recent_group));
        assertEquals("3 Occupants", text(first, R.id.tv_group_occupants));
        assertEquals("Summit at 9", text(first, R.id.tv_recent_group_message));
        assertEquals("1", text(first, R.id.tv_group_message_badge));
        assertEquals("Choir " + c.id, text(second, R.id.tv_recent_group));
        assertEquals(View.GONE, second.findViewById(R.id.tv_group_message_badge).getVisibility());
        assertEquals("Exit", text(second, R.id.txtLeave));

        say(b, trail, "Bring water");
        waitUntil("B's new message in A's list", () -> "Bring water".equals(text(row(list, 0), R.id.tv_recent_group_message)));
        assertEquals("2", text(row(list, 0), R.id.tv_group_message_badge));
    }

    @Test
    public void createGroupWithMembersNameAndPhoto() throws Exception {
        Peer a = new Peer("Ann Lee"), b = new Peer("Ben Ray"), c = new Peer("Cid Moss");
        signIn(a);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        groupsTab(dash, 0);
        dash.findViewById(R.id.ivCreateGroup).performClick();
        waitUntil("the new group form", () -> dash.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof CreateNewGroupFragment);
        CreateNewGroupFragment form = (CreateNewGroupFragment) dash.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        View view = form.getView();
        RecyclerView users = (RecyclerView) view.findViewById(R.id.rvCreateGroup);
        waitUntil("the user list", () -> users.getAdapter() != null);

        view.findViewById(R.id.btn_confirm).performClick();
        assertEquals(dash.getString(R.string.please_select_one_member_to_create_group), ShadowToast.getTextOfLatestToast());
        List<UserBean> shown = field(form, "userBeanList");
        for (Peer member : new Peer[]{b, c}) {
            int position = 0;
            while (!shown.get(position).getUserIid().equals(member.id)) position++;
            row(users, position).findViewById(R.id.iv_check_circulate).performClick();
        }
        view.findViewById(R.id.btn_confirm).performClick();
        assertEquals(dash.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.et_group_name)).setText("Book club " + a.id);
        view.findViewById(R.id.imgGroupprofile).performClick();
        pickImage(dash, com.selveno.call_a_com.cameraview.ImageVideoSelectionActivity.class);
        view.findViewById(R.id.btn_confirm).performClick();
        waitUntil("back on the dashboard", () -> dash.getSupportFragmentManager().getBackStackEntryCount() == 0);

        RecyclerView list = groupsTab(dash, 1);
        assertEquals("3 Occupants", text(row(list, 0), R.id.tv_group_occupants));
        JSONArray ofC = c.emit("getAllGroupChat", "userId", c.id).getJSONArray("result");
        JSONObject info = ofC.getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("Book club " + a.id, info.getString("groupName"));
        assertTrue(info.getString("groupPhoto").endsWith(".png"));
    }
}
