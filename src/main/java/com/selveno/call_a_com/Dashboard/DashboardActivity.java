/*
 * Hosts the dashboard: MainFragment goes into fl_main on first creation, and every other screen is
 * swapped into the same container on the back stack. The left and right navigation drawers both
 * route their item taps to this activity. Once location permission is held, it registers for
 * updates from every enabled provider, keeps the latest fix in two static strings and posts it to
 * the server on each change. Child fragments reach navigation through the public goto methods.
 * They may register through setCurrentFragment to receive activity results with request codes 101
 * to 105.
 */
package com.selveno.call_a_com.Dashboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.selveno.call_a_com.Chat.Fragment.BroadcastChattingPageFragment;
import com.selveno.call_a_com.Chat.Fragment.CircluateUsersFragment;
import com.selveno.call_a_com.Chat.Fragment.FavouriteFragment;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.Contacts.MyContactFragment;
import com.selveno.call_a_com.Dashboard.Fragments.MainFragment;
import com.selveno.call_a_com.Dashboard.Fragments.MyProfileActivity;
import com.selveno.call_a_com.Dashboard.Fragments.SettingsFragment;
import com.selveno.call_a_com.GeoSearch.GeoSearchFragment;
import com.selveno.call_a_com.Groups.Fragment.CreateNewGroupFragment;
import com.selveno.call_a_com.Groups.Fragment.FavoriteGroupFragment;
import com.selveno.call_a_com.Groups.Fragment.FindGroupFragment;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.Constants;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.UserBean;

import java.util.HashMap;

/**
 * The hub: holds MainFragment in fl_main, the two drawers, and opens every child screen on the
 * back stack.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationListener {

    /**
     * Request code that ties the permission dialog in onCreate to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /** The device's last known location, as the geolocation search sends it. */
    public static String updated_lat = "", updated_lng = "";

    /**
     * One layout holds both drawers: the START side is opened for the private menu, the END side
     * for the group menu.
     */
    private DrawerLayout drawerLayout;
    /**
     * The fragment that receives forwarded activity results; null until setCurrentFragment is
     * called.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // On recreation the fragment manager restores MainFragment itself, so adding it again here
        // would stack a second copy in fl_main.
        if (savedInstanceState == null) {
            MainFragment mainFragment = new MainFragment();
            // The launching intent's extras become MainFragment's arguments unchanged.
            mainFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, mainFragment).commit();
        }
        // MainFragment reads the phone's contacts for "My contacts".
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            // Location and contacts are asked for in one dialog; the answer comes back to
            // onRequestPermissionsResult under REQUEST_LOCATION.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location as requested above, decides whether updates start;
        // a denial leaves the static coordinates empty.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed. Each one first replays its cached fix, so a position
        // exists before the first live update, and is then registered with the LOCATION_INTERVAL
        // minimum time and no minimum distance.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
            locationManager.requestLocationUpdates(provider, Constants.LOCATION_INTERVAL, 0, this);
        }
    }

    /** Keeps the location for the geolocation search and stores it with the server, so others find this user by distance. */
    @Override
    public void onLocationChanged(Location location) {
        // Every fix, cached or live and from any provider, overwrites the coordinates and sends
        // one update request; the response is ignored.
        updated_lat = String.valueOf(location.getLatitude());
        updated_lng = String.valueOf(location.getLongitude());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferenceUtil.getString("id", ""));
        params.put("latitude", updated_lat);
        params.put("longitude", updated_lng);
        new PostAsynchTask(params, APIs.USER_UPDATE_LAT_LNG, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
            }
        }).execute();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // The listener registered in startLocationUpdates is removed just above, before teardown,
        // so the location service stops calling into a finished activity.
        super.onDestroy();
    }

    /**
     * Called by a child screen so that onActivityResult forwards its results to it; the reference
     * stays until it is replaced.
     */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Both navigation views share this activity as listener, so their item ids must stay distinct
     * for the switch in onNavigationItemSelected.
     */
    public void initNavigationDrawer() {
        ((NavigationView) findViewById(R.id.nav_private)).setNavigationItemSelectedListener(this);
        ((NavigationView) findViewById(R.id.nav_group)).setNavigationItemSelectedListener(this);
    }

    public void showDrawerLayoutPrivate() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void showDrawerLayoutGroup() {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closes whichever drawer is open before acting, since both drawers use this method.
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_my_profile:
                // My profile is a separate activity, so it does not go on this fragment back
                // stack.
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.nav_settings:
                replaceFragment(new SettingsFragment());
                return true;
            case R.id.nav_find_users:
                replaceFragment(new GeoSearchFragment());
                return true;
            // Returning false leaves an unhandled item unselected in the drawer.
            default:
                return false;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // Each screen replaces the current one in fl_main and is pushed on the back stack, so Back
        // returns to the previous screen, ending at MainFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_main, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void gotoCirculateUserFragment() {
        replaceFragment(new CircluateUsersFragment());
    }

    public void gotoGroupCirculateFragment() {
        replaceFragment(new FindGroupFragment());
    }

    public void gotoMyContactFragment() {
        replaceFragment(new MyContactFragment());
    }

    public void gotoFavouriteFragment() {
        replaceFragment(new FavouriteFragment());
    }

    public void gotoFavoriteGroupFragment() {
        replaceFragment(new FavoriteGroupFragment());
    }

    public void gotoCreateNewGroup() {
        replaceFragment(new CreateNewGroupFragment());
    }

    /** Opens a broadcast list's chat: name is its title, broadcastId its id. */
    public void gotoBroadCastFragment(String name, String broadcastId) {
        // A true flag plus the title and id go under the broadcast keys; the numeric arguments to
        // newInstance are passed as they stand.
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.BROADCASTCHATADAPTER, true);
        bundle.putString(Constants.BROADCASTRECEIPIENTS, name);
        bundle.putString(Constants.BROADCASTID, broadcastId);
        replaceFragment(BroadcastChattingPageFragment.newInstance(0, 0, Color.WHITE, bundle));
    }

    /** Hands a new event to the device's calendar. */
    public void openCalender() {
        // ACTION_INSERT on the events URI opens the calendar app's editor for a new, empty event;
        // no result is awaited.
        startActivity(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
    }

    /**
     * Opens the chat screen. type: "SingleChat"/"SingleFavoriteChat" (id and userBean of the
     * partner), "GroupChat"/"GroupFavoriteChat" (groupInfoBean), "GroupInfo" (a member's id).
     */
    public static void gotoInstanceChattingPage(Context context, String type, String id, UserBean userBean, GroupInfoBean groupInfoBean) {
        // type is compared ignoring case and must not be null. An unknown type still starts the
        // chat activity, with no extras. For example, "GroupFavoriteChat" sets the group flag,
        // groupInfoBean and ISFROMGROUP_FAV, while "SingleChat" ignores groupInfoBean.
        Intent intent = new Intent(context, InstanceChattingPageActivity.class);
        if (type.equalsIgnoreCase("SingleChat") || type.equalsIgnoreCase("SingleFavoriteChat")) {
            intent.putExtra(Constants.SINGLECHATADAPTER, true);
            intent.putExtra(Constants.USERBEAN, userBean);
            intent.putExtra(Constants.USERID, id);
        } else if (type.equalsIgnoreCase("GroupChat") || type.equalsIgnoreCase("GroupFavoriteChat")) {
            intent.putExtra(Constants.GROUPCHATADAPTER, true);
            intent.putExtra(Constants.GROUPINFOBEAN, groupInfoBean);
            if (type.equalsIgnoreCase("GroupFavoriteChat")) {
                intent.putExtra(Constants.ISFROMGROUP_FAV, true);
            }
        } else if (type.equalsIgnoreCase("GroupInfo")) {
            intent.putExtra(Constants.FROM_USER_PROFILE_DIALOG, true);
            intent.putExtra(Constants.PROFILEID, id);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 101 through 105 are passed down, and only when a fragment has registered
        // through setCurrentFragment; other results stop at the activity.
        if (requestCode >= 101 && requestCode <= 105 && currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
