/*
 * Shows a user's chat groups as swipeable RecyclerView rows, each bound from a GroupInfoBean with
 * name, member count, last-message preview, time, unread badge and photo. Each row's swipe menu
 * can exit or delete the group, open the calendar, or open the group chat, and tapping the photo
 * opens it in a dialog. Exit or delete goes through a confirmation dialog, then a "leftFromGroup"
 * socket event whose acknowledgement removes the group from the shared list on the UI thread. All
 * of these read and change one list field, which setFilter replaces and removeItem shrinks. The
 * context must be a DashboardActivity, because the event action and the socket callback cast it.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.app.Activity;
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
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.view.CircleImageView;
import com.selveno.call_a_com.view.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.MyViewHolder> {

    /**
     * Rows in display order. Positions captured by listeners index into this list as it stands
     * when they run, not as it was at bind time.
     */
    List<GroupInfoBean> groupInfoBeanList;
    /**
     * Used for resources, dialogs, Glide and toasts, and cast to DashboardActivity and to Activity
     * in the event and socket callbacks.
     */
    Context mContext;
    /**
     * The admin of the row being bound. Each bind starts it empty, so a group without an admin
     * member never takes the admin of a row bound before it.
     */
    private String adminUserId;


    /**
     * Both are loaded once in the constructor and shared by every slideUpDown call; they come from
     * right_in and right_out.
     */
    Animation bottomUp;
    Animation bottomDown;
    /**
     * Set to the holder of the row whose leave request succeeded.
     */
    MyViewHolder myViewHolder;


    /**
     * The list is kept by reference, not copied, until setFilter replaces it.
     */
    public GroupListAdapter(Context mContext, List<GroupInfoBean> groupInfoBeanList) {
        this.mContext = mContext;
        this.groupInfoBeanList = groupInfoBeanList;
        bottomUp = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
        bottomDown = AnimationUtils.loadAnimation(mContext, R.anim.right_out);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params; RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_list_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listeners below capture both this bean and this position as they were at bind time.
        final GroupInfoBean groupInfoBean = groupInfoBeanList.get(position);
        try {
            // The group admin decides whether the swipe action deletes the group or exits it
            adminUserId = "";
            // The loop does not stop at the first match, so the last member flagged "1" wins:
            // members [A "1", B "1"] give B's id. A null flag would throw, and the catch below
            // would skip the rest of this row.
            for (int i = 0; i < groupInfoBean.membersBeanList.size(); i++) {
                if (groupInfoBean.membersBeanList.get(i).getIsAdmin().equalsIgnoreCase("1")) {
                    adminUserId = groupInfoBean.membersBeanList.get(i).getUserIid();
                }
            }

            // Compared with the signed-in user's id stored under "id", ignoring case.
            if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                holder.txtLeave.setText(mContext.getResources().getString(R.string.delete_group));
            } else {
                holder.txtLeave.setText(mContext.getResources().getString(R.string.exit));
            }

            // Only "image", "location" and "text" set the preview. The check ignores case. A recycled
            // row may still show another group's preview, so it is cleared first.
            holder.tv_recent_group_message.setText("");
            holder.tv_recent_group_message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (groupInfoBean.groupChatBean.getPostType().equalsIgnoreCase("image")) {
                holder.tv_recent_group_message.setText(mContext.getResources().getString(R.string.photo));
                holder.tv_recent_group_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.newcamera, 0, 0, 0);
                holder.tv_recent_group_message.setCompoundDrawablePadding(5);
            } else if (groupInfoBean.groupChatBean.getPostType().equalsIgnoreCase("location")) {
                holder.tv_recent_group_message.setText(mContext.getResources().getString(R.string.Address));
                holder.tv_recent_group_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_location, 0, 0, 0);
                holder.tv_recent_group_message.setCompoundDrawablePadding(5);
            } else if (groupInfoBean.groupChatBean.getPostType().equalsIgnoreCase("text")) {
                holder.tv_recent_group_message.setText(groupInfoBean.groupChatBean.getMessage());
            }
            holder.tv_recent_group.setText(groupInfoBean.getGroupName());
            // Counts every member, including the admin and the current user; the suffix is a
            // literal, not a string resource.
            holder.tv_group_occupants.setText(groupInfoBean.membersBeanList.size() + " " + "Occupants");
            holder.tv_recent_group_time.setText(groupInfoBean.groupChatBean.getTimeAgo());
            // Zero or a negative count hides the badge; 3 shows "3".
            if (groupInfoBean.getUnReadMessage() > 0) {
                holder.tv_group_message_badge.setVisibility(View.VISIBLE);
                holder.tv_group_message_badge.setText("" + groupInfoBean.getUnReadMessage());
            } else
                holder.tv_group_message_badge.setVisibility(View.GONE);

            // An empty photo name falls back to the bundled image; any other name is appended to
            // the chat upload folder path.
            if (!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {
                Glide.with(mContext).load("http://uploads.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto())
                        .placeholder(R.drawable.icon_group_placeholder)
                        .into(holder.img_profile);
                Log.e("GroupListAdapter", "ImagePath GroupPhoto :http://uploads.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto());
            } else
                Glide.with(mContext).load(R.mipmap.empty_user).into(holder.img_profile);

            holder.img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The emptiness check reads the captured bean, while the path reads the list
                    // at the captured position; both refer to the same group only while the list
                    // is unchanged. "default" tells profileImagedialog to show the bundled image.
                    if (!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {
                        profileImagedialog("http://uploads.example/assets/uploads/chat/" + groupInfoBeanList.get(position).getGroupPhoto());
                        Log.e("GroupListAdapter", "ImagePath GroupPhoto :http://uploads.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto());
                    } else {
                        profileImagedialog("default");
                    }
                }
            });

            Log.e("GroupListAdapter", "Group Photo :http://uploads.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto());
            // The choice between exit and delete is read back from the label set during binding,
            // not recomputed. Both branches call the same method with a different message and the
            // same group id.
            holder.rlLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked here and again in sendRequestToLeftGroup, because
                    // the confirmation dialog can stay open for a while.
                    if (UtilsApp.isOnline(mContext)) {
                        if (holder.txtLeave.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.exit))) {
                            showDialogAlertPositiveButtonToDeleteGroup(holder, position, mContext, mContext.getResources().getString(R.string.exit_from_group_confirmation), groupInfoBean.getUserIid());
                        } else {
                            showDialogAlertPositiveButtonToDeleteGroup(holder, position, mContext, mContext.getResources().getString(R.string.delete_group_confirmation), groupInfoBean.getUserIid());
                        }
                    } else {
                        UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
                    }
                }
            });

            holder.rlEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed before leaving for the calendar, so the row is not
                    // still open on return.
                    holder.swipeRevealLayoutGroup.close(true);
                    ((DashboardActivity) mContext).openCalender();
                }
            });

            holder.rlChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat in "GroupChat" mode with the bound bean and no single-user
                    // data.
                    DashboardActivity.gotoInstanceChattingPage(mContext, "GroupChat", "", null, groupInfoBean);
                }
            });


        } catch (Exception e) {
            // Any failure while binding is only printed; the row keeps whatever was already set,
            // which on a recycled view can include another group's values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return groupInfoBeanList == null ? 0 : groupInfoBeanList.size();
    }

    /**
     * The items are copied into a new list, so later changes to the caller's list and to the
     * adapter's list stay apart. A null argument throws from addAll. The full refresh rebinds
     * every visible row.
     */
    public void setFilter(List<GroupInfoBean> infoBeanList) {
        groupInfoBeanList = new ArrayList<>();
        groupInfoBeanList.addAll(infoBeanList);
        notifyDataSetChanged();
    }

    public void slideUpDown(View view) {
        // Only GONE counts as hidden. VISIBLE and INVISIBLE both slide out and become GONE.
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(bottomUp);
            view.setVisibility(View.VISIBLE);
        } else {
            view.startAnimation(bottomDown);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Views are looked up once per row view, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        RelativeLayout rlChat;
        RelativeLayout rlOpenMenu, rlLeave, rlEvent;
        CircleImageView img_profile;
        TextView tv_recent_group, txtLeave, tv_group_message_badge, tv_recent_group_message, tv_group_occupants, tv_recent_group_time;
        SwipeRevealLayout swipeRevealLayoutGroup;


        public MyViewHolder(View itemView) {
            super(itemView);
            rlOpenMenu = (RelativeLayout) itemView.findViewById(R.id.rlOpenMenu);
            rlChat = (RelativeLayout) itemView.findViewById(R.id.rlChat);
            img_profile = (CircleImageView) itemView.findViewById(R.id.img_profile);
            tv_recent_group = (TextView) itemView.findViewById(R.id.tv_recent_group);
            tv_group_occupants = (TextView) itemView.findViewById(R.id.tv_group_occupants);
            tv_recent_group_message = (TextView) itemView.findViewById(R.id.tv_recent_group_message);
            tv_group_message_badge = (TextView) itemView.findViewById(R.id.tv_group_message_badge);
            tv_recent_group_time = (TextView) itemView.findViewById(R.id.tv_recent_group_time);
            txtLeave = (TextView) itemView.findViewById(R.id.txtLeave);
            rlLeave = (RelativeLayout) itemView.findViewById(R.id.rlLeave);
            rlEvent = (RelativeLayout) itemView.findViewById(R.id.rlEvent);
            swipeRevealLayoutGroup = (SwipeRevealLayout) itemView.findViewById(R.id.swipeRevealLayoutGroup);


            mainView = itemView;
        }
    }

    /**
     * Later items shift down by one index. The full refresh rebinds every row, which also
     * refreshes the positions captured by their listeners. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        groupInfoBeanList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Not cancelable, so only the two buttons close it. OK starts the request before dismissing
     * the dialog; Cancel does nothing else.
     */
    private void showDialogAlertPositiveButtonToDeleteGroup(final MyViewHolder holder, final int position, Context mContext, String message, final String groupId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(mContext.getResources().getString(R.string.app_name))
                .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })

                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendRequestToLeftGroup(holder, position, groupId);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The progress dialog is shown before the emit and is dismissed in the acknowledgement or when
     * the socket is not connected.
     */
    private void sendRequestToLeftGroup(final MyViewHolder holder, final int position, final String groupId) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.msg_loading));
            progressDialog.show();
            JSONObject leftFromGroupJson = new JSONObject();
            try {
                // The user's id comes from the stored "id" preference, empty if none is stored.
                leftFromGroupJson.put("userId", SharedPreferenceUtil.getString("id", ""));
                // The "groupId" field carries the getUserIid() value of the row's GroupInfoBean,
                // passed in as groupId.
                leftFromGroupJson.put("groupId", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("GroupChatInfoFragment", "LeftFromGroup InputParameter JsonString" + leftFromGroupJson.toString());

            try {
                // The socket is shared through EggApplication. The acknowledgement arrives off the
                // UI thread, so it posts to the activity before touching dialogs, toasts or the
                // list.
                EggApplication.getInstance().getSocket().emit("leftFromGroup", leftFromGroupJson, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                // The first acknowledgement argument is read as a JSONObject. A
                                // missing "status" or a failed parse throws JSONException, which
                                // is printed after the progress dialog has already been dismissed.
                                JSONObject data = (JSONObject) args[0];
                                Log.e("GroupChatInfoFragment", "Left From Group run: " + data.toString());
                                try {
                                    JSONObject res = new JSONObject(data.toString());
                                    // On success the row is closed and the group removed locally, found
                                    // by its id: the list may have changed since the row was bound. Any
                                    // other status only shows the server's message, if one is present.
                                    if (res.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext, res.getString("message"), Toast.LENGTH_SHORT).show();
                                        myViewHolder = holder;
                                        holder.swipeRevealLayoutGroup.close(true);
                                        // Walks backwards so a removal does not shift items still
                                        // to be checked. With matches at 1 and 3, index 3 goes
                                        // first and index 1 still names the same group. Every
                                        // removal refreshes the list, and the line after the loop
                                        // refreshes it once more.
                                        for (int i = groupInfoBeanList.size() - 1; i >= 0; i--)
                                            if (groupInfoBeanList.get(i).getUserIid().equals(groupId)) removeItem(i);
                                        notifyDataSetChanged();
                                    } else {
                                        if (res.has("message"))
                                            Toast.makeText(mContext, res.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                // Only this exception is caught around the emit; the user sees the
                // server-unreachable dialog instead of the progress dialog.
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), mContext.getString(R.string.error_connection));
            }

        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), mContext.getString(R.string.error_connection));
        }
    }

    /**
     * The dialog closes on back or on a touch outside it. Remote images are centre-cropped with
     * corners of radius 15 and no margin on all sides, over a black placeholder.
     */
    public void profileImagedialog(String imgUrl) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_theme);
        dialog.setContentView(R.layout.dialog_profile_image_user);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView imgProfile = (ImageView) dialog.findViewById(R.id.imgProfile);
        final ProgressBar progressBarImage = (ProgressBar) dialog.findViewById(R.id.progressBarImage);

        if (imgUrl.equalsIgnoreCase("default")) {
            Glide.with(mContext)
                    .load(R.mipmap.empty_user)
                    .into(imgProfile);
        } else {
            Glide.with(mContext)
                    .load(imgUrl)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.color.black)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from either callback lets Glide go on with its
                            // normal handling of the target. The progress bar is shown on failure
                            // and hidden once the image is ready.
                            progressBarImage.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBarImage.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imgProfile);
        }
        dialog.show();
    }
}
