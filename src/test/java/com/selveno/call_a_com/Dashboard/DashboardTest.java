/*
 * Robolectric tests of the dashboard activity, each signing in a new peer before building it. One
 * test starts the dashboard with the group-creation push extra and checks that the Groups page,
 * tab and group menu are shown. The other checks, once the app's socket is connected, that the
 * main fragment is shown along with the two tab titles and the user's name.
 */
package com.selveno.call_a_com.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Dashboard.Fragments.MainFragment;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    @Test
    public void groupChatPushOpensTheGroupsTab() throws Exception {
        signIn(new Peer("Gus Push"));
        // The intent carries the group-creation push extra with the value "1", as a push would
        // deliver it. The test expects the dashboard to answer by moving to the Groups page.
        Intent push = new Intent(app, DashboardActivity.class).putExtra(Constants.GROUPCREATEPUSH, "1");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, push).setup().get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.main_viewpager);
        // The pager may switch after setup returns, so the test waits for page index 1 instead of
        // asserting at once. The tab and the menu are only checked after that.
        waitUntil("the Groups page", () -> pager.getCurrentItem() == 1);
        assertEquals(1, ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // The group menu's visibility is checked as well as the tab index, so both the pager and
        // the menu must have followed the push.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_group_menu).getVisibility());
    }

    @Test
    public void dashboardShowsMainFragmentTabsAndName() throws Exception {
        signIn(new Peer("Dana Dash"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The assertions run only after the static socket on EggApplication reports connected.
        waitUntil("the socket", () -> EggApplication.socket.connected());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainFragment);
        TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.tab_layout);
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Groups", tabs.getTabAt(1).getText());
        // The expected text starts with a space before the signed-in peer's name, and the
        // comparison is exact, so that leading blank is required.
        assertEquals(" Dana Dash", ((TextView) dashboard.findViewById(R.id.tv_my_name)).getText().toString());
    }
}
