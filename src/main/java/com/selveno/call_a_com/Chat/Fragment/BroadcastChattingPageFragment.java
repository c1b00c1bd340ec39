/*
 * Shows one broadcast conversation and sends new broadcast posts over the shared socket.io
 * connection. onCreateView builds the message list, the attachment panel and the header, takes
 * broadcastId from the arguments, then emits "broadcastDetail" to load members and past messages.
 * Text, gallery images, camera captures and picked locations all go through sendMessage, which
 * emits "broadcastSend" and appends the server's echo to chatBeanList. Socket acknowledgements
 * arrive off the main thread, so each callback first checks that the fragment still has an
 * activity and then moves to the UI thread before touching views or lists. chatBeanList is shared
 * by reference with the adapter, and membersBeanList is passed on to the broadcast info screen.
 */
package com.selveno.call_a_com.Chat.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Chat.Adapters.CircularInstanceChattingAdapter;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.BroadCastInfoFragment;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.base.BaseFragment;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.bean.GroupChatBean;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.MembersBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.cameraview.CameraActivity;
import com.selveno.call_a_com.locationsharing.LocationPostActivity;
import com.selveno.call_a_com.view.CircleImageView;
import com.selveno.call_a_com.view.OnFragmentTouched;

import io.codetail.animation.SupportAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.ImagePicker;

public class BroadcastChattingPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes used by onClick to start the camera, gallery and location screens;
     * onActivityResult switches on the same values, so they must stay distinct.
     */
    public static final int IMAGEANDVIDEO_CAPTURE = 103;
    public static final int SELECTIMAGE_INTENT = 101;
    public static final int SELECT_LOCATION_INTENT = 102;


    private RecyclerView recyclerViewChatDetails;
    private Context mContext;


    private List<GroupInfoBean> groupChatList;
    private List<GroupChatBean> chatBeanList;
    private List<MembersBean> membersBeanList;
    private GroupInfoBean groupInfoBean;

    private ImageButton gallery_btn, location_btn, photo_btn, contact_btn;
    private EditText et_input_message;
    private CircleImageView iv_contact;
    private ImageView btn_send_message;

    private ChatBean chatBean;
    private CircularInstanceChattingAdapter mAdapter;
    private UserBean userBeanSocket;

    private Bitmap bitmap;
    private TextView tv_status, tv_user_name;
    private RelativeLayout ll_profile;
    private ImageView iv_favor;

    private LinearLayout online_status;
    private boolean isimage;
    /**
     * Set in onAttach only when the host activity implements OnFragmentTouched; otherwise it stays
     * null and touches are not forwarded.
     */
    OnFragmentTouched listener;
    private View rootView;
    /**
     * Not the same value as the local String strReceipients read from the arguments in
     * onCreateView and setHeaderData.
     */
    private int strReceipients;
    /**
     * Holds the last picked or captured image as single-line Base64; it is overwritten on each
     * result and sent as the "photo" field.
     */
    private String strBase64Encoded = "";
    private LinearLayout llFavMenu;
    private ImageView iv_attachment;
    private LinearLayout mRevealView;
    /**
     * True while the attachment panel is closed. openFooterMenuAttachment flips it, and
     * hideRevealView resets it when a picker button closes the panel.
     */
    private boolean hidden = true;

    /**
     * The caller's Bundle is modified in place, gaining "cx", "cy" and "color", so it must be
     * non-null. giveCircularRevelEffectToFragment later reads "cx" and "cy" as the reveal centre.
     */
    public static BroadcastChattingPageFragment newInstance(int x, int y, int color, Bundle args) {//Pass X and Y value
        args.putInt("cx", x);
        args.putInt("cy", y);
        args.putInt("color", color);
        BroadcastChattingPageFragment mChattingPageFragment = new BroadcastChattingPageFragment();
        mChattingPageFragment.setArguments(args);
        return mChattingPageFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An instanceof check is used rather than a cast, so hosts that do not implement the
        // interface still work.
        if (activity instanceof OnFragmentTouched) {
            listener = (OnFragmentTouched) activity;
        }
    }

    /**
     * Below Lollipop this returns null, so callers must check before starting it. Must be called
     * while getView() is non-null. For x 300.7 and y 800.2 the radius shrinks from 800 to 0 over
     * 2000 ms.
     */
    public Animator prepareUnrevealAnimator(float x, float y) {
        // Both coordinates are truncated to int before the larger is taken, so 300.7 and 800.2
        // become 300 and 800.
        int finalRadius = Math.max((int) x, (int) y);
        Animator unrevealAnimator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            unrevealAnimator = ViewAnimationUtils.createCircularReveal(getView(), (int) x, (int) y, finalRadius, 0);
            unrevealAnimator.setDuration(2000);
        }
        return unrevealAnimator;
    }

    private void giveCircularRevelEffectToFragment() {
        // The reveal waits for a layout pass because the view has no size before that, and right
        // and bottom are needed for the radius.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the reveal runs once on the first layout
                // and not on every later relayout.
                v.removeOnLayoutChangeListener(this);
                int cx = getArguments().getInt("cx");
                int cy = getArguments().getInt("cy");

                // radius is the larger of the right and bottom edges
                int radius = Math.max(right, bottom);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator revealAnimator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, radius);
                    revealAnimator.setDuration(2000);
                    revealAnimator.start();
                }
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (listener != null) {
                    listener.onFragmentTouched(BroadcastChattingPageFragment.this, event.getX(), event.getY());//Pass X and Y
                }
                // Returning true consumes every touch on the root view, so touches do not fall
                // through to views underneath, while the listener still receives the coordinates.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instance_chatting_page, container, false);
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        mContext = getActivity();
        groupChatList = new ArrayList<>();
        chatBeanList = new ArrayList<>();
        membersBeanList = new ArrayList<>();

        llFavMenu = (LinearLayout) rootView.findViewById(R.id.llFavMenu);
        llFavMenu.setVisibility(View.GONE);
        // setupRecyclerView must run first. It creates et_input_message and the buttons, and it
        // binds the adapter to chatBeanList, which later callbacks fill.
        setupRecyclerView();
        initControls();
        setHeaderData();

        if (getArguments() != null) {
            if (getArguments().containsKey("BroadcastChatAdapter")) {
                String strReceipients = getArguments().getString("broadcastreceipients");
                // broadcastId has to be set before getBroadCastChatData below, because that
                // request sends it as "broadcastId". With no "BroadcastChatAdapter" key it stays
                // "" and the request is still sent.
                broadcastId = getArguments().getString("broadcastId");
                Log.e("BroadcastFragment", "strReceipients :" + strReceipients + "broadcastId :" + broadcastId);
            }
        }
        // Loads members and history asynchronously. The view is returned at once and is filled
        // when the socket acknowledgement arrives.
        getBroadCastChatData();
        return rootView;
    }

    private void setHeaderData() {
        iv_contact = (CircleImageView) rootView.findViewById(R.id.iv_contact);
        online_status = (LinearLayout) rootView.findViewById(R.id.online_status);
        tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        ll_profile = (RelativeLayout) rootView.findViewById(R.id.ll_profile);
        iv_favor = (ImageView) rootView.findViewById(R.id.iv_favor);
        // Favourites are hidden for broadcasts; online_status is hidden too when the arguments
        // mark this as a broadcast chat.
        iv_favor.setVisibility(View.GONE);

        if (getArguments() != null) {
            if (getArguments().containsKey("BroadcastChatAdapter")) {
                online_status.setVisibility(View.GONE);

                final String strReceipients = getArguments().getString("broadcastreceipients");

                // A name edited elsewhere takes priority over the recipient text. Otherwise a
                // broadcast just created shows "<recipients> <receipients string>", and an
                // existing one shows the recipients text alone.
                if (SharedPreferenceUtil.getBoolean("isbroadcast_name_edited", false)) {
                    tv_user_name.setText(SharedPreferenceUtil.getString("broadcast_name_edited", ""));
                } else{
                    if ((getArguments()).containsKey("is_fromcreatebroadcast")) {
                        tv_user_name.setText(strReceipients + " " + mContext.getResources().getString(R.string.receipients));
                    } else {
                        tv_user_name.setText(strReceipients);
                    }
                }
                // The flag is reset right after it is read, so an edited name is shown once; the
                // next time the header is built it falls back to the recipient text.
                SharedPreferenceUtil.putValue("isbroadcast_name_edited", false);
                tv_status.setText(mContext.getResources().getString(R.string.open_broadcastinfo));
                Glide.with(mContext).load(R.drawable.new_icon_broadcast).into(iv_contact);

                // broadcastId is read when the header is clicked, not when the listener is set, so
                // it holds the value assigned after setHeaderData in onCreateView.
                ll_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mFragment = new BroadCastInfoFragment();
                        FragmentTransaction mFragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                        mFragmentTransaction.replace(R.id.fl_main, mFragment);

                        Bundle arg = new Bundle();
                        arg.putBoolean("BroadcastChatAdapter", true);
                        arg.putString("broadcastreceipients", strReceipients);
                        arg.putString("broadcastId", broadcastId);
                        Log.e("BroadCastChatiFrag :", "Members :" + membersBeanList.size());
                        // Passes the same membersBeanList that getBroadCastChatData fills. If the
                        // user opens info before the detail response arrives, the list may be
                        // empty, as the size log above shows.
                        arg.putSerializable("members_bean", (Serializable) membersBeanList);
                        mFragment.setArguments(arg);
                        // Adding to the back stack lets Back return to this chat instead of
                        // leaving the screen.
                        mFragmentTransaction.addToBackStack("BroadCastInfoFragment");
                        mFragmentTransaction.commit();
                    }
                });
            }
        }
    }

    private void initControls() {
        iv_attachment = (ImageView) rootView.findViewById(R.id.iv_attachment);
        mRevealView = (LinearLayout) rootView.findViewById(R.id.reveal_items);
        // The attachment panel starts GONE, which matches the initial hidden = true.
        mRevealView.setVisibility(View.GONE);
        iv_attachment.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        recyclerViewChatDetails = (RecyclerView) rootView.findViewById(R.id.recyclerViewChatDetails);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // stackFromEnd anchors the messages to the bottom, so a short conversation sits next to
        // the input box, as a chat does.
        linearLayoutManager.setStackFromEnd(true);
        recyclerViewChatDetails.setLayoutManager(linearLayoutManager);
        // The adapter holds chatBeanList by reference, so appending to the list and calling
        // notifyDataSetChanged is enough to show new messages.
        mAdapter = new CircularInstanceChattingAdapter(mContext, chatBeanList);
        recyclerViewChatDetails.setAdapter(mAdapter);

        gallery_btn = (ImageButton) rootView.findViewById(R.id.gallery_img_btn);
        location_btn = (ImageButton) rootView.findViewById(R.id.location_img_btn);
        photo_btn = (ImageButton) rootView.findViewById(R.id.photo_img_btn);
        et_input_message = (EditText) rootView.findViewById(R.id.et_input_message);
        btn_send_message = (ImageView) rootView.findViewById(R.id.btn_send_message);

        et_input_message.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.e("ChatDetailActivity", "Perform your action on key press here");
                    return true;
                }
                return false;
            }
        });

        gallery_btn.setOnClickListener(this);
        location_btn.setOnClickListener(this);
        photo_btn.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
    }

    /**
     * Empty until onCreateView reads it from the arguments. Both socket requests send it as
     * "broadcastId".
     */
    String broadcastId = "";

    /**
     * Every string argument must be non-null, because equalsIgnoreCase is called on each one. An
     * empty argument is still sent as "" under its key, so the server always receives all of
     * message, latitude, longitude, address and photo.
     */
    private void sendMessage(String message, String postType, String image, String latitude,
                             String longitude, String address) {

        // When offline, nothing is emitted and a connection dialog is shown instead.
        if (UtilsApp.isOnline(mContext)) {
            JSONObject inputParameterSingleChatSend = new JSONObject();
            try {
                inputParameterSingleChatSend.put("userId", SharedPreferenceUtil.getString("id", ""));
                inputParameterSingleChatSend.put("broadcastId", broadcastId);
                inputParameterSingleChatSend.put("postType", postType);
                if (!message.equalsIgnoreCase("")) {
                    inputParameterSingleChatSend.put("message", message);
                } else {
                    inputParameterSingleChatSend.put("message", "");
                }
                if (!latitude.equalsIgnoreCase("")) {
                    inputParameterSingleChatSend.put("latitude", latitude);
                } else {
                    inputParameterSingleChatSend.put("latitude", "");
                }
                if (!longitude.equalsIgnoreCase("")) {
                    inputParameterSingleChatSend.put("longitude", longitude);
                } else {
                    inputParameterSingleChatSend.put("longitude", "");
                }
                if (!address.equalsIgnoreCase("")) {
                    inputParameterSingleChatSend.put("address", address);
                } else {
                    inputParameterSingleChatSend.put("address", "");
                }
                if (!image.equalsIgnoreCase("")) {
                    inputParameterSingleChatSend.put("photo", image);
                } else {
                    inputParameterSingleChatSend.put("photo", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("InstanceChattingPageFra", "HashMap inputParameterSingleChatSend :" + inputParameterSingleChatSend.toString());
            try {
                // emit throws WebsocketNotConnectedException when the socket is not connected;
                // that case is caught below and a server-not-reachable dialog is shown.
                EggApplication.getInstance().getSocket().emit("broadcastSend", inputParameterSingleChatSend, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // The acknowledgement can arrive after the fragment is detached. Then
                        // getActivity() is null, and the response is dropped rather than touching
                        // dead views.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //Declare JSONObject and assign args[0] into jsonObject
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "GET_SINGLE_CHAT_USER_DATA run: " + jsonObject.toString());

                                try {
                                    // The payload is re-parsed from its string form. A response
                                    // whose status is not "success" is ignored, and no error is
                                    // shown.
                                    JSONObject response = new JSONObject(jsonObject.toString());
                                    if (response.getString("status").equalsIgnoreCase("success")) {

                                        //Declare JSONObject and assign resultJsonObject
                                        JSONObject resultJsonObject = response.getJSONObject("result");


                                        GroupChatBean chatBean = new GroupChatBean();
                                        chatBean.setSenderId(resultJsonObject.getString("senderId"));
                                        chatBean.setMessage(resultJsonObject.getString("message"));
                                        chatBean.setLatitudee(resultJsonObject.getString("latitude"));
                                        chatBean.setLongitude(resultJsonObject.getString("longitude"));
                                        chatBean.setPostType(resultJsonObject.getString("postType"));
                                        // "address" and "createdAt" are optional in the echo. The
                                        // other fields are read with getString, which throws
                                        // JSONException when a key is missing and skips adding the
                                        // message.
                                        if (resultJsonObject.has("address")) {
                                            chatBean.setAddresss(resultJsonObject.getString("address"));
                                        } else {
                                            chatBean.setAddresss("");
                                        }
                                        chatBean.setPhoto(resultJsonObject.getString("photo"));

                                        chatBean.setChatId(resultJsonObject.getString("chatId"));
                                        if (resultJsonObject.has("createdAt")) {
                                            // createdAt arrives as a numeric string.
                                            // Long.parseLong throws NumberFormatException on
                                            // anything else, and this catch block does not handle
                                            // that.
                                            chatBean.setCreatedAt(getDate(Long.parseLong(resultJsonObject.getString("createdAt"))));
                                        }
                                        chatBean.setUserIid(resultJsonObject.getString("id"));
                                        chatBean.setName(resultJsonObject.getString("name"));

                                        Log.e("ChatDetailActivity :", "LoginUser Id::" + SharedPreferenceUtil.getString("id", ""));
                                        Log.e("ChatDetailActivity :", "Sender Id::" + chatBean.getSenderId());

                                        chatBean.setChatType(resultJsonObject.getString("chatType"));
                                        chatBeanList.add(chatBean);
                                        mAdapter.notifyDataSetChanged();
                                        // After the add the list has at least one item, so
                                        // getItemCount() - 1 is a valid index: the new message at
                                        // the bottom.
                                        recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                                        // The input is cleared only after the server confirms, so
                                        // the text stays in place if the send fails or is
                                        // rejected.
                                        et_input_message.setText("");
                                        Log.e("ChatDetailActivity :", "jsonObject ::" + response.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attachment:
                // The keyboard is hidden before the panel toggles, so it does not cover the
                // revealed attachment buttons.
                hideSoftKeyboard();
                if (UtilsApp.isOnline(mContext))
                    openFooterMenuAttachment();
                else
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));

                break;
            case R.id.btn_send_message:
                // The text is trimmed before the check and before sending, so a message of spaces
                // only gives the "please type" toast and is never sent.
                if (!et_input_message.getText().toString().trim().equalsIgnoreCase(""))
                    sendMessage(et_input_message.getText().toString().trim(), "text", "", "", "", "");
                else
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.please_type_message), Toast.LENGTH_SHORT).show();
                break;
            case R.id.gallery_img_btn:
                // Each picker closes the attachment panel before launching, so the panel is not
                // left open when the user returns.
                hideRevealView();
                if (UtilsApp.isOnline(mContext))
                    startActivityForResult(ImagePicker.getGalleryIntenr(mContext), SELECTIMAGE_INTENT);
                else
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                break;
            case R.id.location_img_btn:
                hideRevealView();
                if (UtilsApp.isOnline(mContext))
                    startActivityForResult(new Intent(mContext, LocationPostActivity.class), SELECT_LOCATION_INTENT);
                else
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                break;
            case R.id.photo_img_btn:
                hideRevealView();
                if (UtilsApp.isOnline(mContext))
                    startActivityForResult(new Intent(mContext, CameraActivity.class), IMAGEANDVIDEO_CAPTURE);
                else
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new Intent();
        switch (requestCode) {
            // Any NullPointerException in this block is caught, including a null data when the
            // gallery is cancelled, and then nothing is sent.
            case SELECTIMAGE_INTENT:
                try {
                    Bitmap bitmap = ImagePicker.getImageFromResult(mContext, resultCode, data, data.getData());
                    String path = ImagePicker.getBitmapPath(bitmap, mContext);
                    // This log prints ImagePicker.filePath before it is replaced with the new path
                    // on the next line, so it shows the previous image's path.
                    Log.e("REC", "ImagePath:" + ImagePicker.filePath);
                    ImagePicker.filePath = path;
                    byte[] buffer = readBytesFromFile(ImagePicker.filePath);
                    // NO_WRAP produces one line with no line breaks, which is how the "photo"
                    // field is sent.
                    strBase64Encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    Log.e("ChatDetailActivity", "SELECTIMAGE_INTENT :ImageBase64 :: " + strBase64Encoded);
                    if (!strBase64Encoded.equalsIgnoreCase("")) {
                        sendMessage("", "image", strBase64Encoded, "", "", "");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case SELECT_LOCATION_INTENT:
                // Sends whenever data is non-null, whatever resultCode is. The three extras become
                // latitude, longitude and address of a "location" post.
                if (data != null) {
                    String strAddressBack = data.getStringExtra("locationPost_address");
                    String strLatitudePost = data.getStringExtra("locationpost_latitude");
                    String strLongitudePost = data.getStringExtra("locationpost_longitude");
                    sendMessage("", "location", "", strLatitudePost, strLongitudePost, strAddressBack);
                }
                break;
            case IMAGEANDVIDEO_CAPTURE:
                if (data != null) {
                    // The camera screen returns a file path under "result". It is stored in the
                    // shared ImagePicker.filePath before being read and encoded.
                    ImagePicker.filePath = data.getStringExtra("result");
                    byte[] buffer = readBytesFromFile(ImagePicker.filePath);
                    strBase64Encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    Log.e("ChatDetailActivity", "IMAGEANDVIDEO_CAPTURE Camera:ImageBase64 :: " + strBase64Encoded);
                    if (!strBase64Encoded.equalsIgnoreCase("")) {
                        sendMessage("", "image", strBase64Encoded, "", "", "");
                    }
                }
                break;
            default:
                // Unknown request codes go to the base class, so results meant for other
                // components are not swallowed here.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openFooterMenuAttachment() {
        // The reveal centre is the sum of the panel's left and right edges, at its top edge. For
        // left 0, right 1080 and top 1500 the centre is (1080, 1500), and a 1080 × 300 panel gives
        // a radius of 1080.
        int revX = (mRevealView.getLeft() + mRevealView.getRight());
        int revY = mRevealView.getTop();

        int finalRadius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // for pre-lollipop
            SupportAnimator anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(mRevealView, revX, revY, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(700);
            // The reversed animator is built on every call, even when the panel is being opened.
            // Only the closing branch uses it.
            SupportAnimator animator_reverse = anim.reverse();

            if (hidden) {
                // The panel is made visible before the animation starts, because a circular reveal
                // on a view that is not visible shows nothing.
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;
            } else {
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        mRevealView.setVisibility(View.INVISIBLE);
                        // hidden is set only when the closing animation ends. Until then the flag
                        // still reads false, so a tap during the animation builds another closing
                        // animation.
                        hidden = true;
                    }

                    @Override
                    public void onAnimationCancel() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }
                });
                animator_reverse.start();
            }
        } else {
            if (hidden) {
                Animator anim = ViewAnimationUtils.createCircularReveal(mRevealView, revX, revY, 0, finalRadius);
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;
            } else {
                Animator anim = ViewAnimationUtils.createCircularReveal(mRevealView, revX, revY, finalRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A closed panel ends INVISIBLE here, while hideRevealView uses GONE. Both
                        // leave hidden = true, so the next call opens the panel again.
                        mRevealView.setVisibility(View.INVISIBLE);
                        hidden = true;
                    }

                });
                anim.start();
            }
        }
    }

    private void hideRevealView() {
        // This only acts when the panel is VISIBLE. It closes the panel at once with no animation
        // and keeps hidden in step with the view.
        if (mRevealView.getVisibility() == View.VISIBLE) {
            mRevealView.setVisibility(View.GONE);
            hidden = true;
        }
    }

    /**
     * The request uses whatever broadcastId holds when it is called, so calling it before
     * onCreateView reads the arguments sends "".
     */
    public void getBroadCastChatData() {
        if (UtilsApp.isOnline(mContext)) {
            JSONObject inputParameterGroupChatAllDetails = new JSONObject();
            try {
                inputParameterGroupChatAllDetails.put("userId", SharedPreferenceUtil.getString("id", ""));
                inputParameterGroupChatAllDetails.put("broadcastId", broadcastId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                EggApplication.getInstance().getSocket().emit("broadcastDetail", inputParameterGroupChatAllDetails, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //Declare JSONObject and assign args[0] into Jsonobject
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("GroupChatFragment", "GET_BroadCast_CHAT_USER_ALLDATA run: " + jsonObject.toString());

                                try {
                                    JSONObject response = new JSONObject(jsonObject.toString());
                                    if (response.getString("status").equalsIgnoreCase("success")) {
                                        // Only groupChatList is cleared. membersBeanList and
                                        // chatBeanList are only appended to here, so each
                                        // successful call adds its members and messages after any
                                        // already present.
                                        if (groupChatList.size() > 0) {
                                            groupChatList.clear();
                                        }

                                        //Declare JSONObject and assign resultJsonObect
                                        JSONObject resultJsonObject = response.getJSONObject("result");
                                        // A new GroupInfoBean is made per response. Every chat
                                        // entry below adds this same instance to groupChatList, so
                                        // three messages give three references to one bean.
                                        groupInfoBean = new GroupInfoBean();

                                        //Declare JSONArray to get the members array data
                                        JSONArray membersArray = resultJsonObject.getJSONArray("members");
                                        for (int i = 0; i < membersArray.length(); i++) {
                                            // The membersBean field is replaced with a new object
                                            // for each member. The same object is added to both
                                            // this fragment's list and the bean's own list.
                                            groupInfoBean.membersBean = new MembersBean();
                                            JSONObject membersObject = membersArray.getJSONObject(i);
                                            groupInfoBean.membersBean.setUserIid(membersObject.getString("id"));
                                            // profileUrl is optional. id and name are read with
                                            // getString, so a member missing either aborts the
                                            // rest of the parse, after the earlier members have
                                            // already been added.
                                            if (membersObject.has("profileUrl")) {
                                                groupInfoBean.membersBean.setProfileUrl(membersObject.getString("profileUrl"));
                                            }
                                            groupInfoBean.membersBean.setName(membersObject.getString("name"));
                                            membersBeanList.add(groupInfoBean.membersBean);
                                            groupInfoBean.membersBeanList.add(groupInfoBean.membersBean);
                                        }

                                        //Declare JSONObject to get the broadcast info data
                                        JSONObject groupInfoObject = resultJsonObject.getJSONObject("broadcastInfo");
                                        groupInfoBean.setAdminId(groupInfoObject.getString("adminId"));
                                        groupInfoBean.setGroupName(groupInfoObject.getString("groupName"));
                                        groupInfoBean.setGroupPhoto(groupInfoObject.getString("groupPhoto"));
                                        groupInfoBean.setType(groupInfoObject.getString("type"));
                                        groupInfoBean.setUserIid(groupInfoObject.getString("id"));


                                        //Declare JSONArray to get the chat array data
                                        JSONArray chatArray = resultJsonObject.getJSONArray("chat");
                                        for (int j = 0; j < chatArray.length(); j++) {
                                            JSONObject chatObject = chatArray.getJSONObject(j);

                                            Log.e("BroadcasrChattingGrag :", "Message: " + chatObject.getString("message"));
                                            GroupChatBean chatBean = new GroupChatBean();

                                            chatBean.setMessage(chatObject.getString("message"));
                                            // createdAt is required here, unlike in sendMessage. A
                                            // missing key throws JSONException, a non-numeric
                                            // value throws NumberFormatException, and earlier
                                            // messages stay in the list.
                                            chatBean.setCreatedAt(getDate(Long.parseLong(chatObject.getString("createdAt"))));
                                            if (chatObject.has("chatId")) {
                                                chatBean.setChatId(chatObject.getString("chatId"));
                                            }

                                            if (chatObject.has("timeAgo")) {
                                                chatBean.setTimeAgo(chatObject.getString("timeAgo"));
                                            }

                                            if (chatObject.has("postType")) {
                                                chatBean.setPostType(chatObject.getString("postType"));
                                            }
                                            // optString returns the stored value when "timeAgo"
                                            // exists and "" when it does not, so this line decides
                                            // timeAgo and the has() check above has no lasting
                                            // effect.
                                            chatBean.setTimeAgo(chatObject.optString("timeAgo"));
                                            // address, latitude, longitude, photo, isDelivered and
                                            // senderId must all be present in every chat entry;
                                            // any missing key stops the loop at that entry.
                                            chatBean.setAddresss(chatObject.getString("address"));
                                            chatBean.setLatitudee(chatObject.getString("latitude"));
                                            chatBean.setLongitude(chatObject.getString("longitude"));
                                            chatBean.setPhoto(chatObject.getString("photo"));
                                            chatBean.setIsDelivered(chatObject.getString("isDelivered"));
                                            chatBean.setSenderId(chatObject.getString("senderId"));
                                            chatBeanList.add(chatBean);
                                            groupChatList.add(groupInfoBean);

                                        }


                                        // A new adapter is built on the same chatBeanList and
                                        // attached, replacing the one from setupRecyclerView. Any
                                        // later code that uses mAdapter, such as sendMessage,
                                        // refers to this instance.
                                        mAdapter = new CircularInstanceChattingAdapter(mContext, chatBeanList);
                                        recyclerViewChatDetails.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                // A socket that is not connected leads to the server-not-reachable dialog. Being
                // offline, handled below, leads to the generic connection message.
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getResources().getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
        }
    }
}
