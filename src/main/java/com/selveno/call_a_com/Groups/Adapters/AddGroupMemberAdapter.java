/*
 * Lists users who can join a chat group or broadcast and handles a tap on each row in one of two
 * ways. With an empty group id and name, a tap marks the user as selected and hands it to the
 * hosting AddChatGroupMemberActivity. Otherwise a tap asks for confirmation and then emits a
 * socket event that adds the user to the existing group or broadcast. Users already in the group
 * are greyed and their rows disabled. The socket reply is handled on the UI thread, where success
 * stores a preference flag and closes the host activity.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.AddChatGroupMemberActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.UserBean;

import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupMemberAdapter extends RecyclerView.Adapter<AddGroupMemberAdapter.MyViewHolder> {

    private List<UserBean> groupUserBeanList;
    private Context mContext;
    /**
     * Both empty means selection mode for a group not yet created; otherwise they name the target
     * of the add request.
     */
    private String groupIdd = "";
    private String groupNamee = "";
    /**
     * Picks the broadcast wording, id key and event name instead of the group ones.
     */
    private boolean isFromBroadcastt;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public AddGroupMemberAdapter(Context mContext, List<UserBean> groupUserBeanList, String groupIdd, String groupNamee, boolean isFromBroadcast) {
        this.groupUserBeanList = groupUserBeanList;
        this.mContext = mContext;
        this.groupIdd = groupIdd;
        this.groupNamee = groupNamee;
        this.isFromBroadcastt = isFromBroadcast;
    }

    /**
     * Optional; without it taps still run the selection or add logic, and only this report is
     * skipped.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Reports the tap with a null parent, the holder's current adapter position and its item id.
     */
    private void onItemHolderClick(MyViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only reused for the same
        // position; onCreateViewHolder ignores the type and inflates the same layout every time.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_groupaddmember_item, parent, false);
        return new MyViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final UserBean userBean = groupUserBeanList.get(position);
        holder.tvGroupUserName.setText(userBean.getName());
        // Image source order: an edited profile loads the server path from getProfile, else a
        // non-empty profileUrl, else the bundled placeholder.
        if (userBean.isEdited()) {
            Glide.with(mContext).load("https://comapp.example/" + userBean.getProfile()).into(holder.imgReportImage);
        } else {
            if (!userBean.getProfileUrl().equalsIgnoreCase("")) {
                Glide.with(mContext).load(userBean.getProfileUrl()).into(holder.imgReportImage);
            } else {
                Glide.with(mContext).load(R.drawable.icon_user_placeholder).into(holder.imgReportImage);
            }
        }

        // "1" marks a current member: grey text and a disabled row, which stops taps from reaching
        // the click listener below.
        if (userBean.getIsAddedinGroup().equalsIgnoreCase("1")) {
            holder.tvGroupUserName.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray));
            holder.rlChatItemParent.setEnabled(false);
        } else {
            holder.tvGroupUserName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.rlChatItemParent.setEnabled(true);
        }

        // Shows the check mark for users already picked, so the selection survives rebinding.
        if (userBean.getIsSelectedInGroup().equalsIgnoreCase("1")) {
            holder.imgMsgSeleceted.setVisibility(View.VISIBLE);
        } else {
            holder.imgMsgSeleceted.setVisibility(View.GONE);
        }
        // The holder is stored as the tag so the listener reads its position at tap time instead
        // of relying on the bound position.
        holder.rlChatItemParent.setTag(holder);
        holder.rlChatItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener given to setOnItemClickListener hears of every tap on the row.
                ((MyViewHolder) view.getTag()).onClick(view);
                // Selection mode: both group fields are empty.
                if (groupIdd.equalsIgnoreCase("") && groupNamee.equalsIgnoreCase("")) {
                    MyViewHolder holder = (MyViewHolder) view.getTag();
                    int xPosition = holder.getAdapterPosition();
                    Log.e("AddGroupMemberAdapter", "Position Clicked" + xPosition);
                    String currentuser_id = groupUserBeanList.get(xPosition).getUserIid();

                    // Selects only when the check mark is hidden and the flag is "0"; a second tap
                    // on a picked user shows the already-added toast instead. The context must be
                    // an AddChatGroupMemberActivity or the casts below throw ClassCastException.
                    if (holder.imgMsgSeleceted.getVisibility() == View.GONE && groupUserBeanList.get(xPosition).getIsSelectedInGroup().equalsIgnoreCase("0")) {
                        holder.imgMsgSeleceted.setVisibility(View.VISIBLE);
                        ((AddChatGroupMemberActivity) mContext).selectedUserList.add(userBean);
                        ((AddChatGroupMemberActivity) mContext).makeMemberSelected(groupUserBeanList.get(xPosition).getUserIid());
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.you_already_added_this_member), Toast.LENGTH_SHORT).show();
                        Log.e("AddGroupMemberAdapter", "Else Portion");
                    }
                } else {
                    String alertMessage = "";
                    // The prompt joins the add and to strings, the user's name, the group name in
                    // double quotes, and the broadcast or group string, all separated by single
                    // spaces.
                    if(isFromBroadcastt){
                        alertMessage = mContext.getResources().getString(R.string.add) + " " + userBean.getName() + " " +
                                mContext.getResources().getString(R.string.to) + " " + "\"" + groupNamee + "\"" + " " + mContext.getResources().getString(R.string.broadcast);

                    } else {
                        alertMessage = mContext.getResources().getString(R.string.add) + " " + userBean.getName() + " " +
                                mContext.getResources().getString(R.string.to) + " " + "\"" + groupNamee + "\"" + " " + mContext.getResources().getString(R.string.group);

                    }
                    showDialogAlertPositiveToAddGroupMember(mContext,
                            alertMessage,groupIdd,userBean.getUserIid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groupUserBeanList.size();
    }

    /**
     * Holds the row views and forwards its own onClick to the adapter's item listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvGroupUserName;
        public ImageView imgReportImage;
        public ImageView imgMsgSeleceted;
        private RelativeLayout rlChatItemParent;
        private AddGroupMemberAdapter addGroupMemberAdapter;


        public MyViewHolder(View view, AddGroupMemberAdapter addGroupMemberAdptr) {
            super(view);
            this.addGroupMemberAdapter = addGroupMemberAdptr;
            tvGroupUserName = (TextView) view.findViewById(R.id.tvGroupUserName);
            imgReportImage = (ImageView) view.findViewById(R.id.imgReportImage);
            imgMsgSeleceted = (ImageView) view.findViewById(R.id.imgMsgSeleceted);
            rlChatItemParent = (RelativeLayout) view.findViewById(R.id.rlChatItemParent);
        }

        @Override
        public void onClick(View v) {
            addGroupMemberAdapter.onItemHolderClick(MyViewHolder.this);
        }
    }

    private void showDialogAlertPositiveToAddGroupMember(final Context context, final String messageAlert,final String groupIdd , final String memberIid) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        // Not cancelable, so only Cancel or OK closes it; OK dismisses first, then sends the
        // request.
        alertDialog.setMessage(messageAlert)
                .setCancelable(false)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendRequestForAddMember(groupIdd, memberIid);
                    }
                });
        alertDialog.create().show();
    }

    private void sendRequestForAddMember(String groupIdd, String memberIid) {
        // Offline, only a connection dialog is shown and nothing is sent.
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
            // The progress dialog stays up until the ack arrives or the send fails.
            progressDialog.show();
            JSONObject sendJson = new JSONObject();
            String eventName = "";
            try {
                // The user's own id comes from shared preferences under "id"; the target id goes
                // under broadcastId or groupId to match the event name.
                sendJson.put("userId", SharedPreferenceUtil.getString("id", ""));
                if(isFromBroadcastt){
                    sendJson.put("broadcastId", groupIdd);
                    eventName = "broadcastAddMember";
                } else {
                    sendJson.put("groupId", groupIdd);
                    eventName = "addGroupMember";
                }

                sendJson.put("memberId", memberIid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("AddGroupMemberAdapter :", "ADD_GROUP_MEMBERS InputParameter JsonString" + sendJson.toString());
            try {
                // The Ack runs on a socket thread, so the reply is handled through runOnUiThread;
                // this requires mContext to be an Activity and expects a JSONObject as the first
                // argument.
                EggApplication.getInstance().getSocket().emit(eventName, sendJson, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject recivedJSonObj = (JSONObject) args[0];
                                Log.e("AddGroupMemberAdapter :", "ADD_GROUP_MEMBERS run: " + recivedJSonObj.toString());
                                try {
                                    // Parsed again from its text, so fields are read from a
                                    // separate copy of the reply.
                                    JSONObject mainData = new JSONObject(recivedJSonObj.toString());
                                    if (mainData.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext, mainData.getString("message"), Toast.LENGTH_SHORT).show();

                                        // On success the flag is saved true and the host activity
                                        // finishes, so the user leaves this screen only after the
                                        // server confirms.
                                        SharedPreferenceUtil.putValue("is_group_member_added", true);
                                        SharedPreferenceUtil.save();
                                        ((Activity) mContext).finish();
                                    } else {
                                        // On failure the server message is shown if there is one,
                                        // the flag is saved false and the screen stays open for
                                        // another try.
                                        if (mainData.has("message")) {
                                            Toast.makeText(mContext, mainData.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                        SharedPreferenceUtil.putValue("is_group_member_added", false);
                                        SharedPreferenceUtil.save();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                // Thrown synchronously by emit when the socket is down; no ack will follow, so the
                // progress dialog must be dismissed here.
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.server_not_reachable), mContext.getResources().getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
        }

    }
}
