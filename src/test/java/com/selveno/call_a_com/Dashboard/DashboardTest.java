package com.selveno.call_a_com.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Dashboard.Fragments.MainFragment;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Peer;
import com.selveno.call_a_com.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsMainFragmentTabsAndName() throws Exception {
        signIn(new Peer("Dana Dash"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitUntil("the socket", () -> EggApplication.socket.connected());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainFragment);
        TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.tab_layout);
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Groups", tabs.getTabAt(1).getText());
        assertEquals(" Dana Dash", ((TextView) dashboard.findViewById(R.id.tv_my_name)).getText().toString());
    }
}
