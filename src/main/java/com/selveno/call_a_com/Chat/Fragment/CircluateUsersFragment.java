/*
 * Lists the server's users over a socket so that some can be picked as recipients of a new
 * broadcast list, then opens a broadcast chat for the list the server creates. onCreateView
 * inflates the layout, registers the fragment with DashboardActivity, prepares the recycler view,
 * requests users through getUserList and hooks up the search box. The shared userBeanList is
 * filled by socket or REST responses and read by the search filter. Each fill or filter installs a
 * new CirculateUserListAdapter, whose selection createBroadcast reads when the draggable add
 * button is tapped. The search box is shown and hidden with circular reveal animations, with a
 * library fallback below Lollipop.
 */
package com.selveno.call_a_com.Chat.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Ack;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.selveno.call_a_com.Chat.Adapters.CirculateUserListAdapter;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.base.BaseFragment;
import com.selveno.call_a_com.bean.GroupBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.OnFragmentTouched;

import io.codetail.animation.SupportAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFragmentTouched so that a touch in the BroadcastChattingPageFragment added by
 * addFragment is answered by playing that fragment's unreveal animation and then removing it.
 */
public class CircluateUsersFragment extends BaseFragment implements OnFragmentTouched {
    /**
     * Holds the instance handed out by getInstant; it is set once and never cleared in this class.
     */
    public static CircluateUsersFragment circluateUsersFragment = null;
    /**
     * Users from the last list response; the search filter always reads from this full list, not
     * from what the adapter currently shows.
     */
    public List<UserBean> userBeanList;
    Context mContext;
    View rootView;
    /**
     * dX and dY are the offsets from the finger's raw screen point to the button's position at
     * press time, so the button keeps that same offset under the finger while dragging.
     */
    float dX;
    float dY;
    int lastAction;
    MaterialSearchView searchView;
    EditText edSearchGroupMember;
    LinearLayout rlSearchBoxGroupMember;
    ImageView imgSearchBack, iv_Search, iv_back;
    RelativeLayout llCirrculate;
    CirculateUserListAdapter mAdapter;
    /**
     * startRawX and startRawY record where the press began, so the release point can be compared
     * with it to tell a tap from a drag.
     */
    float distanceX, startRawX, startRawY;
    private FloatingActionButton fabAdd;
    /**
     * Written only by the pre-Lollipop animation listeners: false after the search box has been
     * revealed, true after it has been hidden.
     */
    private boolean hidden;
    private RecyclerView recyclerViewCirculate;

    /**
     * Lazily creates the instance on the first call; every later call returns that same object.
     */
    public static CircluateUsersFragment getInstant() {
        if (circluateUsersFragment == null) {
            circluateUsersFragment = new CircluateUsersFragment();
        }
        return circluateUsersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_circulate, container, false);
        mContext = getActivity();

        llCirrculate = (RelativeLayout) rootView.findViewById(R.id.llCirrculate);
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        // A fresh list on every view creation, so getUserList, which only appends, starts from
        // empty.
        userBeanList = new ArrayList<>();
        // initializeView and setupRecyclerView must run before getUserList and searchUser, because
        // both the response handler and the text watcher use recyclerViewCirculate.
        initializeView(rootView);
        setupRecyclerView();
        getUserList();
        searchUser();
        return rootView;
    }

    private void searchUser() {
        edSearchGroupMember = (EditText) rootView.findViewById(R.id.edSearchGroupMember);
        edSearchGroupMember.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke builds a new adapter from a filtered copy, so mAdapter, and with
                // it the selection createBroadcast reads, is replaced on every change. Any
                // exception, such as one from a user with a null name, is printed and leaves the
                // list as it was.
                try {
                    List<UserBean> temp = filter(userBeanList, s.toString());
                    mAdapter = new CirculateUserListAdapter(mContext, temp);
                    recyclerViewCirculate.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on the name, returning a new list and leaving the input
     * untouched. For example, text "an" keeps "Anna" and "Dan" but drops "Bob". Empty text keeps
     * every user, because contains("") is always true.
     */
    private List<UserBean> filter(List<UserBean> list, String text) {
        text = text.toLowerCase();
        List<UserBean> filterdNames = new ArrayList<>();
        for (UserBean userBean : list) {
            if (userBean.getName().toLowerCase().contains(text)) {
                filterdNames.add(userBean);
            }
        }
        return filterdNames;
    }


    /**
     * Sends the comma-separated member ids to the socket as a new broadcast list. On success it
     * opens the chat for that list. The progress dialog is dismissed inside the acknowledgement,
     * or when the emit fails.
     */
    private void createMembersUsingSocket(final String strMembers) {
        // When offline, a connection dialog is shown and nothing is emitted.
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            JSONObject map = new JSONObject();
            try {
                map.put("userId", SharedPreferenceUtil.getString("id", ""));
                // The list is named after the current selection count, for example 3 selected
                // users give "3 " followed by the recipients string.
                map.put("broadcastName", mAdapter.getSelectedItem().size() + " " + mContext.getResources().getString(R.string.receipients));
                map.put("memberIds", strMembers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("CirclelateUserFragment", "JsonString" + map.toString());
            try {
                // The acknowledgement runs on the socket's thread, not the UI thread; a socket
                // that is not connected throws here, and the catch below dismisses the dialog.
                EggApplication.getInstance().getSocket().emit("createBroadcastList", map, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // If the fragment is no longer attached, the response is dropped without
                        // touching any view.
                        if (getActivity() == null) {
                            return;
                        } else {
                            // Dialogs, toasts and fragment transactions must run on the main
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // The server's reply is expected as a JSONObject in the first
                                    // acknowledgement argument.
                                    JSONObject response = (JSONObject) args[0];
                                    Log.e("CirculateUsersFragment:", "Create Broadcast Response run: " + response.toString());
                                    try {
                                        JSONObject object = new JSONObject(response.toString());
                                        // Status is compared case-insensitively. On failure the
                                        // server's message is toasted if present; otherwise
                                        // nothing is shown.
                                        if (object.getString("status").equalsIgnoreCase("success")) {

                                            JSONObject resultObj = object.getJSONObject("result");

                                            GroupBean groupBean = new GroupBean();
                                            groupBean.setAdminId(resultObj.getString("adminId"));
                                            groupBean.setGroupName(resultObj.getString("groupName"));
                                            groupBean.setType(resultObj.getString("type"));
                                            groupBean.setGroupPhoto(resultObj.getString("groupPhoto"));
                                            groupBean.setCreatedAt(resultObj.getString("createdAt"));
                                            groupBean.setUpdatedAt(resultObj.getString("updatedAt"));
                                            groupBean.setUserIid(resultObj.getString("id"));

                                            // The recipient count is read again from the current
                                            // adapter's selection, and the new list's id comes
                                            // from the result object.
                                            addFragment(mAdapter.getSelectedItem().size(), resultObj.getString("id"));


                                        } else if (object.has("message")) {
                                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Opens the broadcast chat on top of this fragment with a random opaque colour. Each channel
     * is (int)(Math.random() * 255), which is 0 to 254 because Math.random() is below 1; for
     * example, 0.5 gives 127.5, truncated to 127.
     */
    public void addFragment(int recipientCount, String groupId) {
        Log.e("CircularUserFragment", "strReceipients :" + mAdapter.getSelectedItem().size());
        final int color = Color.argb(255,
                (int) (Math.random() * 255),
                (int) (Math.random() * 255),
                (int) (Math.random() * 255));
        Bundle bundle = new Bundle();
        bundle.putBoolean("BroadcastChatAdapter", true);
        // Count and flag are passed as strings, for example 3 recipients become "3" and the flag
        // becomes "true".
        bundle.putString("broadcastreceipients", recipientCount + "");
        bundle.putString("broadcastId", groupId);
        bundle.putString("is_fromcreatebroadcast", "true");
        BroadcastChattingPageFragment broadcastChattingPageFragment = BroadcastChattingPageFragment.newInstance(llCirrculate.getWidth(), llCirrculate.getWidth(), color, bundle);
        // add, not replace, keeps this fragment alive underneath, so onFragmentTouched can later
        // remove the chat and show this list again.
        getFragmentManager()
                .beginTransaction()
                .add(R.id.fl_main, broadcastChattingPageFragment)
                .commit();
    }

    /**
     * The instanceof check only rejects a null argument, since the parameter type is already
     * BroadcastChattingPageFragment.
     */
    @Override
    public void onFragmentTouched(BroadcastChattingPageFragment theFragment, float startX, float startY) {
        if (theFragment instanceof BroadcastChattingPageFragment) {
            Animator unrevealAnimator = theFragment.prepareUnrevealAnimator(startX, startY);
            unrevealAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal waits for the animation to end, so the chat stays visible while it
                    // shrinks away.
                    getFragmentManager()
                            .beginTransaction()
                            .remove(theFragment)
                            .commit();
                    // Runs the removal at once rather than on a later pass of the main loop.
                    getFragmentManager().executePendingTransactions();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            unrevealAnimator.start();

        }
    }

    private void initializeView(View rootView) {
        imgSearchBack = (ImageView) rootView.findViewById(R.id.imgSearchBack);
        iv_Search = (ImageView) rootView.findViewById(R.id.imgSearch);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        rlSearchBoxGroupMember = (LinearLayout) rootView.findViewById(R.id.rlSearchBoxGroupMember);
        fabAdd = (FloatingActionButton) rootView.findViewById(R.id.fabAdd);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Shows the keyboard first, then reveals the search box it will type into.
        iv_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard();
                doCircularReveal();

            }
        });

        // Reverses the search icon's steps: hides the keyboard, then shrinks the box away.
        imgSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                doExitReveal();
            }
        });

        // Lets the add button be dragged anywhere and treats a short press as a tap. Returning
        // true for down, move and up keeps the rest of the gesture coming to this listener; other
        // actions return false.
        fabAdd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // For example, a button at x 500 pressed at raw x 520 gives dX of -20, so
                        // a finger moved to 600 places the button at 580.
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();
                        lastAction = MotionEvent.ACTION_DOWN;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        v.setY(event.getRawY() + dY);
                        v.setX(event.getRawX() + dX);
                        lastAction = MotionEvent.ACTION_MOVE;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Travel is measured both ways, so a vertical drag is no tap either.
                        distanceX = event.getRawX() - startRawX;
                        // A release close to the press point counts as a tap rather than a drag
                        if (Math.abs(distanceX) < 10 && Math.abs(event.getRawY() - startRawY) < 10) {
                            // Any exception from createBroadcast, such as mAdapter still being
                            // null because no user list has loaded, is shown as a prompt to select
                            // users.
                            try {
                                createBroadcast();
                            } catch (Exception ex) {
                                UtilsApp.showconnectiondialog(mContext, "Contacts", "Select Users to broadcast");
                            }

                        }
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Joins the selected users' ids with commas, for example ids a, b and c become "a,b,c", and
     * sends them to the socket. An empty selection gives an empty string and only a toast.
     */
    private void createBroadcast() {
        // Reads the selection from whichever adapter is current, which may be a filtered one built
        // by the search box.
        List<UserBean> selectedMembers = mAdapter.getSelectedItem();
        StringBuilder strSelectedmember = new StringBuilder();
        if (selectedMembers.size() > 0) {
            boolean first = true;
            for (UserBean user : selectedMembers) {

                // The first id is appended bare and each later id with a leading comma, so the
                // string never starts or ends with a comma.
                if (first) {

                    strSelectedmember.append(user.getUserIid());

                    first = false;

                } else {

                    strSelectedmember.append("," + user.getUserIid());

                }


            }
        }
        Log.e("CreateNewGroupFragment", "SelectedMembers :" + strSelectedmember.toString());

        if (strSelectedmember.toString().equalsIgnoreCase("")) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.please_select_one_member_to_create_broadcast), Toast.LENGTH_SHORT).show();
        } else {
            createMembersUsingSocket(strSelectedmember.toString());
        }
    }

    /**
     * A vertical linear list; no adapter is set here, only once users arrive.
     */
    private void setupRecyclerView() {
        recyclerViewCirculate = (RecyclerView) rootView.findViewById(R.id.recyclerViewCirculate);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewCirculate.setLayoutManager(mLayoutManager);
    }

    /**
     * POSTs the user id and a contact list through PostAsynchTask, then replaces the shown users
     * with the "existUser" entries of the reply. The same offline and progress handling as the
     * socket calls applies.
     */
    public void sendRequestForSyncContacts(String contactList) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", SharedPreferenceUtil.getString("id", ""));
            map.put("contacts", contactList);

            PostAsynchTask mPostAsyncTask = new PostAsynchTask(map, "http://chat.example/rest-api/v1/user/syncContactList", new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String result) {
                    try {
                        // The dialog is dismissed before parsing, so it also closes when the reply
                        // cannot be parsed.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Log.e("MyContsctFragment", "Sync" + jsonObject.toString());
                            JSONObject resultJSonObject = jsonObject.getJSONObject("result");

                            JSONArray existUserArray = resultJSonObject.getJSONArray("existUser");
                            // The reply must contain "nonExistUser"; if it does not, this throws
                            // and the list is not updated.
                            resultJSonObject.getJSONArray("nonExistUser");
                            // Clears before refilling, so this reply replaces the list rather than
                            // appending to it as getUserList does.
                            if (userBeanList.size() > 0) {
                                userBeanList.clear();
                            }
                            for (int i = 0; i < existUserArray.length(); i++) {
                                JSONObject existObj = existUserArray.getJSONObject(i);
                                UserBean userBean = new UserBean();
                                userBean.setUserIid(existObj.getString("id"));
                                userBean.setName(existObj.getString("name"));
                                userBean.setEmail(existObj.getString("email"));
                                userBean.setProfileUrl(existObj.getString("profileUrl"));
                                userBean.setStatus(existObj.getString("status"));
                                userBean.setEdited(existObj.getBoolean("isEdited"));
                                // isUserFavourited is optional. Every other key is required, and a
                                // missing one throws mid-loop, leaving userBeanList partly filled
                                // and the old adapter in place.
                                if (existObj.has("isUserFavourited")) {
                                    userBean.setIsFavoriteUser(existObj.getString("isUserFavourited"));
                                }
                                userBeanList.add(userBean);
                            }
                            // An empty result installs no adapter, so the previous rows stay on
                            // screen while userBeanList is empty.
                            if (userBeanList.size() > 0) {
                                mAdapter = new CirculateUserListAdapter(mContext, userBeanList);
                                recyclerViewCirculate.setAdapter(mAdapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            mPostAsyncTask.execute();
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Asks the socket for the users visible to the stored user id and appends each result to
     * userBeanList. Progress and connection failures are handled as in createMembersUsingSocket.
     */
    private void getUserList() {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            JSONObject map = new JSONObject();
            try {
                map.put("userId", SharedPreferenceUtil.getString("id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                EggApplication.getInstance().getSocket().emit("getUserList", map, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // The reply is expected as a JSONObject in the first
                                    // acknowledgement argument.
                                    JSONObject response = (JSONObject) args[0];
                                    Log.e("AddChatMemberActivity", "run: " + response.toString());
                                    try {
                                        JSONObject object = new JSONObject(response.toString());
                                        if (object.getString("status").equalsIgnoreCase("success")) {
                                            JSONArray responseJSonArray = object.getJSONArray("result");
                                            for (int i = 0; i < responseJSonArray.length(); i++) {
                                                UserBean userBean = new UserBean();
                                                JSONObject obj = responseJSonArray.getJSONObject(i);
                                                userBean.setUserIid(obj.getString("id"));
                                                userBean.setName(obj.getString("name"));
                                                userBean.setProfileUrl(obj.getString("profileUrl"));
                                                userBean.setStatus(obj.getString("status"));
                                                // isEdited must be a boolean in the reply; any
                                                // missing or mistyped field aborts the remaining
                                                // entries.
                                                userBean.setEdited(obj.getBoolean("isEdited"));
                                                userBeanList.add(userBean);
                                            }
                                            // The adapter is built only when at least one user
                                            // arrived.
                                            if (userBeanList.size() > 0) {
                                                mAdapter = new CirculateUserListAdapter(mContext, userBeanList);
                                                recyclerViewCirculate.setAdapter(mAdapter);
                                            }
                                        } else if (object.has("message")) {
                                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Grows the search box as a circle centred on its top-right corner (x = width, y = 0), from
     * radius 0 to the larger of its width and height, over 1000 ms. For example, a 1080 by 150 box
     * grows to radius 1080.
     */
    private void doCircularReveal() {
        int cx = rlSearchBoxGroupMember.getWidth();
        int finalRadius = Math.max(rlSearchBoxGroupMember.getWidth(), rlSearchBoxGroupMember.getHeight());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(rlSearchBoxGroupMember, cx, 0, 0, finalRadius);
            anim.setDuration(1000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            // The box must be visible before the animation starts, or nothing would be drawn while
            // the circle grows.
            rlSearchBoxGroupMember.setVisibility(View.VISIBLE);
            anim.start();
        } else if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator animator =
                    io.codetail.animation.ViewAnimationUtils.createCircularReveal(rlSearchBoxGroupMember, cx, 0, 0.0f, (float) finalRadius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(1000);

            // The growing animator built above runs here too; its reverse would shrink the box.
            SupportAnimator animator_reverse = animator.reverse();

            // Made visible before start, as on Lollipop
            rlSearchBoxGroupMember.setVisibility(View.VISIBLE);
            animator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // Also records that the box is now shown.
                    rlSearchBoxGroupMember.setVisibility(View.VISIBLE);
                    hidden = false;
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            animator.start();
        }

    }

    /**
     * Shrinks the search box from a radius equal to its width down to 0, around its top-right
     * corner, over 1000 ms. The box is hidden only once the animation ends, so it stays visible
     * while shrinking.
     */
    private void doExitReveal() {
        int cx = rlSearchBoxGroupMember.getWidth();
        int initialRadius = rlSearchBoxGroupMember.getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(rlSearchBoxGroupMember, cx, 0, initialRadius, 0);
            anim.setDuration(1000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE rather than GONE keeps the box's layout space, so getWidth still
                    // returns its size for the next reveal.
                    rlSearchBoxGroupMember.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator animator =
                    io.codetail.animation.ViewAnimationUtils.createCircularReveal(rlSearchBoxGroupMember, cx, 0, initialRadius, 0.0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(1000);

            // As in doCircularReveal, the animator built above runs: it shrinks the box.
            SupportAnimator animator_reverse = animator.reverse();

            animator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // Hides the box and records that it is hidden once the library animation
                    // finishes.
                    rlSearchBoxGroupMember.setVisibility(View.INVISIBLE);
                    hidden = true;
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            animator.start();
        }


    }
}
