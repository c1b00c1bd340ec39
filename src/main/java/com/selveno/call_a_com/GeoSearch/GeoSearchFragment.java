/*
 * Lets the user search for other users by user name, phone, full name or distance from their own
 * location, and lists the matches. Four radio buttons, kept mutually exclusive by their listeners,
 * each write a search mode into the shared type field and swap between a text search bar and a
 * distance seek bar. Tapping the search icon sends the typed text, and releasing the seek bar
 * sends the chosen distance. Both go through searchUser, which posts a form to the user search
 * endpoint and rebuilds the list from the JSON reply. The request queue it creates lazily is
 * stopped in onDestroy.
 */
package com.selveno.call_a_com.GeoSearch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selveno.call_a_com.Contacts.MyContactAdapter;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.UserBean;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
    RecyclerView rcvList;
    EditText et_search;
    ImageView iv_edit_search;
    TextView txtNodata;
    public List<UserBean> userBeanList;
    private MyContactAdapter myContactsAdapter;
    RadioButton radioUserName, radioPhone, radioGeoSearch, radioFullName;
    RelativeLayout rl_search;
    LinearLayout ll_geosearch;
    private static final String SEARCH_BY_PHONE_NUMBER = "search_by_phone_number";
    private static final String SEARCH_BY_USERNAME = "search_by_user_name";
    private static final String SEARCH_BY_GEO_LOCATION = "search_by_geo_location";
    private static final String SEARCH_BY_FULL_NAME = "search_by_full_name";
    private String currentSearchType = SEARCH_BY_GEO_LOCATION;
    /**
     * Mode sent as the type parameter and checked in getParams; it starts as "geolocation", so a
     * search fired before any radio button is touched uses the location parameters.
     */
    String type = "geolocation";
    IndicatorSeekBar seekGeoLocation;
    /** One queue for all of this screen's searches, stopped when the screen is destroyed. */
    private RequestQueue requestQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geosearch, container, false);
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        initializeView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue exists only if a search ran, hence the null check; stopping it halts its
        // dispatch threads once the fragment is gone.
        if (requestQueue != null)
            requestQueue.stop();
    }

    private void initializeView(View view) {
        radioFullName = (RadioButton) view.findViewById(R.id.radioFullName);
        radioGeoSearch = (RadioButton) view.findViewById(R.id.radioGeoSearch);
        radioPhone = (RadioButton) view.findViewById(R.id.radioPhone);
        radioUserName = (RadioButton) view.findViewById(R.id.radioUserName);
        ll_geosearch = (LinearLayout) view.findViewById(R.id.ll_geosearch);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        iv_edit_search = (ImageView) view.findViewById(R.id.iv_edit_search);
        rcvList = (RecyclerView) view.findViewById(R.id.rcvList);
        txtNodata = (TextView) view.findViewById(R.id.txtNodata);
        seekGeoLocation = (IndicatorSeekBar) view.findViewById(R.id.seekGeoLocation);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rcvList.setLayoutManager(linearLayoutManager);

        // Starts empty; each successful reply replaces it with a new list rather than filling this
        // one.
        userBeanList = new ArrayList<>();



        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        iv_edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text with whichever mode is selected and an empty distance; in
                // "geolocation" mode getParams ignores the text and sends that empty distance.
                searchUser(et_search.getText().toString(), type,"");
            }
        });
        radioUserName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener acts only on being checked: it clears the other three, whose own
                // listeners then see isChecked false and do nothing, so the calls don't bounce
                // back and forth; setting itself true again changes nothing since it is already
                // checked.
                if (isChecked) {
                    radioUserName.setChecked(true);
                    radioFullName.setChecked(false);
                    radioGeoSearch.setChecked(false);
                    radioPhone.setChecked(false);
                    // Text modes show the search bar and hide the distance panel; geolocation does
                    // the reverse below.
                    rl_search.setVisibility(View.VISIBLE);
                    ll_geosearch.setVisibility(View.GONE);
                    // These strings are the server's type values and are sent unchanged.
                    type = "username";
                }
            }
        });
        radioPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioUserName.setChecked(false);
                    radioFullName.setChecked(false);
                    radioGeoSearch.setChecked(false);
                    radioPhone.setChecked(true);
                    rl_search.setVisibility(View.VISIBLE);
                    ll_geosearch.setVisibility(View.GONE);
                    type = "mobile";
                }
            }
        });
        radioGeoSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioUserName.setChecked(false);
                    radioFullName.setChecked(false);
                    radioGeoSearch.setChecked(true);
                    radioPhone.setChecked(false);
                    rl_search.setVisibility(View.GONE);
                    ll_geosearch.setVisibility(View.VISIBLE);
                    type = "geolocation";
                }
            }
        });
        radioFullName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioUserName.setChecked(false);
                    radioFullName.setChecked(true);
                    radioGeoSearch.setChecked(false);
                    radioPhone.setChecked(false);
                    rl_search.setVisibility(View.VISIBLE);
                    ll_geosearch.setVisibility(View.GONE);
                    type = "fullname";
                }
            }
        });
        seekGeoLocation.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Fires once when the finger lifts rather than on every move, so one drag makes
                // one request; a progress of 25 is sent as km "25" with an empty search string.
                searchUser("",type,String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Sends a form POST. Offline, it returns without a request or a message. The RequestQueue is
     * built on the first call and reused.
     */
    private void searchUser(final String search, final String type,final String km) {
        // Built on first use with the activity context and kept for later searches.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        if (UtilsApp.isOnline(getActivity())) {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://comapp.example/rest-api/v1/user/userSearch",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response", response);
                            // A fresh list per reply, so the adapter built from an earlier reply
                            // keeps its own list until it is replaced.
                            userBeanList = new ArrayList<>();
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only a "success" status, in any letter case, touches the screen;
                                // any other status leaves the previous results showing.
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = object.getJSONArray("result");
                                    // A non-empty array becomes a new adapter; an empty one clears
                                    // the list and shows the no-data text.
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            UserBean userBean = new UserBean();
                                            // Each getString and getBoolean here throws
                                            // JSONException if its key is missing, which ends the
                                            // whole parse in the catch below before the adapter is
                                            // set, so one incomplete entry leaves the old results
                                            // on screen.
                                            userBean.setUserIid(jsonObject.getString("id"));
                                            userBean.setName(jsonObject.getString("name"));
                                            userBean.setEmail(jsonObject.getString("email"));
                                            userBean.setProfileUrl(jsonObject.getString("profileUrl"));
                                            userBean.setStatus(jsonObject.getString("status"));
                                            userBean.setEdited(jsonObject.getBoolean("isEdited"));
                                            // The favourite flag is optional, so it is read only
                                            // when present.
                                            if (jsonObject.has("isUserFavourited")) {
                                                userBean.setIsFavoriteUser(jsonObject.getString("isUserFavourited"));
                                            }
                                            userBeanList.add(userBean);
                                        }
                                        if (userBeanList.size() > 0) {
                                            // A new adapter per reply replaces the old one instead
                                            // of updating it.
                                            myContactsAdapter = new MyContactAdapter(getActivity(), userBeanList);
                                            rcvList.setAdapter(myContactsAdapter);
                                            txtNodata.setVisibility(View.GONE);
                                        }
                                    } else {
                                        rcvList.setAdapter(null);
                                        txtNodata.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure the list is left as it was and only a short
                    // toast is shown.
                    Log.d("Error.Response", String.valueOf(error));
                    Toast.makeText(getActivity(), getString(R.string.server_not_reachable), Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Geolocation mode sends the coordinates held in DashboardActivity's static
                    // fields plus the distance; every other mode sends the typed text. For
                    // example, type "mobile" with text "555" posts search=555 and type=mobile.
                    if (type.equalsIgnoreCase("geolocation")){
                        params.put("latitude", DashboardActivity.updated_lat);
                        params.put("longitude",DashboardActivity.updated_lng);
                        params.put("kilimeter",km);
                        params.put("type", type);
                    }else{
                        params.put("search", search);
                        params.put("type", type);
                    }


                    return params;
                }
            };
            // Volley delivers both listeners on the main thread, so they can update the views
            // directly.
            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
