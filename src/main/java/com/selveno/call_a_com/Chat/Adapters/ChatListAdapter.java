/*
 * Shows the recent-chat list in a RecyclerView, one row per UserBean, built from its name, its
 * latest singleChatBean message, an unread badge and an avatar. A swiped-open action on each row
 * either blocks or unblocks a contact, after a confirmation dialog, or deletes a broadcast list at
 * once. Both actions emit a socket event and handle the acknowledgement on the UI thread, where
 * they update usersBeanList and notify the adapter. usersBeanList is the shared state: updateList
 * refills it in place, while setFilter swaps in a new copy. Tapping an avatar opens a dialog with
 * a larger rounded image.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Chat.Fragment.ChatFragment;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;
import com.selveno.call_a_com.view.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.Utils;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MyViewHolder> {

    /**
     * Set to the holder of the row whose block or delete request last succeeded, just before that
     * row's swipe layout is closed.
     */
    MyViewHolder myViewHolder;
    /**
     * Both animations are loaded once in the constructor and only used by slideUpDown; they come
     * from the right_in and right_out resources.
     */
    Animation bottomUp;
    Animation bottomDown;
    private Context mContext;
    /**
     * The list every bind, click and request reads and writes. The constructor keeps the caller's
     * reference, so in-place changes here reach the caller's list until setFilter replaces it.
     */
    private List<UserBean> usersBeanList;
    private List<UserBean> contactListFiltered;

    /**
     * Stores the given list by reference without copying it, so both list fields start as the same
     * object.
     */
    public ChatListAdapter(Context mContext, List<UserBean> usersBeanList) {
        this.mContext = mContext;
        this.usersBeanList = usersBeanList;
        this.contactListFiltered = usersBeanList;

        bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
        bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.right_out);
    }

    @Override
    public ChatListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent lets the row XML's layout params apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_chat_list_item, viewGroup, false);
        return new ChatListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The bound position indexes usersBeanList directly, so the list must not change size
        // between notify calls.
        final UserBean userBean = usersBeanList.get(position);

        holder.tv_recent_user.setText(userBean.getName());

        // Post types are matched ignoring case. A type other than image, location or text leaves
        // the message view as the holder last showed it. singleChatBean and its post type must be
        // non-null here.
        if (userBean.singleChatBean.getPostType().equalsIgnoreCase("image")) {
            holder.tv_recent_message.setText(mContext.getResources().getString(R.string.photo));
            holder.tv_recent_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.newcamera, 0, 0, 0);
            // setCompoundDrawablePadding takes pixels, so the gap is 5 px whatever the screen
            // density.
            holder.tv_recent_message.setCompoundDrawablePadding(5);
        } else if (userBean.singleChatBean.getPostType().equalsIgnoreCase("location")) {
            holder.tv_recent_message.setText(mContext.getResources().getString(R.string.Address));
            holder.tv_recent_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_location, 0, 0, 0);
            holder.tv_recent_message.setCompoundDrawablePadding(5);
        } else if (userBean.singleChatBean.getPostType().equalsIgnoreCase("text")) {
            holder.tv_recent_message.setText(userBean.singleChatBean.getMessage());
            // A recycled row may still carry the camera or location icon of a photo or place.
            holder.tv_recent_message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.tv_recent_time.setText(userBean.singleChatBean.getTimeAgo());

        // The badge shows the count as text, for example 3 unread gives "3". Zero or a negative
        // count hides it with GONE so it takes no space.
        if (userBean.getUnReadMessage() > 0) {
            holder.tv_message_badge.setVisibility(View.VISIBLE);
            holder.tv_message_badge.setText("" + userBean.getUnReadMessage());
        } else {
            holder.tv_message_badge.setVisibility(View.GONE);
        }

        // The validity check only writes a log line and does not change which image loads.
        if (Utils.isValidUrl(userBean.getProfileUrl())) {
            Log.e("ChatAdapter", "Url is Valid");
        } else {
            Log.e("ChatAdapter", "Url is NotValid");
        }

        // Broadcast rows reuse the swipe action as delete. For contacts, isBlockedUser "0" gives
        // the Block label and any other value gives Unblock, both with the same icon. The label
        // set here later decides which dialog a tap opens.
        if (userBean.getType().equalsIgnoreCase("broadcast")) {
            holder.txtBlock.setText(mContext.getResources().getString(R.string.strdelete));
            holder.txtBlock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_icon_delete_broadcast, 0, 0);
        } else {

            if (usersBeanList.get(position).getIsBlockedUser().equalsIgnoreCase("0")) {
                holder.txtBlock.setText(mContext.getResources().getString(R.string.Block));
                holder.txtBlock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_block, 0, 0);
            } else {
                holder.txtBlock.setText(mContext.getResources().getString(R.string.Unblock));
                holder.txtBlock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_block, 0, 0);
            }
        }

        // Avatar source: broadcast rows load a bundled icon; edited profiles load the server base
        // address joined with the stored relative path, with a placeholder; other profiles load
        // the stored URL as it is.
        if (userBean.getType().equalsIgnoreCase("broadcast")) {
            Glide.with(mContext).load(R.drawable.new_icon_broadcast).into(holder.img_profile);
        } else {
            if (userBean.isEdited()) {
                Glide.with(mContext).load("http://app-server.example/" + userBean.getProfileUrl()).placeholder(R.drawable.icon_contact_user_placeholder).into(holder.img_profile);
            } else {
                if (userBean.isEdited() == false) {
                    Glide.with(mContext).load(userBean.getProfileUrl()).into(holder.img_profile);
                } else {
                    Glide.with(mContext).load(R.drawable.icon_contact_user_placeholder).into(holder.img_profile);

                }
            }
        }

        Log.e("ChatAdpater", "Profile URL" + "http://app-server.example/" + userBean.getProfileUrl());

        // Mirrors the avatar choice above but passes a string to profileImagedialog, which treats
        // "broadcast" and "default" as keywords for bundled images. Any other string is loaded as
        // a URL.
        holder.img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBean.getType().equalsIgnoreCase("broadcast")) {
                    profileImagedialog("broadcast");
                } else {
                    if (userBean.isEdited()) {
                        profileImagedialog("http://app-server.example/" + usersBeanList.get(position).getProfileUrl());
                    }else {
                        if (userBean.isEdited() == false) {
                            profileImagedialog(usersBeanList.get(position).getProfileUrl());
                        } else {
                            profileImagedialog("default");
                        }
                    }
                }
            }
        });

        // A tap on the row opens the broadcast fragment for broadcast rows, or the single chat
        // page with the bean for contacts. The cast requires the adapter's context to be a
        // DashboardActivity.
        holder.rlChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBean.getType().equalsIgnoreCase("broadcast")) {
                    ((DashboardActivity) mContext).gotoBroadCastFragment(userBean.getName(), userBean.getUserIid());
                } else {
                    DashboardActivity.gotoInstanceChattingPage(mContext, "SingleChat", userBean.getUserIid(), userBean, null);
                }
            }
        });

        // For broadcast rows, userIid is sent as the broadcast id and the delete request goes out
        // with no confirmation. For contacts, connectivity is checked before the dialog opens, and
        // the request checks it again when it is sent.
        holder.rlBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBean.getType().equalsIgnoreCase("broadcast")) {
                    sendRequesttoDeleteBroadCast(holder, position, userBean.getUserIid());
                } else {
                    if (UtilsApp.isOnline(mContext)) {
                        // The choice follows the label set in onBindViewHolder. Only a label equal
                        // to the Block string, ignoring case, opens the block confirmation; any
                        // other label opens the unblock one.
                        if (holder.txtBlock.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.Block))) {
                            // holder.getAdapterPosition() gives the row's current position rather
                            // than the one captured at bind time. It is -1 (NO_POSITION) if the
                            // item is no longer in the adapter.
                            showDialogAlertPositiveButtonToBlockUnblockUser(holder, holder.getAdapterPosition(), userBean.getUserIid(), true, mContext, mContext.getResources().getString(R.string.block_user_confirmation_message));
                        } else {
                            showDialogAlertPositiveButtonToBlockUnblockUser(holder, holder.getAdapterPosition(), userBean.getUserIid(), false, mContext, mContext.getResources().getString(R.string.unblock_user_confirmation_message));
                        }
                    } else {
                        UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
                    }
                }
            }
        });
    }

    /**
     * Builds a dialog that back cannot dismiss, so only Cancel or the confirm button closes it.
     * The confirm button is labelled Block or Unblock, and that label string travels on as the
     * request's blockType.
     */
    private void showDialogAlertPositiveButtonToBlockUnblockUser(final MyViewHolder holder, final int position, final String profileId, final boolean isBlock, Context context, String messgae) {
        String strBlockunblock;
        if (isBlock) {
            strBlockunblock = context.getResources().getString(R.string.Block);
        } else {
            strBlockunblock = context.getResources().getString(R.string.Unblock);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messgae).setCancelable(false).setTitle(context.getResources().getString(R.string.app_name))
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                }).setPositiveButton(strBlockunblock, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // The button label passed here is what sendRequesttoBlockUnblockUser compares with
                // the Unblock string, so label and request type stay tied together.
                sendRequesttoBlockUnblockUser(holder, position, strBlockunblock, profileId);
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Sends a block or unblock request over the application's socket. It includes the signed-in
     * user's id from shared preferences, or an empty string if none is stored. A progress dialog
     * stays up until the acknowledgement arrives or the emit throws because the socket is not
     * connected.
     */
    private void sendRequesttoBlockUnblockUser(final MyViewHolder holder, final int adpterPos, String blockType, String blockedUserId) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("blockedUserId", blockedUserId);

                // blockType is the label of the confirm button. Only a label equal to the Unblock
                // string, ignoring case, sends "unblock"; any other label sends "block".
                if (blockType.equalsIgnoreCase(mContext.getResources().getString(R.string.Unblock))) {
                    jsonObject.put("type", "unblock");
                } else {
                    jsonObject.put("type", "block");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("ChatListAdapter", "BLOCK_UNBLOCK_USER : " + jsonObject.toString());

            try {
                // The Ack callback runs off the main thread, so all view and adapter work is
                // posted to the activity's UI thread. This also requires mContext to be a
                // DashboardActivity.
                EggApplication.getInstance().getSocket().emit("blockUnblockUser", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((DashboardActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The first ack argument is taken to be a JSONObject and is parsed
                                // again from its string form. A missing status key throws
                                // JSONException, which is caught below with no toast.
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("ChatListAdapter", "BLOCK_UNBLOCK_USER run: " + jsonObject.toString());
                                try {
                                    JSONObject response = new JSONObject(jsonObject.toString());
                                    // On success the server's result.isBlocked decides the new
                                    // state. For example, "1" stores "1" on the bean, so the next
                                    // bind labels the row Unblock; any other value stores "0".
                                    if (response.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = response.getJSONObject("result");
                                        UserBean userBean = usersBeanList.get(adpterPos);


                                        myViewHolder =holder;

                                        // Closing the swipe layout with animation hides the action
                                        // panel again before the row is rebound.
                                        myViewHolder.swipeRevealLayoutChat.close(true);
                                                Log.e("ChatListAdapter :","IsBlocked: "+result.getString("isBlocked"));

                                        if (result.getString("isBlocked").equalsIgnoreCase("1")) {
                                            userBean.setIsBlockedUser("1");
                                        } else
                                        {
                                            userBean.setIsBlockedUser("0");
                                        }
                                        // The bean was already changed in place, so setting it
                                        // back keeps the same object. notifyItemChanged is then
                                        // followed by a full notifyDataSetChanged that rebinds
                                        // every visible row.
                                        usersBeanList.set(adpterPos, userBean);

                                        notifyItemChanged(adpterPos);
                                        ChatListAdapter.this.notifyDataSetChanged();
                                        // After the local update, ChatFragment's static instance
                                        // is asked to fetch the single-chat user data again.
                                        ChatFragment.getInstant().getSignleChatUserData();
                                        if (response.has("message"))
                                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // On a non-success status only the server message, if any,
                                        // is shown; the bean and label stay as they were, and the
                                        // progress dialog was already dismissed above.
                                        if (response.has("message"))
                                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                // emit throws this when the socket is disconnected, and no ack will come, so the
                // progress dialog is closed here and a server-not-reachable message is shown
                // instead.
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getResources().getString(R.string.error_connection));
            }
        } else {
            // When offline, no progress dialog is created and no event is sent.
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Emits removeBroadcastList with the signed-in user's id and the broadcast id, then follows
     * the same progress, ack-on-UI-thread and error handling as the block request.
     */
    private void sendRequesttoDeleteBroadCast(final MyViewHolder holder, final int adpterPos, String broadcastId) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("broadcastId", broadcastId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("ChatListAdapter", "DeleteBroadCast : " + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("removeBroadcastList", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((DashboardActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("ChatListAdapter", "DeleteBroadCast run: " + jsonObject.toString());
                                try {
                                    JSONObject response = new JSONObject(jsonObject.toString());
                                    if (response.getString("status").equalsIgnoreCase("success")) {
                                        // The result object is read only for its presence. If it
                                        // is missing, getJSONObject throws JSONException, so the
                                        // row is not removed and the exception is caught below.
                                        response.getJSONObject("result");
                                        UserBean userBean = usersBeanList.get(adpterPos);


                                        myViewHolder =holder;
                                        myViewHolder.swipeRevealLayoutChat.close(true);

                                        // Removes the item at the position captured when the row
                                        // was bound. Removing index 2, for example, shifts every
                                        // later row up by one; notifyItemRemoved animates that
                                        // shift before the full refresh.
                                        usersBeanList.remove(adpterPos);
                                        notifyItemRemoved(adpterPos);
                                        ChatListAdapter.this.notifyDataSetChanged();

                                        if (response.has("message"))
                                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (response.has("message"))
                                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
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
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getResources().getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Clears the current list and copies the new items into it, so a list shared with the caller
     * changes for the caller too. The argument must be a different object, because clearing first
     * would also empty it.
     */
    public void updateList(List<UserBean> list) {
        usersBeanList.clear();
        usersBeanList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's list with a new ArrayList copy, detaching it from the caller's list.
     * Later updateList calls and removals then change only this copy.
     */
    public void setFilter(List<UserBean> contacts) {
        usersBeanList = new ArrayList<>();
        usersBeanList.addAll(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder on it.
        return usersBeanList == null ? 0 : usersBeanList.size();
    }

    /**
     * Looks up each row view once when the row is inflated, so binding and click handlers reuse
     * the cached references instead of searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_profile;
        TextView tv_recent_user, tv_recent_message, tv_recent_time, txtBlock;
        TextView tv_message_badge;
        LinearLayout lnBlock;
        RelativeLayout rlOpenMenu, rlBlock, rlChat;
        SwipeRevealLayout swipeRevealLayoutChat;
        public View mainView;

        public MyViewHolder(View view) {
            super(view);
            mainView = view;

            img_profile = (CircleImageView) view.findViewById(R.id.img_profile);

            lnBlock = (LinearLayout) view.findViewById(R.id.lnBlock);

            rlBlock = (RelativeLayout) view.findViewById(R.id.rlBlock);
            rlOpenMenu = (RelativeLayout) view.findViewById(R.id.rlOpenMenu);
            rlChat = (RelativeLayout) view.findViewById(R.id.rlChat);


            tv_recent_user = (TextView) view.findViewById(R.id.tv_recent_user);
            tv_recent_message = (TextView) view.findViewById(R.id.tv_recent_message);
            tv_message_badge = (TextView) view.findViewById(R.id.tv_message_badge);
            txtBlock = (TextView) view.findViewById(R.id.txtBlock);
            tv_recent_time = (TextView) view.findViewById(R.id.tv_recent_time);

            swipeRevealLayoutChat = (SwipeRevealLayout) view.findViewById(R.id.swipeRevealLayoutChat);
        }
    }

    /**
     * A GONE view slides in with the right_in animation and becomes VISIBLE. A VISIBLE or
     * INVISIBLE view slides out with right_out and becomes GONE. The animation starts before the
     * visibility change.
     */
    public void slideUpDown(final View view) {
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(bottomUp);
            view.setVisibility(View.VISIBLE);
        } else {
            view.startAnimation(bottomDown);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the image in a dialog that back or an outside tap dismisses. Every source is
     * center-cropped, then its corners are rounded with radius 15 and margin 0; the "broadcast"
     * and "default" keywords pick bundled drawables.
     */
    public void profileImagedialog(String imageurl) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_theme);
        dialog.setContentView(R.layout.dialog_profile_image_user);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ImageView ivProfile = (ImageView) dialog.findViewById(R.id.imgProfile);
        final ProgressBar progressBarImage = (ProgressBar) dialog.findViewById(R.id.progressBarImage);

        if (imageurl.equalsIgnoreCase("broadcast")) {
            Glide.with(mContext).load(R.drawable.new_icon_broadcast)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(ivProfile);
        }else if (imageurl.equalsIgnoreCase("default")) {
            Glide.with(mContext).load(R.drawable.icon_contact_user_placeholder)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(ivProfile);
        } else {
            // The progress bar shows while the image loads.
            progressBarImage.setVisibility(View.VISIBLE);
            // Remote URLs show a black placeholder while loading. The listener hides the progress
            // bar on both failure and success.
            Glide.with(mContext).load(imageurl)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.color.black)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from either callback leaves Glide's normal handling
                            // in place, so it still sets the image or applies its error handling
                            // on the view.
                            progressBarImage.setVisibility(View.GONE);
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBarImage.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(ivProfile);
        }
        dialog.show();
    }
}
