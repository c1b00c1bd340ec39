/*
 * Runs one chat conversation screen, either with a single user or with a group depending on which
 * extra opened it, and keeps it in step with a Socket.IO server. onCreate reads the opening
 * intent, registers three app-only broadcast receivers and adds a keyboard watcher that reports
 * typing status. onResume attaches socket listeners and loads the whole conversation; each load
 * clears chatBeanList and refills it before the shared InstanceChattingAdapter is notified.
 * Deletes, block changes and delivery or read confirmations end by re-fetching the conversation,
 * while sent and broadcast messages are appended directly. For groups, the menu first fetches the
 * theme list, then opens a theme grid whose choices preview on rlChatBack and are saved or
 * uploaded over the socket.
 */
package com.selveno.call_a_com.Chat.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fxn.pix.Pix;
import com.fxn.utility.Utility;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Chat.Adapters.ChatThemeAdapter;
import com.selveno.call_a_com.Chat.Adapters.GridSpacingItemDecoration;
import com.selveno.call_a_com.Chat.Adapters.InstanceChattingAdapter;
import com.selveno.call_a_com.Chat.bean.ChatThemeBean;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.Dashboard.Fragments.MyProfileActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.GroupChatInfoActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.activity.CreateTextWaterMarkActivity;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.base.BaseActivity;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.TypeStatusBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.cameraview.CameraActivity;
import com.selveno.call_a_com.eventbusclass.NotificationEvent;
import com.selveno.call_a_com.locationsharing.LocationPostActivity;
import com.selveno.call_a_com.view.CircleImageView;

import de.greenrobot.event.EventBus;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.ImagePicker;
import uselibrary.info.com.mylibrary.utils.Utils;

/**
 * The activity is its own click handler: every view wired with setOnClickListener(this) ends up in
 * onClick, which switches on the view id. It is also the ChatThemeAdapter item listener, so taps
 * in the theme grid arrive in onItemClick.
 */
public class InstanceChattingPageActivity extends BaseActivity implements View.OnClickListener, ChatThemeAdapter.ItemClickListener {


    /**
     * Request codes for startActivityForResult and Pix.start. onActivityResult switches on them to
     * decide whether the returned data becomes an image post, a location post or a group
     * background, so the five values must stay distinct.
     */
    public static final int SELECTIMAGE_INTENT = 101;
    public static final int SELECT_LOCATION_INTENT = 102;
    public static final int IMAGEANDVIDEO_CAPTURE = 103;
    public static final int SELECTIMAGETHEME_INTENT = 104;
    public static final int SELECT_MULTIPLE_IMAGE = 105;
    private RelativeLayout ll_profile;
    private ImageButton contact_btn, gallery_btn, location_btn, photo_btn;
    private EditText et_input_message;
    private ImageView btn_send_message;
    private ImageView iv_attachment,iv_favor;

    private LinearLayout mRevealView;
    public RelativeLayout rlToolbarCopy;
    public RelativeLayout rlChatBack;
    public RelativeLayout layoutTop;

    /**
     * True while the attachment reveal panel is closed. openFooterMenuAttachment reads it to
     * choose the opening or the closing animation, and hideRevealView sets it back when it hides
     * the panel without animation. It starts true because initControls hides the panel.
     */
    private boolean hidden = true;
    private ImageButton
            gallery_img_btn,
            audio_btn;
    private LinearLayout online_status;
    private CircleImageView iv_contact;
    private ImageView imgMenu;
    private TextView tv_user_name, tv_status;
    /**
     * Holds the most recent image encoded as Base64 with no line breaks. Each image branch of
     * onActivityResult overwrites it before sending or uploading it.
     */
    private String strBase64Encoded = "";
    private String strBase64StringMultiple = "";

    private ImageButton imgBtnMultipleImage;

    private Bitmap bitmap;
    private InstanceChattingAdapter mAdapter;
    private List<ChatBean> chatBeanList;
    private boolean isimage;
    /**
     * The last message bean built by the most recent single-chat load. Besides sitting in the
     * list, it carries the chat's block flag, which is set on the last bean only, and it is the
     * bean the single-chat socket confirmations mark delivered. It stays null until a load returns
     * at least one message, and a load with no messages leaves its earlier value.
     */
    private ChatBean chatBean;
    /**
     * The last message bean built by the most recent group-chat load.
     * groupChatSenderGetConfirmation marks only this bean, and it stays null until a group load
     * returns at least one message.
     */
    private ChatBean groupChatBean;

    private Context mContext;
    private RecyclerView recyclerViewChatDetails;

    private UserBean userBeanSocket;
    /**
     * Id of whoever this screen is with: the other user in a single chat, or the group id in a
     * group chat. ChatListReceiver and typeStatusReceiver compare incoming sender ids against it
     * to tell this conversation's events from those of other chats.
     */
    private String typeUserId = "";
    /**
     * Group id in group mode and empty otherwise. The theme, watermark and background requests
     * send it.
     */
    private String groupId = "";
    /**
     * Set in onResume to the other user's id, or to the group id in group mode. The reloads that
     * follow sends, deletes and socket confirmations pass it back to the loaders. profileId holds
     * the same id for the block request, and chatId holds the chat id from the opening bean.
     */
    private String userId = "";
    private String profileId = "";
    private String chatId = "";
    /**
     * Chat id of the group conversation. GroupChatListReceiver appends a broadcast message only
     * when the message's chat id equals this value.
     */
    private String groupChatId = "";

    public ImageView imgToolbarCopy;
    public ImageView imgToolbarCopyBack;
    public ImageView imgToolbarDelete;
    /**
     * Public flag that the copy, delete and toolbar-back buttons set to true when they end a
     * selection. Nothing in this class sets it back to false.
     */
    public boolean allMessageDelected = false;
    /**
     * The last chat bean received by either list receiver. Each intent that is not null overwrites
     * it, so the two receivers share the same slot.
     */
    private ChatBean chatBeanBroadCast;

    /**
     * Static handle to the most recently created instance, assigned in onCreate. Because it is
     * public, code outside the activity can reach this screen through it. Nothing here clears it.
     */
    public static InstanceChattingPageActivity instanceChattingPageActivity;
    //Chat Theme Code Start
    public String chatThemeId = "";
    public String chatThemeType = "";
    /**
     * The theme grid dialog is kept in a field so that the theme-image branch of onActivityResult
     * can dismiss it after a gallery pick.
     */
    Dialog dialogChatTheme;
    LinearLayout llChatThemeMain;
    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerViewChatTheme;
    ChatThemeAdapter adapterChatTheme;
    /**
     * Theme entries shown in the grid, in this order: the gallery entry, then background images,
     * then colors. getChatThemeList refills the list before the menu opens, and chatThemeDialog
     * builds a new adapter over it each time.
     */
    List<ChatThemeBean> chatThemeBeanList = new ArrayList<>();
    //Chat Theme Code End
    private UserBean userBean;
    private GroupInfoBean groupInfoBean;
    /**
     * Target ids for the favourite star. setHeaderData fills favUserId from the user bean or
     * favGroupId from the group bean, and onClick picks one of the two by the opening extra.
     */
    String favUserId = "";
    String favGroupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_instance_chatting_page);
        mContext = this;
        instanceChattingPageActivity = this;
        // This must run before setHeaderData and the extras read below, because both branch on
        // GroupChatAdapter. putExtra changes the same Intent object that getIntent() returns
        // later, so a group search follows the group path everywhere, including onResume, typing
        // status and sendMessage.
        if (getIntent().hasExtra("is_from_group_search")) {
            // The group search opens a group by its id alone: it is a group chat like any other
            GroupInfoBean searchedGroup = new GroupInfoBean();
            searchedGroup.setUserIid(getIntent().getStringExtra("groupId"));
            getIntent().putExtra("GroupChatAdapter", true).putExtra("groupInfoBean", searchedGroup);
        }
        // The list is created before setupRecyclerView hands it to the adapter. Every later load
        // clears and refills this same instance, so the adapter never needs a new list.
        chatBeanList = new ArrayList<>();
        // Registered once for the screen's life: onDestroy unregisters them
        registerAppReceiver(ChatListReceiver, new IntentFilter("receive_chat_list"));
        registerAppReceiver(GroupChatListReceiver, new IntentFilter("receive_groupChatList"));
        registerAppReceiver(typeStatusReceiver, new IntentFilter("receiveTypeStatusBean"));
        // setupRecyclerView finds btn_send_message, which the keyboard listener below enables on
        // each layout pass, so it runs before the listener is added.
        setupRecyclerView();
        initControls();
        setHeaderData();
        // The extras are read again after setHeaderData to set the ids that the receivers compare
        // against. A single chat sets only typeUserId; a group also sets groupId and groupChatId
        // from its bean.
        if (getIntent() != null) {
            if (getIntent().hasExtra("SingleChatAdapter")) {
                userBean = (UserBean) getIntent().getSerializableExtra("userbean");
                typeUserId = userBean.getUserIid();
            }
            if (getIntent().hasExtra("GroupChatAdapter")) {
                groupInfoBean = (GroupInfoBean) getIntent().getSerializableExtra("groupInfoBean");
                typeUserId = groupInfoBean.getUserIid();
                groupId = groupInfoBean.getUserIid();
                groupChatId = groupInfoBean.groupChatBean.getChatId();
            }
        }
        // Each screen starts with the typing flag cleared, so the first layout pass with the
        // keyboard hidden does not send a typing-off event left over from another chat.
        SharedPreferenceUtil.putValue("isTyping", false);
        final View activityRootView = findViewById(R.id.llMainDetailLayout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root view height minus content height. With the keyboard up on a 1920 px screen
                // and the content shrunk to 1100 px, the difference is 820 px. At a density of 2
                // the 200 dp threshold is 400 px, so the keyboard counts as open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                float contentViewTop = UtilsApp.dpToPx(mContext, 200.0F);
                // A large height difference means the soft keyboard is open
                if (heightDiff > contentViewTop) {
                    Log.e("ChatDetailActivity", "Keyboard is Visible");
                    // Every layout pass while the keyboard stays open emits a typing-on event
                    // again. Only the off event is gated by the stored flag, so it is sent once
                    // each time the keyboard closes.
                    setRequestForTypingState(true);
                    SharedPreferenceUtil.putValue("isTyping", true);

                } else {
                    // A layout pass with the keyboard hidden also re-enables the send button,
                    // which a send disables until its acknowledgement arrives.
                    btn_send_message.setEnabled(true);
                    if (SharedPreferenceUtil.getBoolean("isTyping", false)) {
                        SharedPreferenceUtil.putValue("isTyping", false);
                        setRequestForTypingState(false);
                    }
                }

            }
        });

    }

    /**
     * Shows the overflow menu. A true argument shows Clear chat and Block or Unblock for a single
     * chat; false shows Chat theme and the watermark entry for a group. Group callers reach this
     * only from a successful getChatThemeList reply, so the grid that Chat theme opens already has
     * its list.
     */
    public void innerMenuOperationDialog(boolean isSingleChatInnerMenu) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_menu_theme);
        dialog.setContentView(R.layout.dialog_inner_menu_chat);
        Window window = this.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // FLAG_NOT_TOUCH_MODAL goes on the activity's own window, and the dialog loses its dim, so
        // the chat stays visible behind the small menu.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Pins the menu to the top right, under the header's menu icon, instead of centring it.
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvChatTheme = dialog.findViewById(R.id.tvChatTheme);
        TextView tvCreateWaterMark = dialog.findViewById(R.id.tvCreateWaterMark);
        tvChatTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                chatThemeDialog();
            }
        });

        tvCreateWaterMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, CreateTextWaterMarkActivity.class);
                // The watermark screen receives the group id, so it works on the group open here.
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });


        TextView tvClearChat = dialog.findViewById(R.id.tvClearChat);
        TextView tvBlockUnblockUser = dialog.findViewById(R.id.tvBlockUnblockUser);
        if (isSingleChatInnerMenu) {
            tvClearChat.setVisibility(View.VISIBLE);
            tvChatTheme.setVisibility(View.GONE);
            tvCreateWaterMark.setVisibility(View.GONE);
            tvBlockUnblockUser.setVisibility(View.VISIBLE);
            // The label follows the block flag stored on the last loaded message, where "1" means
            // blocked. With no message loaded, the label keeps the text from the layout.
            if (chatBean != null) {
                if (chatBean.getIsBlockedUser().equalsIgnoreCase("1")) {
                    tvBlockUnblockUser.setText("Unblock User");
                } else {
                    tvBlockUnblockUser.setText("Block User");
                }
            }
        } else {
            tvClearChat.setVisibility(View.GONE);
            tvChatTheme.setVisibility(View.VISIBLE);
            tvCreateWaterMark.setVisibility(View.VISIBLE);
            tvBlockUnblockUser.setVisibility(View.GONE);
        }
        tvClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDialogAlertPositiveButtonToClearChat(mContext, "Are you sure you want clear messages in this chat?");

            }
        });
        tvBlockUnblockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The action is chosen from the label set above rather than by re-reading the
                // flag, so the label shown and the request sent always agree.
                if (tvBlockUnblockUser.getText().toString().trim().equalsIgnoreCase("Unblock User")) {
                    showDialogAlertPositiveButtonToUnblockUser(mContext, mContext.getResources().getString(R.string.unblock_user_confirmation_message), "unblock", true);
                } else {
                    showDialogAlertPositiveButtonToUnblockUser(mContext, mContext.getResources().getString(R.string.block_user_confirmation_message), "block", true);
                }

            }
        });

        // Showing is skipped while the activity is finishing, because a dialog cannot attach to a
        // window that is being removed.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Confirmation before clearing a single chat. The dialog is not cancelable, so only No or Yes
     * closes it, and only Yes sends the clear request.
     */
    private void showDialogAlertPositiveButtonToClearChat(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message).setCancelable(false).setTitle(mContext.getResources().getString(R.string.app_name)).setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                sendRequestClearSingleChat();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the full-screen translucent theme grid over chatThemeBeanList. Taps preview on
     * rlChatBack through onItemClick, Done saves the chosen theme, and the close button puts back
     * the background stored in preferences.
     */
    public void chatThemeDialog() {
        dialogChatTheme = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialogChatTheme.setContentView(R.layout.dialog_chat_theme);
        Window window = this.getWindow();
        dialogChatTheme.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // As in the menu dialog, the activity window is made not touch-modal and the dialog's dim
        // is removed.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogChatTheme.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogChatTheme.setCancelable(true);
        dialogChatTheme.setCanceledOnTouchOutside(true);

        TextView tvToolbarTitle = dialogChatTheme.findViewById(R.id.tvToolbarTitle);
        llChatThemeMain = dialogChatTheme.findViewById(R.id.llChatThemeMain);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llChatThemeMain.getLayoutParams();
        tvToolbarTitle.setText("Chat Theme");
        ImageView imgToolbarBack = dialogChatTheme.findViewById(R.id.imgToolbarBack);
        Glide.with(mContext)
                .load(R.drawable.icon_close_chat)
                .into(imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without saving restores the stored background
                dialogChatTheme.dismiss();
                // The grid is redrawn and the stored background applied again. A stored image name
                // is tried first, then a stored color, and otherwise the default chat background
                // is used.
                adapterChatTheme.notifyDataSetChanged();
                if (!SharedPreferenceUtil.getString("groupBackgroundImage", "").equalsIgnoreCase("")) {
                    Glide.with(mContext)
                            .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + SharedPreferenceUtil.getString("groupBackgroundImage", ""))
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                    rlChatBack.setBackground(d1);
                                }
                            });
                } else if (!SharedPreferenceUtil.getString("groupBackgroundColor", "").equalsIgnoreCase("")) {
                    rlChatBack.setBackgroundColor(Color.parseColor(SharedPreferenceUtil.getString("groupBackgroundColor", "")));
                } else {
                    rlChatBack.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.chat_bg));
                }
                // Both stored values are cleared after the restore, so a later restore can only
                // use what a new theme fetch or group load stores again.
                SharedPreferenceUtil.putValue("groupBackgroundColor", "");
                SharedPreferenceUtil.putValue("groupBackgroundImage", "");
            }
        });
        TextView tvToolbarDone = dialogChatTheme.findViewById(R.id.tvToolbarDone);
        tvToolbarDone.setVisibility(View.VISIBLE);
        tvToolbarDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChatTheme.dismiss();
                // Nothing is sent until some cell has been tapped. Because chatThemeId persists, a
                // later Done sends the last tapped id even when nothing was tapped in this dialog.
                if (!chatThemeId.equalsIgnoreCase("")) {
                    setRequestForSetChatTheme(groupId, chatThemeType, chatThemeId);
                }
            }
        });
        recyclerViewChatTheme = dialogChatTheme.findViewById(R.id.recyclerViewChatTheme);
        // Four columns, and the spacing decoration is given the same span count.
        gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerViewChatTheme.setLayoutManager(gridLayoutManager);
        recyclerViewChatTheme.addItemDecoration(new GridSpacingItemDecoration(4, 5, false));
        Log.e("InstanceChattingPageFra", "Size Of ChatTheme" + chatThemeBeanList.size());
        // A new adapter is built on every open, over the shared list that getChatThemeList has
        // just refilled. Its click listener is this activity.
        adapterChatTheme = new ChatThemeAdapter(this, mContext, chatThemeBeanList);
        adapterChatTheme.setClickListener(this);
        recyclerViewChatTheme.setAdapter(adapterChatTheme);

        dialogChatTheme.show();
    }

    /**
     * Fills the header from the opening intent. A single chat gets its name, avatar, favourite
     * star and a tap that opens the profile. A group gets its name, photo, star and a tap that
     * opens group info. A group edit flagged in preferences overrides the intent's name and photo,
     * and the flag is cleared at the end, so onResume re-runs this only after a new edit.
     */
    private void setHeaderData() {
        imgMenu = findViewById(R.id.imgMenu);
        iv_contact = findViewById(R.id.iv_contact);
        online_status = findViewById(R.id.online_status);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_status = findViewById(R.id.tv_status);
        ll_profile = findViewById(R.id.ll_profile);
        iv_favor = findViewById(R.id.iv_favor);
        iv_favor.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        if (getIntent() != null) {
            if (getIntent().hasExtra("SingleChatAdapter")) {
                online_status.setVisibility(View.VISIBLE);
                userBean = (UserBean) getIntent().getSerializableExtra("userbean");
                Log.e("IntanceChatingPageFra :", "userBean :" + userBean.toString());
                // The star is selected unless the flag is exactly "0", so any other value counts
                // as a favourite.
                if (userBean.getIsFavoriteUser().equalsIgnoreCase("0")) {
                    iv_favor.setSelected(false);
                } else {
                    iv_favor.setSelected(true);
                }

                tv_user_name.setText(userBean.getName());
                // An edited profile keeps a path that is prefixed with the server address; an
                // unedited one is loaded from profileUrl as given.
                if (userBean.isEdited()) {
                    Glide.with(mContext).load("http://chat-server.example/" + userBean.getProfileUrl()).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                } else if (!userBean.isEdited()) {
                    Glide.with(mContext).load(userBean.getProfileUrl()).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                } else {
                    Glide.with(mContext).load(R.mipmap.empty_user).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                }

                favUserId = userBean.getUserIid();
                ll_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(InstanceChattingPageActivity.this, MyProfileActivity.class);
                        intent.putExtra("profileId", userBean.getUserIid());
                        intent.putExtra("isFromContacts", true);
                        startActivity(intent);
                    }
                });
            } else {
                if (getIntent().hasExtra("GroupChatAdapter")) {
                    groupInfoBean = (GroupInfoBean) getIntent().getSerializableExtra("groupInfoBean");
                    online_status.setVisibility(View.GONE);
                    tv_user_name.setText(groupInfoBean.getGroupName());
                    tv_status.setVisibility(View.GONE);
                    favGroupId = groupInfoBean.getUserIid();
                    // Opening from the favourite groups list always selects the star, without
                    // reading the bean's flag.
                    if (getIntent().hasExtra("isFromGroup_Fav")) {
                        iv_favor.setSelected(true);
                    } else {
                        if (groupInfoBean.getIsGroupFavourited().equalsIgnoreCase("0")) {
                            iv_favor.setSelected(false);
                        } else {
                            iv_favor.setSelected(true);
                        }
                    }
                    // An empty photo name falls back to the empty-user image, with the group
                    // placeholder shown while it loads.
                    if (!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {
                        Glide.with(mContext)
                                .load("http://chat-server.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto())
                                .placeholder(R.drawable.icon_group_placeholder)
                                .into(iv_contact);
                    } else {
                        Glide.with(mContext)
                                .load(R.mipmap.empty_user)
                                .placeholder(R.drawable.icon_group_placeholder)
                                .into(iv_contact);
                    }
                    ll_profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(InstanceChattingPageActivity.this, GroupChatInfoActivity.class);
                            intent.putExtra("groupInfoBean", groupInfoBean);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        // When the edit flag is set, the stored edited name and photo replace the intent's group
        // values. An empty photo name shows the group placeholder.
        if (SharedPreferenceUtil.getBoolean("is_group_details_edited", false)) {
            tv_user_name.setText(SharedPreferenceUtil.getString("group_namew_edited", ""));
            if (!SharedPreferenceUtil.getString("group_photo_edited", "").equalsIgnoreCase("")) {
                Glide.with(mContext)
                        .load("http://chat-server.example/assets/uploads/chat/" + SharedPreferenceUtil.getString("group_photo_edited", ""))
                        .placeholder(R.drawable.icon_group_placeholder)
                        .into(iv_contact);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.icon_group_placeholder)
                        .placeholder(R.drawable.icon_group_placeholder)
                        .into(iv_contact);
            }
        }
        // The flag is cleared whether or not it was set. Since onCreate calls this first,
        // onResume's check sees the flag only after a later edit sets it again.
        SharedPreferenceUtil.putValue("is_group_details_edited", false);
    }

    /**
     * Long-pressing the input opens this one-tap paste dialog. A tap replaces the input with the
     * text stored by the copy toolbar and moves the cursor to the end. It then clears both the
     * adapter's copy selection and the stored text, so each copy pastes once.
     */
    public void chatPasteDialog() {
        final Dialog dialogChatPaste = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialogChatPaste.setContentView(R.layout.dialog_chat_paste);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogChatPaste.setCanceledOnTouchOutside(true);

        LinearLayout llChatPasteMain = dialogChatPaste.findViewById(R.id.llChatPasteMain);
        llChatPasteMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChatPaste.dismiss();
                et_input_message.setText("" + SharedPreferenceUtil.getString("selected_text_to_paste", ""));
                et_input_message.setSelection(et_input_message.getText().length());
                mAdapter.selectedMessgaeList.clear();
                SharedPreferenceUtil.putValue("selected_text_to_paste", "");

            }
        });
        dialogChatPaste.show();
    }

    /**
     * Finds the attachment panel, the copy and delete toolbar and the top header. It hides the
     * panel and the toolbar to start, and routes the toolbar buttons to onClick.
     */
    private void initControls() {
        iv_attachment = findViewById(R.id.iv_attachment);
        rlChatBack = findViewById(R.id.rlChatBack);
        mRevealView = findViewById(R.id.reveal_items);
        // The panel starts GONE, which matches hidden starting as true.
        mRevealView.setVisibility(View.GONE);
        rlToolbarCopy = findViewById(R.id.rlToolbarCopy);
        layoutTop = findViewById(R.id.layoutTop);
        rlToolbarCopy.setVisibility(View.GONE);
        iv_attachment.setOnClickListener(this);

        imgToolbarCopy = findViewById(R.id.imgToolbarCopy);
        imgToolbarDelete = findViewById(R.id.imgToolbarDelete);
        imgToolbarCopyBack = findViewById(R.id.imgToolbarCopyBack);
        imgToolbarCopyBack.setOnClickListener(this);
        imgToolbarCopy.setOnClickListener(this);
        imgToolbarDelete.setOnClickListener(this);
    }

    /**
     * Binds chatBeanList to the message adapter and wires up the input row. Stack-from-end keeps a
     * short conversation at the bottom, next to the input.
     */
    private void setupRecyclerView() {
        recyclerViewChatDetails = (RecyclerView) findViewById(R.id.recyclerViewChatDetails);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setStackFromEnd(true);
        recyclerViewChatDetails.setLayoutManager(manager);
        mAdapter = new InstanceChattingAdapter(this, mContext, chatBeanList);
        recyclerViewChatDetails.setAdapter(mAdapter);


        gallery_img_btn = findViewById(R.id.gallery_img_btn);
        location_btn = findViewById(R.id.location_img_btn);
        photo_btn = findViewById(R.id.photo_img_btn);
        et_input_message = findViewById(R.id.et_input_message);
        btn_send_message = findViewById(R.id.btn_send_message);

        btn_send_message.setEnabled(true);

        // Enter key-down events on the input are consumed here, so Enter does not send a message.
        // Sending only happens through btn_send_message.
        et_input_message.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.e("ChatDetailActivity", "Perform your action on key press here");
                    return true;
                }
                return false;
            }
        });
        // The long press is consumed and text selection is turned off, so the paste dialog takes
        // the place of the platform's selection menu.
        et_input_message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                et_input_message.setTextIsSelectable(false);
                chatPasteDialog();
                return true;
            }
        });

        gallery_img_btn.setOnClickListener(this);
        location_btn.setOnClickListener(this);
        photo_btn.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
    }

    /**
     * Adds or removes a favourite with an HTTP POST: isFavToAdd "1" adds and "0" removes. The
     * boolean picks the user endpoint, with favToId, or the group endpoint, with groupId. When
     * offline, only the connection dialog is shown.
     */
    public void setRequestForAddRemoveToFav(String isFavToAdd, String userIdToFav, final boolean isSingleIdToFav) {
        String url;
        if (Utils.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            HashMap<String, String> inputParameterSetStatus = new HashMap<>();
            inputParameterSetStatus.put("userId", SharedPreferenceUtil.getString("id", ""));
            if (isSingleIdToFav) {
                inputParameterSetStatus.put("favType", isFavToAdd);
                inputParameterSetStatus.put("favToId", userIdToFav);
                url = "http://chat-server.example/rest-api/v1/user/addRemoveFavouriteUser";
            } else {
                inputParameterSetStatus.put("favType", isFavToAdd);
                inputParameterSetStatus.put("groupId", userIdToFav);
                url = "http://chat-server.example/rest-api/v1/user/addRemoveFavouriteGroup";
            }
            PostAsynchTask favouriteTask = new PostAsynchTask(inputParameterSetStatus, url, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String results) {
                    try {
                        // The progress dialog is dismissed before parsing, so it closes even if
                        // parsing throws.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(results);
                        // On success the star follows the flag the server returns, not the
                        // request, and a toast names the result. Any other status only shows the
                        // server's message.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            Log.e("InstanceChattingPage :", "JsonObject : " + result.toString());
                            if (isSingleIdToFav) {
                                if (result.getString("isUserFavourited").equalsIgnoreCase("1")) {
                                    iv_favor.setSelected(true);
                                    Toast.makeText(getApplicationContext(), "Added to favourite", Toast.LENGTH_LONG).show();
                                } else {
                                    iv_favor.setSelected(false);
                                    Toast.makeText(getApplicationContext(), "Removed from favourite", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (result.getString("isGroupFavourited").equalsIgnoreCase("1")) {
                                    iv_favor.setSelected(true);
                                    Toast.makeText(getApplicationContext(), "Added to favourite", Toast.LENGTH_LONG).show();
                                } else {
                                    iv_favor.setSelected(false);
                                    Toast.makeText(getApplicationContext(), "Removed from favourite", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // PostAsynchTask runs the request and then calls onTaskCompleted with the raw reply
            // text.
            favouriteTask.execute();
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }


    /**
     * If the stored flag shows typing is on, it is cleared and a typing-off event is sent as the
     * screen stops. onDestroy makes the same check, and clearing the flag means only one of the
     * two sends.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (SharedPreferenceUtil.getBoolean("isTyping", false)) {
            SharedPreferenceUtil.putValue("isTyping", false);
            setRequestForTypingState(false);
        }
    }

    private List<String> createItemList() {
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            itemList.add("Item " + i);
        }
        return itemList;
    }

    /**
     * Unregisters from EventBus here and registers again in onResume, so NotificationEvent reaches
     * this screen only between those two calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // This flag is set only for group chats; a single chat's back press goes straight to the
        // default handling.
        if (getIntent().hasExtra("GroupChatAdapter")) {
            // The group list reloads when it comes back from a group chat
            SharedPreferenceUtil.putValue("isbackpressFromChatDetail_for_group", true);
        }
        super.onBackPressed();
    }

    /**
     * Each off call before an on removes this screen's earlier registration of the same listener,
     * so resuming again never leaves a listener attached twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        EggApplication.getInstance().getSocket().off("singleChatSenderGetConfirmation", singleChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().on("singleChatSenderGetConfirmation", singleChatSenderGetConfirmation);

        EggApplication.getInstance().getSocket().off("singleChatUpdateFromReceiver", singleChatUpdateFromReceiver);
        EggApplication.getInstance().getSocket().on("singleChatUpdateFromReceiver", singleChatUpdateFromReceiver);

        EggApplication.getInstance().getSocket().off("groupAllReceiverReadMessage", groupChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().on("groupAllReceiverReadMessage", groupChatSenderGetConfirmation);

        EggApplication.getInstance().getSocket().off("updateGroupBackgroundInfo", updateGroupBackgroundInformation);
        EggApplication.getInstance().getSocket().on("updateGroupBackgroundInfo", updateGroupBackgroundInformation);

        // The conversation is reloaded on every resume, so messages that arrived while the screen
        // was away appear. Group mode uses the group id for userId and profileId. Opening from a
        // profile dialog first fetches the profile for the header and then the chat.
        if (getIntent() != null) {

            if (getIntent().hasExtra("GroupChatAdapter")) {
                // The header is read again only after a group edit has been flagged.
                if (SharedPreferenceUtil.getBoolean("is_group_details_edited", false)) {
                    setHeaderData();
                }
                userId = groupInfoBean.getUserIid();
                profileId = groupInfoBean.getUserIid();
                chatId = groupInfoBean.groupChatBean.getChatId();
                getGroupChatUserData(groupInfoBean.getUserIid());
            } else if (getIntent().hasExtra("SingleChatAdapter")) {

                userId = userBean.getUserIid();
                profileId = userBean.getUserIid();
                chatId = userBean.singleChatBean.getChatId();
                getSignleChatUserData(userBean.getUserIid(), false);

            } else if (getIntent().hasExtra("from_user_profile_dialog")) {
                profileId = getIntent().getStringExtra("profileId");
                getUserProfileData(profileId);
                getSignleChatUserData(profileId, false);

            }
        }
    }

    /**
     * From Android 13 the exported flag exists and is passed here; older versions only have the
     * two-argument form. Every receiver registered through this method must be unregistered in
     * onDestroy.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only this app may deliver these broadcasts
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Fetches the profile for profileId over the socket and rebuilds userBean from the reply. It
     * stores the bean with save() and updates the header name, avatar and online indicator. It is
     * used when the screen was opened from a profile dialog, which brings no user bean. If the
     * socket is not connected, the progress dialog closes and a server-unreachable dialog shows;
     * offline, nothing happens.
     */
    private void getUserProfileData(String profileId) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("profileId", profileId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                EggApplication.getInstance().getSocket().emit("getUserProfile", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // Socket acknowledgements arrive off the main thread, so the views are
                        // only touched inside runOnUiThread.
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "GET_USER_PROFILE run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = jsonObject.getJSONObject("result");

                                        userBeanSocket = new UserBean();
                                        userBeanSocket.setUserIid(result.getString("id"));
                                        userBeanSocket.setName(result.getString("name"));
                                        // profile, profileUrl, countryCode and mobile are optional
                                        // in the reply. The id, name and status are read with
                                        // getString, so if one is missing parsing stops in the
                                        // catch below.
                                        if (result.has("profile")) {
                                            userBeanSocket.setProfile(result.getString("profile"));
                                        }
                                        if (result.has("profileUrl")) {
                                            userBeanSocket.setProfileUrl(result.getString("profileUrl"));
                                        }
                                        userBeanSocket.setStatus(result.getString("status"));
                                        if (result.has("countryCode")) {
                                            userBeanSocket.setCountryCode(result.getString("countryCode"));
                                        }
                                        if (result.has("mobile")) {
                                            userBeanSocket.setMobile(result.getString("mobile"));
                                        }
                                        // userBean now points at the fetched profile, so the
                                        // header code below reads the new values.
                                        userBean = userBeanSocket;
                                        userBeanSocket.save();

                                        tv_user_name.setText(userBean.getName());
                                        if (userBean.isEdited()) {
                                            Glide.with(mContext).load("http://chat-server.example/" + userBean.getProfileUrl()).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                                        } else if (!userBean.isEdited()) {
                                            Glide.with(mContext).load(userBean.getProfileUrl()).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                                        } else {
                                            Glide.with(mContext).load(R.mipmap.empty_user).placeholder(R.drawable.icon_contact_user_placeholder).into(iv_contact);
                                        }

                                        // Online status indicator
                                        if (userBean.getIsOnline().equalsIgnoreCase("1")) {
                                            online_status.setBackground(ContextCompat.getDrawable(InstanceChattingPageActivity.this.mContext, R.drawable.online_rect));

                                        } else {
                                            online_status.setBackground(ContextCompat.getDrawable(InstanceChattingPageActivity.this.mContext, R.drawable.offline_rect));
                                        }
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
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
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        }
    }

    /**
     * Tells the server that the current user, as receiver, has this conversation on screen when a
     * message from senderId arrives. Groups use groupChatInScreen and single chats use
     * singleChatInScreen. The reply is only logged.
     */
    private void setRequestForChatScreen(String senderId, final boolean isGroupChat, String chatId) {
        if (UtilsApp.isOnline(mContext)) {
            String event = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("senderId", senderId);
                jsonObject.put("receiverId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("chatId", chatId);
                if (isGroupChat) {
                    event = "groupChatInScreen";
                } else {
                    event = "singleChatInScreen";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isGroupChat) {
                Log.e("ChatDetailTabActivity", "HashMap inputParameterGroupChatINSCREEN :" + jsonObject.toString());
            } else {
                Log.e("ChatDetailTabActivity", "HashMap inputParameterSingleChatINSCREEN :" + jsonObject.toString());
            }


            try {
                EggApplication.getInstance().getSocket().emit(event, jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailTabActivity", "GETSINGLECHATINSCREEN run: " + response.toString());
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


    /**
     * Emits setTypingStatus with typingStatus "1" or "0". A group sends groupId and the current
     * user's id; a single chat sends the current user as sender and the other user as receiver.
     */
    private void setRequestForTypingState(boolean stateTyping) {
        if (UtilsApp.isOnline(mContext)) {
            String event = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // The mode is read from the opening extras each time, so a group search, which was
                // rewritten to GroupChatAdapter in onCreate, takes the group branch.
                if (getIntent().hasExtra("GroupChatAdapter")) {
                    jsonObject.put("groupId", groupInfoBean.getUserIid());
                    jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                    event = "setTypingStatus";
                } else if (getIntent().hasExtra("SingleChatAdapter")) {
                    jsonObject.put("senderId", SharedPreferenceUtil.getString("id", ""));
                    jsonObject.put("receiverId", userBean.getUserIid());
                    event = "setTypingStatus";
                }

                if (stateTyping) {
                    jsonObject.put("typingStatus", "1");
                } else {
                    jsonObject.put("typingStatus", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("InstanceChattingPageFra", "HashMap inputParameterSingleChatTypingStatus :" + jsonObject.toString());


            try {
                // The reply is parsed on the main thread only when its status is success.
                EggApplication.getInstance().getSocket().emit(event, jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("InstanceChattingPageFra", "GETTYPINGSTATUSCALLSETTYPESTATUS run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        TypeStatusBean typeStatusBean = new TypeStatusBean();
                                        typeStatusBean.setName(result.getString("name"));
                                        typeStatusBean.setUserId(result.getString("id"));
                                        typeStatusBean.setSocketId(result.getString("socketId"));
                                        typeStatusBean.setStatus(result.getString("status"));
                                        typeStatusBean.setEdited(result.getBoolean("isEdited"));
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


    // Notifies of a message for another chat; an image message's photo is fetched off the main
    // thread, where Android allows no network call
    private void notifyWithPhoto(final ChatBean chatBeanToNotify, final String typeChatGroupChat) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmapProfilePic = null;
                // Only image posts download a picture. Text and location posts pass a null bitmap,
                // and the notification uses icons from resources instead.
                if (chatBeanToNotify.getPostType().equalsIgnoreCase("image")) {
                    String strProfileImage = "http://chat-server.example/assets/uploads/chat/" + chatBeanToNotify.getPhoto();
                    Log.e("InstanceChatPageFrag", "In ELSE NOTIFICATION : " + strProfileImage);
                    try {
                        URL urlConection = new URL(strProfileImage);
                        HttpURLConnection connection = (HttpURLConnection) urlConection.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        // If the download fails, the bitmap stays null and the notification still
                        // shows, without a large picture.
                        bitmapProfilePic = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
                return bitmapProfilePic;
            }

            @Override
            protected void onPostExecute(Bitmap bitmapProfilePic) {
                // onPostExecute runs on the main thread, where the notification is built and
                // posted with the downloaded bitmap.
                sendLocalNotificationToUser(chatBeanToNotify.getPostType(), bitmapProfilePic, typeChatGroupChat, chatBeanToNotify.getName(), chatBeanToNotify.getMessage());
            }
        }.execute();
    }

    /**
     * Shows a local notification for a chat message that belongs to another conversation.
     *
     * @param ptype             : Type of the post i.e text, image, location
     * @param bitmap            : Large icon for image posts
     * @param typeChatGroupChat : "singleChat" or "groupChat"
     * @param title             : Sender Name of user
     * @param messageAPS        : Message which send by the other user.
     */
    private void sendLocalNotificationToUser(String ptype, Bitmap bitmap, String typeChatGroupChat, String title, String messageAPS) {
        NotificationCompat.Builder builder = null;
        Random r = new Random();
        // Each notification gets a random id. This one goes into the tap intent as an extra, and a
        // second random id is used when posting.
        int notificationID = r.nextInt();
        Intent notificationIntent = new Intent(mContext, DashboardActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("notification_id", notificationID);
        // Tapping the notification opens the dashboard as a new task and clears any existing one.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The post type picks the content. An image uses the downloaded picture, text uses the app
        // logo with the message, and location uses the location icon with the fixed text Location.
        if (ptype.equalsIgnoreCase(("image"))) {
            //Image notification
            builder = new NotificationCompat.Builder(mContext, "Default")
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.app_logo) // required
                    .setContentTitle(title)
                    .setSound(soundUri)
                    .setContentText(messageAPS)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        } else if (ptype.equalsIgnoreCase(("text"))) {
            //Text notification
            builder = new NotificationCompat.Builder(mContext, "Default")
                    .setSmallIcon(R.drawable.app_logo) // required
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.app_logo))
                    .setContentTitle(title) // required
                    .setContentText(messageAPS) // required
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        } else if (ptype.equalsIgnoreCase(("location"))) {
            //Location notification
            builder = new NotificationCompat.Builder(mContext, "Default")
                    .setSmallIcon(R.drawable.app_logo) // required
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.new_location))
                    .setContentTitle(title) // required
                    .setContentText("Location") // required
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        builder.setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel. Creating the "Default" channel again when
        // it already exists does not change its importance, so these settings only take effect the
        // first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("Default");
        }
        // A fresh random id makes each notification a separate entry instead of replacing an
        // earlier one, unless two ids happen to collide.
        notificationManager.notify(new Random().nextInt(), builder.build());

    }

    /**
     * EventBus delivers NotificationEvent posts to this method by its name while the screen is
     * registered, between onResume and onPause. It re-attaches the single-chat confirmation
     * listener and the background listener, and the off calls keep each one attached only once.
     */
    public void onEvent(NotificationEvent event) {
        EggApplication.getInstance().getSocket().off("singleChatSenderGetConfirmation", singleChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().on("singleChatSenderGetConfirmation", singleChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().off("updateGroupBackgroundInfo", updateGroupBackgroundInformation);
        EggApplication.getInstance().getSocket().on("updateGroupBackgroundInfo", updateGroupBackgroundInformation);
    }



    /**
     * Asks the server to clear the single chat whose id the last chat load stored in clearChatId.
     * On success it empties the adapter through removeList without reloading the chat.
     */
    private void sendRequestClearSingleChat() {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.msg_loading));
            progressDialog.show();
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("chatId", clearChatId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingFragm", "ClearChat InputParameter JsonString" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("clearSingleChat", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject response = (JSONObject) args[0];
                                Log.e("InstanceChattingFragm", "Clear Single Chat  run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        mAdapter.removeList();
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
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
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getString(R.string.error_connection));
        }
    }

    /**
     * Loads a single conversation over the socket and replaces chatBeanList with it. The reply
     * also carries the other user's online flag, last-update time and the chat id used for
     * clearing, which set the header indicator, the status line and clearChatId. isFromDeleted
     * skips the scroll to the last message, so a reload after deleting does not move the list.
     */
    private void getSignleChatUserData(String userId, final boolean isFromDeleted) {
        if (UtilsApp.isOnline(mContext)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("senderId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("receiverId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("CahtDetailActivity", "GET_SINGLE_CHAT_USER_DATA : " + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("getSingleChatUserData", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "GET_SINGLE_CHAT_USER_DATA run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        // The list is cleared only on a successful reply, so a
                                        // failed reply leaves the old messages on screen.
                                        if (chatBeanList.size() > 0) {
                                            chatBeanList.clear();
                                        }

                                        userBeanSocket = new UserBean();
                                        userBeanSocket.setUserIid(result.getString("id"));
                                        userBeanSocket.setName(result.getString("name"));
                                        if (result.has("profileUrl")) {
                                            userBeanSocket.setProfileUrl(result.getString("profileUrl"));
                                        }
                                        userBeanSocket.setStatus(result.getString("status"));
                                        userBeanSocket.setCountryCode(result.getString("countryCode"));
                                        userBeanSocket.setMobile(result.getString("mobile"));
                                        userBeanSocket.setUpdatedAt(result.getString("updatedAt"));
                                        userBeanSocket.setIsOnline(result.getString("isOnline"));
                                        // clearChatId is updated only when the reply has a chatId,
                                        // so otherwise the earlier value stays.
                                        if (result.has("chatId")) {
                                            clearChatId = result.getString("chatId");
                                            userBeanSocket.setClearChatId(result.getString("chatId"));
                                        }
                                        if (result.has("chat")) {
                                            JSONArray jsonArrayChat = result.getJSONArray("chat");
                                            // Delete all stored chat items
                                            new Delete().from(ChatBean.class).execute();
                                            // The delete above has no where clause, so every
                                            // stored ChatBean row is removed, whatever chat it
                                            // belonged to. The loop does not store the new beans.
                                            for (int i = 0; i < jsonArrayChat.length(); i++) {
                                                // chatBean is the field, not a local, so after the
                                                // loop it holds the last message. With an empty
                                                // array it keeps its earlier value.
                                                chatBean = new ChatBean();
                                                JSONObject object = jsonArrayChat.getJSONObject(i);
                                                chatBean.setSenderId(object.getString("senderId"));
                                                chatBean.setMessage(object.getString("message"));
                                                chatBean.setChatId(object.getString("chatId"));
                                                //Here Get Created Time for online user
                                                if (object.has("createdAt")) {
                                                    // createdAt arrives as a numeric string. It is
                                                    // parsed to a long and formatted by getDate before
                                                    // being stored on the bean.
                                                    chatBean.setCreatedAt(getDate(Long.parseLong(object.getString("createdAt"))));
                                                }
                                                chatBean.setUserIid(object.getString("id"));
                                                chatBean.setName(object.getString("name"));
                                                chatBean.setLatitude(object.getString("latitude"));
                                                chatBean.setLongitude(object.getString("longitude"));
                                                chatBean.setPostType(object.getString("postType"));
                                                chatBean.setReceiverId(object.getString("receiverId"));
                                                if (object.has("isEdited")) {
                                                    chatBean.setEdited(object.getBoolean("isEdited"));
                                                }
                                                if (object.has("address")) {
                                                    chatBean.setAddress(object.getString("address"));
                                                } else {
                                                    // A missing address becomes the text "null", not an
                                                    // empty string.
                                                    chatBean.setAddress("null");
                                                }
                                                chatBean.setPhoto(object.getString("photo"));
                                                chatBean.setType("singleChat");
                                                // Only messages the current user sent keep a
                                                // delivery flag, and only when the server's value is
                                                // non-empty.
                                                if (chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                                                    if (!object.getString("isDelivered").equalsIgnoreCase("")) {
                                                        chatBean.setIsDelivered(object.getString("isDelivered"));
                                                    }
                                                }
                                                chatBeanList.add(chatBean);
                                            }
                                            // The chat's block state is stored on the last message
                                            // only. The menu, attachment and send checks all read
                                            // it from chatBean.
                                            if (chatBean != null) {
                                                chatBean.setIsBlockedUser(result.getString("isBlocked"));
                                            }
                                        }

                                        int chatImageCount = -1;
                                        for (int i = 0; i < chatBeanList.size(); i++) {
                                            if (chatBeanList.get(i).getPostType().equalsIgnoreCase("image")) {
                                                chatImageCount++;
                                            }
                                            Log.e("ChatDetailActivity", "Online :getSignleChatUserDataChatIds From GetALL() :" + chatBeanList.get(i).getChatId());
                                        }
                                        if (chatImageCount >= 5) {
                                            Toast.makeText(mContext, "Image Count is  5", Toast.LENGTH_SHORT).show();
                                        }
                                        if (!isFromDeleted) {
                                            if (chatBeanList.size() > 0) {
                                                // The adapter shares chatBeanList, so it already
                                                // sees the refilled list, and the last index is its
                                                // count minus one.
                                                recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        if (userBeanSocket.getIsOnline().equalsIgnoreCase("1")) {
                                            online_status.setBackground(ContextCompat.getDrawable(InstanceChattingPageActivity.this.mContext, R.drawable.online_rect));

                                        } else {
                                            online_status.setBackground(ContextCompat.getDrawable(InstanceChattingPageActivity.this.mContext, R.drawable.offline_rect));
                                        }
                                        // updatedAt is parsed as a long and shown as a relative
                                        // time. The same text is saved as user_last_seen, which
                                        // typeStatusReceiver shows again when a typing status
                                        // ends.
                                        tv_status.setText(UtilsApp.getTimeAgo(Long.parseLong(userBeanSocket.getUpdatedAt()), mContext));
                                        SharedPreferenceUtil.putValue("user_last_seen", UtilsApp.getTimeAgo(Long.parseLong(userBeanSocket.getUpdatedAt()), mContext));

                                        // The input is cleared after every successful load,
                                        // including reloads triggered by socket confirmations.
                                        et_input_message.setText("");
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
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

    /**
     * Loads a group conversation and replaces chatBeanList, applying the group's stored background
     * first. A search opening sends the intent's groupId instead of the argument. Image names and
     * color codes are also saved to preferences, which the theme dialog's close button reads back;
     * a watermark is shown but not saved.
     */
    public void getGroupChatUserData(String groupId) {
        if (UtilsApp.isOnline(mContext)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (getIntent().hasExtra("is_from_group_search")) {
                    jsonObject.put("groupId", getIntent().getStringExtra("groupId"));
                } else {
                    jsonObject.put("groupId", groupId);
                }

                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("ChatDetailActivity", "GET_GROUP_CHAT_USER_DATA Json: " + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("getGroupChatUserData", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "GET_GROUP_CHAT_USER_DATA run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        // As in the single-chat load, the list is cleared only
                                        // after a successful status.
                                        if (chatBeanList.size() > 0) {
                                            chatBeanList.clear();
                                        }
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        if (result.has("groupBackgroundInfo")) {
                                            JSONObject jsonObjectBackInfo = result.getJSONObject("groupBackgroundInfo");
                                            //here Backgroungound Information Update Like color ,image or watermark
                                            if (jsonObjectBackInfo.getString("groupBackgroundType").equalsIgnoreCase("image")) {
                                                SharedPreferenceUtil.putValue("groupBackgroundImage", jsonObjectBackInfo.getString("backgroundImage"));
                                                Glide.with(mContext)
                                                        .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + jsonObjectBackInfo.getString("backgroundImage"))
                                                        .asBitmap()
                                                        .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                                            @Override
                                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                                                rlChatBack.setBackground(d1);
                                                            }
                                                        });
                                            } else if (jsonObjectBackInfo.getString("groupBackgroundType").equalsIgnoreCase("watermark")) {
                                                Glide.with(mContext)
                                                        .load("http://chat-server.example/assets/uploads/watermark/" + jsonObjectBackInfo.getString("backgroundWatermark"))
                                                        .asBitmap()
                                                        .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                                            @Override
                                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                                                rlChatBack.setBackground(d1);
                                                            }
                                                        });
                                            } else {
                                                SharedPreferenceUtil.putValue("groupBackgroundColor", jsonObjectBackInfo.getString("backgroundColorCode"));
                                                rlChatBack.setBackgroundColor(Color.parseColor(jsonObjectBackInfo.getString("backgroundColorCode")));
                                            }
                                        }
                                        // groupData is required: if it is missing, getJSONArray
                                        // throws and the catch below ends the load, after any
                                        // background has already been applied.
                                        JSONArray jsonArrayGroup = result.getJSONArray("groupData");
                                        for (int i = 0; i < jsonArrayGroup.length(); i++) {
                                            groupChatBean = new ChatBean();
                                            JSONObject object = jsonArrayGroup.getJSONObject(i);
                                            groupChatBean.setSenderId(object.getString("senderId"));
                                            groupChatBean.setMessage(object.getString("message"));
                                            groupChatBean.setChatId(object.getString("chatId"));
                                            //Here Get Created Time
                                            if (object.has("createdAt")) {
                                                groupChatBean.setCreatedAt(getDate(Long.parseLong(object.getString("createdAt"))));
                                            }
                                            groupChatBean.setUserIid(object.getString("id"));
                                            groupChatBean.setName(object.getString("name"));
                                            groupChatBean.setLatitude(object.getString("latitude"));
                                            groupChatBean.setLongitude(object.getString("longitude"));
                                            groupChatBean.setPostType(object.getString("postType"));
                                            // Unlike the single-chat parser, address is required
                                            // here, and an empty address becomes the text "null".
                                            if (!object.getString("address").equalsIgnoreCase("")) {
                                                groupChatBean.setAddress(object.getString("address"));
                                            } else {
                                                groupChatBean.setAddress("null");
                                            }
                                            groupChatBean.setPhoto(object.getString("photo"));

                                            groupChatBean.setType("groupChat");
                                            if (groupChatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                                                if (!object.getString("isDelivered").equalsIgnoreCase("")) {
                                                    groupChatBean.setIsDelivered(object.getString("isDelivered"));
                                                }
                                            }
                                            // Each group item must also carry isThemeUpdated,
                                            // which the adapter receives through the bean.
                                            groupChatBean.setIsThemeUpdated(object.getString("isThemeUpdated"));
                                            chatBeanList.add(groupChatBean);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        // The scroll runs only when the list has items, so an
                                        // empty group never scrolls to index -1.
                                        if (chatBeanList.size() > 0) {
                                            recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                                        }
                                        et_input_message.setText("");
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

    /**
     * Sends one post over the socket. A group uses groupChatSend with groupId and userId; a single
     * chat uses singleChatSend with senderId and receiverId. The receiver comes from the userId
     * extra, or from profileId for a profile-dialog opening. On a successful acknowledgement the
     * echoed message is appended and the input cleared.
     */
    private void sendMessage(String message, String postType, String photo, String latitude, String longitude, String address) {
        if (UtilsApp.isOnline(mContext)) {
            String event = null;
            JSONObject jsonObject = new JSONObject();
            try {
                if (getIntent() != null) {
                    if (getIntent().hasExtra("GroupChatAdapter")) {

                        jsonObject.put("groupId", groupInfoBean.getUserIid());
                        jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                        event = "groupChatSend";
                    } else if (getIntent().hasExtra("SingleChatAdapter")) {

                        jsonObject.put("senderId", SharedPreferenceUtil.getString("id", ""));
                        jsonObject.put("receiverId", getIntent().getStringExtra("userId"));
                        event = "singleChatSend";
                    } else if (getIntent().hasExtra("from_user_profile_dialog")) {
                        profileId = getIntent().getStringExtra("profileId");

                        jsonObject.put("senderId", SharedPreferenceUtil.getString("id", ""));
                        jsonObject.put("receiverId", profileId);
                        event = "singleChatSend";
                    }
                }
                jsonObject.put("postType", postType);
                // Both branches write the field, so the payload always contains message, latitude,
                // longitude, address and photo, as empty strings when unused.
                if (!message.equalsIgnoreCase("")) {
                    jsonObject.put("message", message);
                } else {
                    jsonObject.put("message", "");
                }
                if (!latitude.equalsIgnoreCase("")) {
                    jsonObject.put("latitude", latitude);
                } else {
                    jsonObject.put("latitude", "");
                }
                if (!longitude.equalsIgnoreCase("")) {
                    jsonObject.put("longitude", longitude);
                } else {
                    jsonObject.put("longitude", "");
                }
                if (!address.equalsIgnoreCase("")) {
                    jsonObject.put("address", address);
                } else {
                    jsonObject.put("address", "");
                }

                if (!photo.equalsIgnoreCase("")) {
                    jsonObject.put("photo", photo);
                } else {
                    jsonObject.put("photo", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingPageFra", "HashMap inputParameterSingleChatSend :" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit(event, jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The send button is re-enabled as soon as any acknowledgement
                                // arrives, whether or not it reports success.
                                btn_send_message.setEnabled(true);
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "GET_SINGLE_CHAT_USER_DATA run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        // This local bean shadows the field, so appending the echo
                                        // does not change the block flag held on the field.
                                        ChatBean chatBean = new ChatBean();
                                        chatBean.setSenderId(result.getString("senderId"));
                                        chatBean.setMessage(result.getString("message"));

                                        chatBean.setLatitude(result.getString("latitude"));
                                        chatBean.setLongitude(result.getString("longitude"));
                                        chatBean.setPostType(result.getString("postType"));
                                        if (result.has("address")) {
                                            chatBean.setAddress(result.getString("address"));
                                        } else {
                                            chatBean.setAddress("");
                                        }
                                        chatBean.setPhoto(result.getString("photo"));

                                        chatBean.setChatId(result.getString("chatId"));
                                        //Here Get Created Time
                                        if (result.has("createdAt")) {
                                            chatBean.setCreatedAt(getDate(Long.parseLong(result.getString("createdAt"))));
                                        }
                                        chatBean.setUserIid(result.getString("id"));
                                        chatBean.setName(result.getString("name"));
                                        Log.e("ChatDetailActivity :", "LoginUser Id::" + SharedPreferenceUtil.getString("id", ""));
                                        Log.e("ChatDetailActivity :", "Sender Id::" + chatBean.getSenderId());
                                        chatBeanList.add(chatBean);
                                        mAdapter.notifyDataSetChanged();
                                        recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                                        et_input_message.setText("");
                                        // After an image post the whole conversation is reloaded
                                        // from the server, on top of the echo appended above.
                                        if (postType.equalsIgnoreCase("image")) {
                                            if (getIntent() != null) {
                                                if (getIntent().hasExtra("GroupChatAdapter")) {
                                                    groupInfoBean = (GroupInfoBean) getIntent().getSerializableExtra("groupInfoBean");
                                                    getGroupChatUserData(groupInfoBean.getUserIid());
                                                } else {

                                                    if (getIntent().hasExtra("SingleChatAdapter")) {

                                                        getSignleChatUserData(userId, false);

                                                    }
                                                }
                                            }
                                        }
                                        Log.e("ChatDetailActivity :", "jsonObject ::" + jsonObject.toString());
                                        btn_send_message.setEnabled(true);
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


    /**
     * Handles the header, attachment panel, toolbar and send button. Several paths first check the
     * block flag on the last loaded message and show the unblock prompt instead.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_attachment:
                hideSoftKeyboard();
                if (UtilsApp.isOnline(mContext)) {
                    // With no message loaded there is no block flag, so the panel opens; a flag of
                    // "1" shows the unblock prompt instead.
                    if (chatBean != null) {
                        if (!chatBean.getIsBlockedUser().equalsIgnoreCase("1")) {
                            openFooterMenuAttachment();
                        } else {
                            showDialogAlertPositiveButtonToUnblockUser(mContext, mContext.getResources().getString(R.string.unblock_user_message), "unblock", false);
                        }
                    } else {
                        openFooterMenuAttachment();
                    }
                } else {
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                }
                break;
            case R.id.gallery_img_btn:
                hideRevealView();
                // Opens the Pix picker under SELECT_MULTIPLE_IMAGE, with the last argument as the
                // selection count; the panel is closed first.
                Pix.start(InstanceChattingPageActivity.this, SELECT_MULTIPLE_IMAGE, 5);
                break;
            case R.id.imgMenu:
                // A single chat opens the menu directly. A group first fetches the theme list, and
                // the menu opens from that request's success reply.
                if (getIntent().hasExtra("SingleChatAdapter")) {
                    innerMenuOperationDialog(true);
                    Log.e("IntanceChatAdapter", "SignleChat Inner Menu");

                } else {
                    if (getIntent().hasExtra("GroupChatAdapter")) {
                        getChatThemeList();
                        Log.e("IntanceChatAdapter", "GroupChat Inner Menu");
                    }
                }
                break;
            case R.id.iv_favor:
                // A selected star sends "0" to remove and an unselected one sends "1" to add. The
                // star itself changes only when the reply arrives.
                if (getIntent().hasExtra("SingleChatAdapter")) {
                    if (iv_favor.isSelected()) {
                        setRequestForAddRemoveToFav("0", favUserId, true);
                    } else {
                        setRequestForAddRemoveToFav("1", favUserId, true);
                    }
                } else {
                    if (getIntent().hasExtra("GroupChatAdapter")) {
                        if (iv_favor.isSelected()) {
                            setRequestForAddRemoveToFav("0", favGroupId, false);
                        } else {
                            setRequestForAddRemoveToFav("1", favGroupId, false);
                        }
                    }
                }
                break;
            case R.id.location_img_btn:
                hideRevealView();
                if (UtilsApp.isOnline(mContext)) {
                    intent = new Intent(mContext, LocationPostActivity.class);
                    startActivityForResult(intent, SELECT_LOCATION_INTENT);
                } else {
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                }
                break;
            // Leaves selection mode: both selections are cleared and the adapter redraws. The
            // toolbar itself is not hidden here.
            case R.id.imgToolbarCopyBack:
                mAdapter.selectedMessgaeList.clear();
                mAdapter.selectedDeleteMessgaeList.clear();
                allMessageDelected = true;
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.imgToolbarDelete:
                // Joins the ids of the selected messages with commas, so ids 41, 42 and 57 give
                // "41,42,57", and sends them as one delete request. The toolbar is swapped back
                // for the header first.
                if (mAdapter.selectedDeleteMessgaeList.size() > 0) {
                    allMessageDelected = true;
                    mAdapter.notifyDataSetChanged();
                    rlToolbarCopy.setVisibility(View.GONE);
                    layoutTop.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mAdapter.selectedDeleteMessgaeList.size(); i++) {
                        Log.e("ChatDetailActivity", "Copied Messages :: " + mAdapter.selectedDeleteMessgaeList.get(i).getUserIid());

                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < mAdapter.selectedDeleteMessgaeList.size(); i++) {
                        Log.e("ChatDetailActivity", "Copied Messages In Paste :: " + mAdapter.selectedDeleteMessgaeList.get(i).getUserIid());
                        if (i == 0) {
                            stringBuilder.append(mAdapter.selectedDeleteMessgaeList.get(i).getUserIid());
                        } else {
                            stringBuilder.append("," + mAdapter.selectedDeleteMessgaeList.get(i).getUserIid());
                        }

                    }
                    sendRequestDeleteMessageFromSingleChat("" + stringBuilder);
                    mAdapter.selectedMessgaeList.clear();
                    mAdapter.selectedDeleteMessgaeList.clear();
                } else {
                    Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.select_message_to_copy), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgToolbarCopy:
                // Joins the selected texts with line breaks, so "hi" and "ok" give "hi", a line
                // break, then "ok", stored for chatPasteDialog. Only the delete selection is
                // cleared here; the copy selection is cleared by pasting or by the toolbar back
                // button.
                if (mAdapter.selectedMessgaeList.size() > 0) {
                    allMessageDelected = true;
                    mAdapter.notifyDataSetChanged();
                    rlToolbarCopy.setVisibility(View.GONE);
                    layoutTop.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mAdapter.selectedMessgaeList.size(); i++) {
                        Log.e("ChatDetailActivity", "Copied Messages :: " + mAdapter.selectedMessgaeList.get(i));

                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < mAdapter.selectedMessgaeList.size(); i++) {
                        Log.e("ChatDetailActivity", "Copied Messages In Paste :: " + mAdapter.selectedMessgaeList.get(i));
                        if (i == 0) {
                            stringBuilder.append(mAdapter.selectedMessgaeList.get(i));
                        } else {
                            stringBuilder.append("\n" + mAdapter.selectedMessgaeList.get(i));
                        }

                    }
                    SharedPreferenceUtil.putValue("selected_text_to_paste", "" + stringBuilder);
                    mAdapter.selectedDeleteMessgaeList.clear();

                } else {
                    Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.select_message_to_copy), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.photo_img_btn:
                hideRevealView();
                if (UtilsApp.isOnline(mContext)) {
                    intent = new Intent(mContext, CameraActivity.class);
                    startActivityForResult(intent, IMAGEANDVIDEO_CAPTURE);
                } else {
                    UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
                }

                break;
            case R.id.btn_send_message:
                // The button is disabled at once to stop double sends. It comes back with the send
                // acknowledgement, on the empty-input paths below, or when a layout pass finds the
                // keyboard hidden.
                btn_send_message.setEnabled(false);
                if (!et_input_message.getText().toString().trim().equalsIgnoreCase("")) {
                    if (chatBean != null) {
                        if (!chatBean.getIsBlockedUser().equalsIgnoreCase("1")) {
                            // A pending location selection is sent as a location post
                            if (InstanceChattingAdapter.strRightLocation) {
                                sendMessage(et_input_message.getText().toString().trim(), "location", "", InstanceChattingAdapter.strLocationLatitude, InstanceChattingAdapter.strLocationLongitude, InstanceChattingAdapter.strLocationAddress);
                            } else {
                                sendMessage(et_input_message.getText().toString().trim(), "text", "", "", "", "");
                            }
                        } else {

                            showDialogAlertPositiveButtonToUnblockUser(mContext, mContext.getResources().getString(R.string.unblock_user_message), "unblock", false);
                        }
                    } else {
                        // A pending location selection is sent as a location post
                        if (InstanceChattingAdapter.strRightLocation) {
                            sendMessage(et_input_message.getText().toString().trim(), "location", "", InstanceChattingAdapter.strLocationLatitude, InstanceChattingAdapter.strLocationLongitude, InstanceChattingAdapter.strLocationAddress);
                        } else {
                            sendMessage(et_input_message.getText().toString().trim(), "text", "", "", "", "");
                        }
                    }
                } else {
                    // With empty input, the button is re-enabled and a prompt shown, except in a
                    // blocked chat, which gets the unblock prompt and keeps the button disabled.
                    if (chatBean != null) {
                        if (!chatBean.getIsBlockedUser().equalsIgnoreCase("1")) {
                            btn_send_message.setEnabled(true);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.please_type_message), Toast.LENGTH_SHORT).show();
                        } else {

                            showDialogAlertPositiveButtonToUnblockUser(mContext, mContext.getResources().getString(R.string.unblock_user_message), "unblock", false);
                        }
                    } else {
                        btn_send_message.setEnabled(true);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.please_type_message), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }


    /**
     * Turns each picker's result into a post or a group background. Images are read back from a
     * file and Base64 encoded without line breaks before sending. A switch does not depend on case
     * order, so default catches unknown codes even though it is not last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            case IMAGEANDVIDEO_CAPTURE:
                //Camera Image Code Start
                if (data != null) {
                    // CameraActivity returns the saved file's path under "result", and the path is
                    // kept in ImagePicker.filePath before the file is read and encoded.
                    ImagePicker.filePath = data.getStringExtra("result");
                    strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                    Log.e("ChatDetailActivity", "IMAGEANDVIDEO_CAPTURE Camera:ImageBase64 :: " + strBase64Encoded);
                    if (!strBase64Encoded.equalsIgnoreCase("")) {
                        sendMessage("", "image", strBase64Encoded, "", "", "");
                    }
                }
                //Camera Image Code End
                break;
            case SELECT_MULTIPLE_IMAGE:
                // Only this case checks RESULT_OK. The camera and location cases act on any data
                // that is not null.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    for (String val : returnValue) {
                        Log.e("val", " ->  " + val);
                    }
                    List<String> strings = new ArrayList<>();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each image is orientation-corrected, scaled, written back to a file and
                    // encoded. Three picks give three strings joined as "A,B,C". The standard
                    // Base64 alphabet has no comma, so the list splits on commas without
                    // ambiguity.
                    for (int i = 0; i < returnValue.size(); i++) {
                        Bitmap chosenImage = Utility.getExcifCorrectedBitmap(new File(returnValue.get(i)));
                        Bitmap bitmap = Utility.getScaledBitmap(512, chosenImage);
                        strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.getBitmapPath(bitmap, mContext)), Base64.NO_WRAP);
                        strings.add(strBase64Encoded);
                        Log.e("InstanceChattingFrag", "Bitmap :" + bitmap);
                    }

                    for (int i = 0; i < strings.size(); i++) {
                        Log.e("IntsnceChattingFragment", "Seleted Images :: " + strings.get(i));
                        if (i == 0) {
                            stringBuilder.append("" + strings.get(i));
                        } else {
                            stringBuilder.append("," + strings.get(i));
                        }

                    }

                    Log.e("IntsnceChattingPageFra", "MultipleImages Base 64:  " + stringBuilder);
                    // All selected images go out as a single image post whose photo field holds
                    // the joined list.
                    sendMessage("", "image", "" + stringBuilder, "", "", "");
                }
                break;
            case SELECTIMAGE_INTENT:
                //Here Select The Gallery Image Code Start
                Bitmap bmSelectedImage = null;
                try {
                    // A cancelled pick gives null data, and data.getData() then throws the
                    // NullPointerException caught below, so nothing is sent.
                    bmSelectedImage = ImagePicker.getImageFromResult(mContext, resultCode, data, data.getData());
                    String selectedImagePath = ImagePicker.getBitmapPath(bmSelectedImage, mContext);
                    Log.e("REC", "ImagePath:" + ImagePicker.filePath);
                    ImagePicker.filePath = selectedImagePath;
                    strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                    Log.e("ChatDetailActivity", "SELECTIMAGE_INTENT :ImageBase64 :: " + strBase64Encoded);
                    if (!strBase64Encoded.equalsIgnoreCase("")) {
                        sendMessage("", "image", strBase64Encoded, "", "", "");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                //Here Select The Gallery Image Code End
                break;
            case SELECTIMAGETHEME_INTENT:
                //Here Select The Gallery Theme Image Code Start
                Bitmap bmSelectedImageTHEme = null;
                try {
                    bmSelectedImageTHEme = ImagePicker.getImageFromResult(mContext, resultCode, data, data.getData());
                    String themeImagePath = ImagePicker.getBitmapPath(bmSelectedImageTHEme, mContext);
                    Log.e("REC", "ImagePath:" + ImagePicker.filePath);
                    ImagePicker.filePath = themeImagePath;
                    strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                    Log.e("ChatDetailActivity", "SELECTIMAGETHEME_INTENT :ImageBase64 :: " + strBase64Encoded);
                    // The grid closes and the picked image shows at once as the background, before
                    // the upload reply applies the server's copy.
                    dialogChatTheme.dismiss();

                    Drawable d1 = new BitmapDrawable(getResources(), bmSelectedImageTHEme);
                    rlChatBack.setBackgroundDrawable(d1);
                    Log.e("Socket Status", "" + EggApplication.getInstance().getSocket().connected());
                    // The upload goes to the group open on this screen, using the image just
                    // encoded.
                    setRequestForUploadGroupBackImage(groupId, strBase64Encoded);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // The location screen returns address, latitude and longitude extras, which are sent
            // as a location post with no text.
            case SELECT_LOCATION_INTENT:
                //Here Location Code Start
                if (data != null) {
                    String strLocationAddress = data.getStringExtra("locationPost_address");
                    String strLocationPostLatitude = data.getStringExtra("locationpost_latitude");
                    String strLocationPostLongitude = data.getStringExtra("locationpost_longitude");
                    sendMessage("", "location", "", strLocationPostLatitude, strLocationPostLongitude, strLocationAddress);
                }
                break;
        }
    }

    /**
     * Toggles the attachment panel with a circular reveal. Opening grows a circle from radius 0 to
     * the panel's larger side; closing shrinks it and hides the panel when the animation ends.
     * hidden decides the direction, and it flips at the start when opening but only at the end
     * when closing.
     */
    private void openFooterMenuAttachment() {
        // cx is left plus right, so a panel spanning 0 to 1080 px gives 1080, its right edge. cy
        // is the panel's top, so the circle grows from the top-right corner.
        int cx = mRevealView.getLeft() + mRevealView.getRight();
        int cy = mRevealView.getTop();
        int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
        // Before Lollipop the codetail SupportAnimator provides the reveal, running 700 ms, and
        // reverse() gives the closing animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(700);

            SupportAnimator animator_reverse = animator.reverse();

            if (hidden) {
                mRevealView.setVisibility(View.VISIBLE);
                animator.start();
                hidden = false;
            } else {
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mRevealView.setVisibility(View.INVISIBLE);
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
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();
                hidden = false;

            } else {
                // Closing swaps the radii, from the full radius down to 0, at the same centre.
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mRevealView.setVisibility(View.INVISIBLE);
                        hidden = true;
                    }
                });
                anim.start();
            }
        }
    }

    /**
     * Closes the panel at once, without animation, when one of its buttons is used, and marks it
     * hidden so the next attachment tap opens it again.
     */
    private void hideRevealView() {
        if (mRevealView.getVisibility() == View.VISIBLE) {
            mRevealView.setVisibility(View.GONE);
            hidden = true;
        }
    }

    /**
     * Confirmation for blocking or unblocking. typeBlockUnblock "unblock" labels the button
     * Unblock and anything else labels it Block. The same string is sent to the server on confirm.
     */
    private void showDialogAlertPositiveButtonToUnblockUser(Context mContext, String message, String typeBlockUnblock, boolean isfromInnerMenu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String strDialogButtonTitle;
        if (typeBlockUnblock.equalsIgnoreCase("unblock")) {
            strDialogButtonTitle = "Unblock";
        } else {
            strDialogButtonTitle = "Block";
        }
        builder.setMessage(message).setCancelable(false).setTitle(mContext.getResources().getString(R.string.app_name)).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(strDialogButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                sendRequesttoBlockUnblockUser(typeBlockUnblock, isfromInnerMenu);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends blockUnblockUser with the current user, profileId as the target and "block" or
     * "unblock". On success it reloads the single chat, which refreshes the block flag on the last
     * message that the menu and send checks read.
     */
    private void sendRequesttoBlockUnblockUser(String typeBlockUnblock, final boolean isFromInnerMenu) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("blockedUserId", profileId);
                jsonObject.put("type", typeBlockUnblock);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("ChatDetailActivity", "BLOCK_UNBLOCK_USER JsonString" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("blockUnblockUser", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject response = (JSONObject) args[0];
                                Log.e("ChatDetailActivity", "BLOCK_UNBLOCK_USER run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                        getSignleChatUserData(profileId, false);
                                    } else {

                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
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
                // The progress dialog is dismissed here too, because no acknowledgement will
                // arrive to dismiss it.
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
        }
    }


    @Override
    public void onDestroy() {
        // Undoes the setup from onCreate and onResume: the three receivers registered on this
        // activity and the four socket listeners. A typing-off event is then sent if one is still
        // pending.
        super.onDestroy();
        mContext.unregisterReceiver(ChatListReceiver);
        mContext.unregisterReceiver(GroupChatListReceiver);
        mContext.unregisterReceiver(typeStatusReceiver);
        EggApplication.getInstance().getSocket().off("singleChatSenderGetConfirmation", singleChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().off("singleChatUpdateFromReceiver", singleChatUpdateFromReceiver);
        EggApplication.getInstance().getSocket().off("groupAllReceiverReadMessage", groupChatSenderGetConfirmation);
        EggApplication.getInstance().getSocket().off("updateGroupBackgroundInfo", updateGroupBackgroundInformation);
        if (SharedPreferenceUtil.getBoolean("isTyping", false)) {
            SharedPreferenceUtil.putValue("isTyping", false);
            setRequestForTypingState(false);
        }
    }

    /**
     * Handles a broadcast single-chat message. If its sender is the user this screen is with, the
     * message is appended, scrolled to and reported back as seen on screen; otherwise it becomes a
     * local notification. Any exception, such as a missing bean, is caught and printed.
     */
    private final BroadcastReceiver ChatListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    chatBeanBroadCast = (ChatBean) intent.getSerializableExtra("chatBeanFromBroadCast");
                }
                if (chatBeanBroadCast.getSenderId().equalsIgnoreCase(typeUserId)) {
                    chatBeanList.add(chatBeanBroadCast);
                    mAdapter.notifyDataSetChanged();
                    recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                    Log.e("InstanceChatPageFrag", "In IF NOTIFICATION");
                    setRequestForChatScreen(chatBeanBroadCast.getSenderId(), false, chatBeanBroadCast.getChatId());
                } else {
                    Log.e("InstanceChatPageFrag", "In ELSE NOTIFICATION");
                    notifyWithPhoto(chatBeanBroadCast, "singleChat");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Socket listener for the server's delivery confirmation of a single-chat message. It compares
     * the reply's chat, sender and receiver ids against the last loaded message and sets its
     * delivered flag, then reloads the whole chat, so the list shown afterwards comes from the
     * server. A null chatBean throws inside the inner try, and the reload still runs.
     */
    public Emitter.Listener singleChatSenderGetConfirmation = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.e("ChatDetailActivity", " singleChatSenderGetConfirmation run: " + response.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            Log.e("CHAT RECEIVER", "RECEIVE_CONFIRMATION_CHATLIST RECEIVED:" + result.toString());
                            String getChatId = result.getString("chatId");
                            String getSenderId = result.getString("senderId");
                            String getReceiverID = result.getString("receiverId");
                            //Here Get Status From Notification Response for Delivered
                            try {
                                if (chatBean.getSenderId().equalsIgnoreCase(getSenderId) && chatBean.getChatId().equalsIgnoreCase(getChatId) && chatBean.getReceiverId().equalsIgnoreCase(getReceiverID)) {
                                    chatBean.setIsDelivered("1");
                                    Log.e("ChatDetailActivity", "IsDelivered Status: 1");
                                } else {
                                    chatBean.setIsDelivered("0");
                                    Log.e("ChatDetailActivity", "IsDelivered Status: 0");
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            getSignleChatUserData(userId, false);
                            mAdapter.notifyDataSetChanged();
                            if (chatBeanList.size() > 0) {
                                recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Socket listener for the other side's read update. It marks the last loaded message delivered
     * when sender and receiver match, without comparing chat ids, and then reloads the chat.
     */
    public Emitter.Listener singleChatUpdateFromReceiver = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.e("ChatDetailActivity", " singleChatUpdateFromReceiver run: " + response.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            Log.e("CHAT RECEIVER", "RECEIVE_CONFIRMATION_CHATLIST RECEIVED:" + result.toString());
                            String getChatId = result.getString("chatId");
                            String getSenderId = result.getString("senderId");
                            String getReceiverID = result.getString("receiverId");
                            Log.e("ChatDetailActivity ", "UpdateFromReceiver : ChatId :" + getChatId + " SenderId :" + getSenderId + " ReceiverId :" + getReceiverID);
                            // No message loaded yet (an empty or a group chat): nothing to mark
                            if (chatBean != null) {
                                Log.e("ChatDetailActivity ", "UpdateFromReceiver Bean: ChatId :" + chatBean.getChatId() + " SenderId :" + chatBean.getSenderId() + " ReceiverId :" + chatBean.getReceiverId());
                                //Here Get Status From Notification Response for Read
                                if (chatBean.getSenderId().equalsIgnoreCase(getSenderId) && chatBean.getReceiverId().equalsIgnoreCase(getReceiverID)) {
                                    chatBean.setIsDelivered("1");
                                    Log.e("ChatDetailActivity", "IsDelivered Status: 1");
                                } else {
                                    chatBean.setIsDelivered("0");
                                    Log.e("ChatDetailActivity", "IsDelivered Status: 0");
                                }
                            }
                            getSignleChatUserData(userId, false);
                            mAdapter.notifyDataSetChanged();
                            if (chatBeanList.size() > 0) {
                                recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Socket listener for group background changes
     */
    public Emitter.Listener updateGroupBackgroundInformation = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.e("ChatDetailActivity", " updateGroupBackgroundInformation run: " + response.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            Log.e("GROUPBACKGOROUNDCONFI", "RECEIVE_CONFIRMATION_CHATLIST RECEIVED:" + result.toString());
                            String groupBackgroundType = result.getString("groupBackgroundType");
                            // An image type loads the named image as the background; every other
                            // type is read as a color code.
                            if (groupBackgroundType.equalsIgnoreCase("image")) {
                                Glide.with(mContext)
                                        .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + result.getString("backgroundImage"))
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                                rlChatBack.setBackground(d1);
                                            }
                                        });

                            } else {
                                rlChatBack.setBackgroundColor(Color.parseColor(result.getString("backgroundColorCode")));
                            }
                            // Reloads the group chat. The scroll below uses the item count from
                            // before that reply arrives, and it needs more than one item.
                            getGroupChatUserData(groupId);

                            mAdapter.notifyDataSetChanged();
                            Log.e("InstanceChattingPage", "mAdapter.getItemCount()" + mAdapter.getItemCount());
                            if (mAdapter.getItemCount() > 1) {
                                recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Receiver for typing status updates
     */
    private final BroadcastReceiver typeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                TypeStatusBean typeStatusBean = null;
                try {
                    typeStatusBean = (TypeStatusBean) intent.getSerializableExtra("typestatusFromBroadcast");
                    Log.e("ChatDetailActivity", "TypeStatus UserId ::" + typeStatusBean.getUserId() + "UserId : " + typeUserId);
                    // Only statuses from the user or group this screen is with apply. A non-empty
                    // status text replaces the status line, and an empty one restores the
                    // last-seen text saved by the last chat load.
                    if (typeStatusBean.getSenderId().equalsIgnoreCase(typeUserId)) {
                        if (!typeStatusBean.getStatus().equalsIgnoreCase("")) {
                            tv_status.setText("" + typeStatusBean.getStatus());
                            tv_status.setVisibility(View.VISIBLE);
                        } else {
                            tv_status.setText(SharedPreferenceUtil.getString("user_last_seen", ""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Chat id returned by the last single-chat load for clearing. sendRequestClearSingleChat sends
     * it, and it stays empty until a load supplies one.
     */
    String clearChatId = "";
    /**
     * Socket listener for group confirmation notification
     */
    public Emitter.Listener groupChatSenderGetConfirmation = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            InstanceChattingPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.e("ChatDetailActivity", " groupChatSenderGetConfirmation run: " + response.toString());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            Log.e("CHAT RECEIVER", "RECEIVE_CONFIRMATION_GROUPLIST RECEIVED:" + result.toString());
                            String getChatId = result.getString("chatId");
                            String getSenderId = result.getString("senderId");
                            //Here Get Status From Notification Response for Delivered
                            // No group message loaded yet (an empty group or a single chat): nothing to mark
                            if (groupChatBean != null) {
                                if (groupChatBean.getSenderId().equalsIgnoreCase(getSenderId) && groupChatBean.getChatId().equalsIgnoreCase(getChatId)) {
                                    groupChatBean.setIsDelivered("1");
                                    Log.e("ChatDetailActivity", "GROUPConfirmation IsDelivered Status: 1");
                                } else {
                                    groupChatBean.setIsDelivered("0");
                                    Log.e("ChatDetailActivity", "GROUPConfirmation IsDelivered Status: 0");
                                }
                            }

                            // In group mode userId holds the group id, set in onResume, so this
                            // reloads the same group.
                            getGroupChatUserData(userId);
                            mAdapter.notifyDataSetChanged();
                            if (chatBeanList.size() > 0) {
                                recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Group counterpart of ChatListReceiver. A broadcast message whose chat id equals groupChatId
     * is appended and reported as on screen with the group event; any other becomes a
     * notification. Exceptions are caught and printed.
     */
    private final BroadcastReceiver GroupChatListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    chatBeanBroadCast = (ChatBean) intent.getSerializableExtra("chatBeanFromBroadCast");
                }
                //Here get Group Chat bean data from server
                if (chatBeanBroadCast.getChatId().equalsIgnoreCase(groupChatId)) {
                    chatBeanList.add(chatBeanBroadCast);
                    mAdapter.notifyDataSetChanged();
                    recyclerViewChatDetails.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                    setRequestForChatScreen(chatBeanBroadCast.getSenderId(), true, chatBeanBroadCast.getChatId());
                } else {
                    notifyWithPhoto(chatBeanBroadCast, "groupChat");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //Chat Theme Code Start
    @Override
    public void onItemClick(View recyclerviewItem, int position) {
        chatThemeId = adapterChatTheme.getItem(position).getChatThemeId();
        if (adapterChatTheme.getItem(position).getThemeType().equalsIgnoreCase("backgroundColor")) {
            chatThemeType = "color";
            rlChatBack.setBackgroundColor(Color.parseColor(adapterChatTheme.getItem(position).getColorCode()));
        } else if (adapterChatTheme.getItem(position).getThemeType().equalsIgnoreCase("backgroundImage")) {
            chatThemeType = "image";
            Glide.with(this)
                    .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + adapterChatTheme.getItem(position).getChatThemeImage())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                            rlChatBack.setBackground(d1);
                        }
                    });
        } else if (adapterChatTheme.getItem(position).getThemeType().equalsIgnoreCase("gallary")) {
            startActivityForResult(ImagePicker.getGalleryIntenr(mContext), SELECTIMAGETHEME_INTENT);
        }
        adapterChatTheme.selectedPosition = position;
        adapterChatTheme.notifyDataSetChanged();
        Log.i("TAG", "You clicked number " + adapterChatTheme.getItem(position) + ", which is at cell position " + position);
    }

    /**
     * Fetches the group's backgrounds and rebuilds chatThemeBeanList: the gallery entry with id
     * "1" first, then the images, then the colors, so 3 images and 5 colors give 9 cells. Entries
     * the server marks selected store their image name or color in preferences for the close
     * button to restore.
     */
    private void getChatThemeList() {
        if (UtilsApp.isOnline(mContext)) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingPage", "getGroupBackgroundInfo Json" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("getGroupBackgroundInfo", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject response = (JSONObject) args[0];
                                    Log.e("InstanceChattingFrag", "run: " + response.toString());
                                    JSONObject jsonObject = null;
                                    ChatThemeBean chatThemeGalary;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            // The menu opens before parsing, but the grid adapter
                                            // is only built when Chat theme is tapped, which
                                            // happens after this run() has finished on the same
                                            // thread.
                                            innerMenuOperationDialog(false);
                                            JSONObject result = jsonObject.getJSONObject("result");
                                            if (chatThemeBeanList.size() > 0) {
                                                chatThemeBeanList.clear();
                                            }
                                            // Gallery entry at the first position of the list
                                            chatThemeGalary = new ChatThemeBean();
                                            chatThemeGalary.setChatThemeId("1");
                                            chatThemeGalary.setThemeType("gallary");
                                            chatThemeBeanList.add(0, chatThemeGalary);
                                            //ChatTheme Image Parsing below
                                            JSONArray jsonArrayBackgroundImage = result.getJSONArray("backgroundImage");
                                            for (int i = 0; i < jsonArrayBackgroundImage.length(); i++) {
                                                ChatThemeBean chatThemeBean = new ChatThemeBean();
                                                JSONObject object = jsonArrayBackgroundImage.getJSONObject(i);
                                                chatThemeBean.setChatThemeId(object.getString("id"));
                                                chatThemeBean.setChatThemeImage(object.getString("name"));
                                                chatThemeBean.setThemeType("backgroundImage");
                                                chatThemeBean.setIsSelected(object.getString("isSelected"));
                                                if (chatThemeBean.getIsSelected().equalsIgnoreCase("1")) {
                                                    SharedPreferenceUtil.putValue("groupBackgroundImage",chatThemeBean.getChatThemeImage());
                                                }
                                                chatThemeBeanList.add(chatThemeBean);
                                            }
                                            //ChatTheme Color Parsing below
                                            JSONArray jsonArrayBackgroundColor = result.getJSONArray("backgroundColor");
                                            for (int i = 0; i < jsonArrayBackgroundColor.length(); i++) {
                                                ChatThemeBean chatThemeBean = new ChatThemeBean();
                                                JSONObject object = jsonArrayBackgroundColor.getJSONObject(i);

                                                chatThemeBean.setChatThemeId(object.getString("id"));
                                                chatThemeBean.setColorCode(object.getString("colorCode"));
                                                chatThemeBean.setThemeType("backgroundColor");
                                                chatThemeBean.setIsSelected(object.getString("isSelected"));
                                                if (chatThemeBean.getIsSelected().equalsIgnoreCase("1")) {
                                                    // Remember the currently selected background color
                                                    SharedPreferenceUtil.putValue("groupBackgroundColor",chatThemeBean.getColorCode());
                                                }
                                                chatThemeBeanList.add(chatThemeBean);
                                            }

                                        } else {
                                            if (jsonObject.has("message")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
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
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Saves the chosen theme for the group with setGroupBackgroundInfo. It then applies the
     * background the server returns, an image by name or otherwise a color, and reloads the group
     * chat.
     */
    private void setRequestForSetChatTheme(String groupId, String strChatThemeType, String chatThemeId) {
        if (UtilsApp.isOnline(mContext)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
                jsonObject.put("groupBackgroundType", strChatThemeType);
                jsonObject.put("groupBackgroundId", chatThemeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingFrag", "jsonObject SETBACKGROUND_CHAT_THEME Response: " + jsonObject.toString());

            try {
                EggApplication.getInstance().getSocket().emit("setGroupBackgroundInfo", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject response = (JSONObject) args[0];
                                    Log.e("InstanceChattingFrag", "run: " + response.toString());
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            JSONObject result = jsonObject.getJSONObject("result");

                                            if (result.getString("groupBackgroundType").equalsIgnoreCase("image")) {
                                                Glide.with(mContext)
                                                        .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + result.getString("backgroundImage"))
                                                        .asBitmap()
                                                        .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                                            @Override
                                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                                                rlChatBack.setBackground(d1);
                                                            }
                                                        });
                                            } else {
                                                rlChatBack.setBackgroundColor(Color.parseColor(result.getString("backgroundColorCode")));
                                            }
                                            getGroupChatUserData(groupId);
                                        } else {
                                            if (jsonObject.has("message")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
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
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Uploads a gallery image as the group background, as Base64 with type "image". On success it
     * replaces the local preview with the server's copy; unlike the theme save, it does not reload
     * the chat.
     */
    private void setRequestForUploadGroupBackImage(String groupId, String ImageBase64) {
        if (UtilsApp.isOnline(mContext)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
                jsonObject.put("photo", ImageBase64);
                jsonObject.put("type", "image");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingFrag", "jsonObject UPLOAD_GROUPBACK_IMAGE param: " + jsonObject.toString());

            try {
                EggApplication.getInstance().getSocket().emit("uploadGroupBackgroundImage", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject response = (JSONObject) args[0];
                                    Log.e("InstanceChattingFrag", "run: " + response.toString());
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            JSONObject result = jsonObject.getJSONObject("result");

                                            if (result.getString("groupBackgroundType").equalsIgnoreCase("image")) {
                                                Glide.with(mContext)
                                                        .load("http://chat-server.example/assets/uploads/groupBackgroundImage/" + result.getString("backgroundImage"))
                                                        .asBitmap()
                                                        .into(new SimpleTarget<Bitmap>(rlChatBack.getWidth(), rlChatBack.getHeight()) {
                                                            @Override
                                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                Drawable d1 = new BitmapDrawable(mContext.getResources(), bitmap);
                                                                rlChatBack.setBackground(d1);
                                                            }
                                                        });
                                            } else {
                                                rlChatBack.setBackgroundColor(Color.parseColor(result.getString("backgroundColorCode")));
                                            }
                                        } else {
                                            if (jsonObject.has("message")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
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
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }
    //Chat Theme Code End

    public void doCircularReveal() {
        // Shows the copy and delete toolbar in place of the header with a reveal from its
        // top-right corner, where cX is the width and cY is 0. finalRadius is the larger side, so
        // the circle covers the bar. From Lollipop the header fades out while the toolbar grows;
        // before Lollipop, the toolbar is made visible when the reversed support animation ends.
        int cX = rlToolbarCopy.getWidth();
        int cY = 0;
        int finalRadius = Math.max(rlToolbarCopy.getWidth(), rlToolbarCopy.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = android.view.ViewAnimationUtils.createCircularReveal(rlToolbarCopy, cX, cY, 0, finalRadius);
            anim.setDuration(1000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });

            hideViewWithAnimation(false);
            rlToolbarCopy.setVisibility(View.VISIBLE);
            anim.start();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator circularReveal = ViewAnimationUtils.createCircularReveal(rlToolbarCopy, cX, cY, 0, finalRadius);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.setDuration(1000);

            //reveal the view
            SupportAnimator animator_reverse;
            animator_reverse = circularReveal.reverse();
            animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    hideViewWithAnimation(false);
                    rlToolbarCopy.setVisibility(View.VISIBLE);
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
    }

    public void doExitReveal() {
        // Reverse of doCircularReveal: the circle shrinks from the toolbar's width to 0 at its
        // top-right corner. When it ends, the header fades back in and the toolbar becomes
        // INVISIBLE.
        int cX = rlToolbarCopy.getWidth();
        int cY = 0;
        int initialRadius = rlToolbarCopy.getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = android.view.ViewAnimationUtils.createCircularReveal(rlToolbarCopy, cX, cY, initialRadius, 0);
            anim.setDuration(1000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideViewWithAnimation(true);
                    rlToolbarCopy.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator circularReveal = ViewAnimationUtils.createCircularReveal(rlToolbarCopy, cX, cY, initialRadius, 0);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.setDuration(1000);

            //reveal the view
            SupportAnimator animator_reverse;
            animator_reverse = circularReveal.reverse();
            animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    hideViewWithAnimation(true);
                    rlToolbarCopy.setVisibility(View.INVISIBLE);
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
    }

    private void hideViewWithAnimation(boolean isAnimation) {
        // true fades the header in from fully transparent over one second. false fades it out,
        // then hides it and resets alpha to 1, so a later plain setVisibility(VISIBLE), as the
        // copy and delete buttons use, shows it fully opaque.
        if (isAnimation) {
            layoutTop.setVisibility(View.VISIBLE);
            layoutTop.setAlpha(0f);
            layoutTop.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutTop.setAlpha(1f);
                        }
                    });
        } else {
            layoutTop.animate()
                    .alpha(0.0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutTop.setAlpha(1f);
                            layoutTop.setVisibility(View.GONE);
                        }
                    });
        }

    }

    /**
     * Deletes the messages whose comma-joined ids are passed in the chatId field. On success it
     * reloads the single chat with isFromDeleted true, so the list refreshes without scrolling to
     * the end.
     */
    private void sendRequestDeleteMessageFromSingleChat(String strSelectedMessage) {
        if (UtilsApp.isOnline(mContext)) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("chatId", strSelectedMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("InstanceChattingFrag", "ClearChat InputParameter JsonString" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("deleteSelectedChat", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("InstanceChattingFrag", "Clear Single Chat run: " + response.toString());
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        // The reload uses userId, which onResume set to the other
                                        // user's id in single-chat mode.
                                        getSignleChatUserData(userId, true);
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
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
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getString(R.string.error_connection));
        }
    }

}
