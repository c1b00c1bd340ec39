/*
 * Lists the members of a group or, when isFromBroadCastInfo is set, of a broadcast list, showing
 * each member's name and photo, plus an admin badge for groups. Tapping a non-admin member stores
 * a confirmation message in strRemoveMember and opens an action dialog: message the member, view
 * their profile and, when allowed, remove them. Removal goes through an OK/Cancel alert and then a
 * socket.io emit with an acknowledgement. The acknowledgement is handled on the UI thread through
 * an Activity cast, so mContext must be an Activity. A "success" reply deletes the member from the
 * list and rebinds the rows that follow.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.Dashboard.Fragments.MyProfileActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.MembersBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoAdapter extends RecyclerView.Adapter<GroupInfoAdapter.MyViewHolder> {

    /**
     * Kept by reference, so successful removals also delete entries from the caller's list.
     */
    private List<MembersBean> membersBeanList;
    private Context mContext;
    /**
     * isAdminn tells whether the current user administers the group. isFromBroadCastInfoo switches
     * the badge handling, the delete-visibility rule and the payload key and event name to their
     * broadcast forms.
     */
    boolean isAdminn, isFromBroadCastInfoo;
    /**
     * strRemoveMember is rewritten on every row tap and read later by the confirmation alert, so
     * it holds the text for the most recently tapped member.
     */
    String strRemoveMember = "", groupIdd = "", groupNamee = "";

    /**
     * The type My view holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Tv chat count.
         */
        public TextView tvChatCount;
        /**
         * The Tv chat time.
         */
        public TextView tvChatTime;
        /**
         * The Tv text chat.
         */
        public TextView tvTextChat;
        TextView tvGroupUserName, tvGroupAdmin;

        CircleImageView imgReportImage;

        RelativeLayout rlChatItemParent;

        /**
         * Instantiates a new My view holder.
         *
         * @param view the view
         */
        public MyViewHolder(View view) {
            super(view);

            tvGroupAdmin = (TextView) view.findViewById(R.id.tvGroupAdmin);
            // Hidden by default. Group rows show or hide it on each bind, while broadcast rows
            // never touch it, so it stays hidden there.
            tvGroupAdmin.setVisibility(View.GONE);
            tvGroupUserName = (TextView) view.findViewById(R.id.tvGroupUserName);
            imgReportImage = (CircleImageView) view.findViewById(R.id.imgReportImage);
            rlChatItemParent = (RelativeLayout) view.findViewById(R.id.rlChatItemParent);
        }
    }

    /**
     * Instantiates a new Group info adapter.
     *
     * @param mContext         the m context
     * @param membersBeanList  the members bean list
     */
    public GroupInfoAdapter(Context mContext, List<MembersBean> membersBeanList, boolean isAdmin, String grpId, String grpName, boolean isFromBroadCastInfo) {
        this.membersBeanList = membersBeanList;
        this.mContext = mContext;
        this.isAdminn = isAdmin;
        this.groupIdd = grpId;
        this.groupNamee = grpName;
        this.isFromBroadCastInfoo = isFromBroadCastInfo;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_groupinfochat_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MembersBean membersBean = membersBeanList.get(position);
        holder.tvGroupUserName.setText(membersBean.getName());


        // Photo sources are tried in order: a server-stored profile name, then a full profileUrl,
        // then the bundled placeholder. For example, an empty profile with a set profileUrl loads
        // that URL directly.
        if (!membersBean.getProfile().equalsIgnoreCase("")) {
            Glide.with(mContext).load("http://api.example/assets/uploads/chat/" + membersBean.getProfile()).into(holder.imgReportImage);
        } else if (!membersBean.getProfileUrl().equalsIgnoreCase("")) {
            Glide.with(mContext).load(membersBean.getProfileUrl()).into(holder.imgReportImage);
        } else {
            Glide.with(mContext).load(R.drawable.icon_user_placeholder).into(holder.imgReportImage);
        }

        // In group mode the badge is set on every bind, both shown and hidden, because a recycled
        // holder may carry the previous row's state.
        if (!isFromBroadCastInfoo) {
            if (membersBean.getIsAdmin().equalsIgnoreCase("1")) {
                holder.tvGroupAdmin.setVisibility(View.VISIBLE);
            } else {
                holder.tvGroupAdmin.setVisibility(View.GONE);
            }
        }


        holder.rlChatItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joins the "remove" string, the member name, the "from" string, the quoted group
                // name and a question mark. The result is kept in the field because the alert that
                // shows it is built later in another method.
                strRemoveMember = mContext.getResources().getString(R.string.remove) + " " + membersBean.getName() + " " +
                        mContext.getResources().getString(R.string.from) + " " + "\""+groupNamee+"\"" + "  ?";

                Log.e("GroupInfoAdapter", "USERID :" + SharedPreferenceUtil.getString("id", ""));
                Log.e("GroupInfoAdapter", "MembersId :" + membersBean.getUserIid());

                // Tapping an admin member does nothing; only non-admin members open the action
                // dialog.
                if (!membersBean.getIsAdmin().equalsIgnoreCase("1")) {
                    viewUserProfileDialog(membersBeanList.size(), membersBean.getUserIid(), membersBean.getName(), isAdminn,  membersBean.getIsAdmin(), groupIdd, position);
                }
            }
        });

    }

    public void removeMembers(final int position) {
        notifyItemRemoved(position);
    }

    /**
     * Shows a full-screen translucent dialog with three actions for one member. In broadcast mode,
     * the remove action is visible only while more than one member is listed, so a single member
     * cannot be removed. In group mode it is visible only when the current user is an admin and
     * the member is not.
     */
    private void viewUserProfileDialog(int membersBeanListSize, final String profileId, String name, boolean isAdminAlready,  String memberAdmin, final String grpId, final int position) {
        // custom dialog
        final Dialog dialog = new Dialog(mContext,  android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.dialog_redirect_to_userinfo);

        TextView tvMessageToThatUser = (TextView) dialog.findViewById(R.id.tvMessageToThatUser);
        TextView tvViewProfileOfUser = (TextView) dialog.findViewById(R.id.tvViewProfileOfUser);
        TextView tvDeleteUser = (TextView) dialog.findViewById(R.id.tvDeleteUser);

        if (isFromBroadCastInfoo) {
            if (membersBeanListSize > 1) {
                tvDeleteUser.setVisibility(View.VISIBLE);
            } else {
                tvDeleteUser.setVisibility(View.GONE);
            }
        } else {
            if (isAdminAlready && !memberAdmin.equalsIgnoreCase("1")) {
                tvDeleteUser.setVisibility(View.VISIBLE);
            } else {
                tvDeleteUser.setVisibility(View.GONE);
            }
        }


        tvMessageToThatUser.setText(mContext.getResources().getString(R.string.msg_message) + " " + name);
        tvViewProfileOfUser.setText(mContext.getResources().getString(R.string.view) + " " + name);
        tvDeleteUser.setText(mContext.getResources().getString(R.string.remove) + " " + name);

        // Closes the dialog and opens a chat with this member, using the "GroupInfo" source tag
        // and the member id.
        tvMessageToThatUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DashboardActivity.gotoInstanceChattingPage(mContext, "GroupInfo", profileId, null, null);
            }
        });

        // Opens MyProfileActivity in contacts mode for this member's id.
        tvViewProfileOfUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MyProfileActivity.class);
                intent.putExtra("isFromContacts", true);
                intent.putExtra("profileId", profileId);
                mContext.startActivity(intent);
            }
        });


        // Removal is not sent right away: an alert first asks for confirmation, using the message
        // stored in strRemoveMember at tap time.
        tvDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialogAlertPositiveToRemoveGroupMember(mContext, strRemoveMember, grpId, profileId, position);
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return membersBeanList.size();
    }


    /**
     * Sends the removal over the application's shared socket rather than HTTP. The payload carries
     * the current user id, the member id, and either broadcastId with event broadcastRemoveMember
     * or groupId with event removeGroupMember.
     */
    private void sendRequestForDeleteMember(final String grpId, final String memberId, final int position) {

        if (UtilsApp.isOnline(mContext)) {

            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
            progressDialog.show();

            // Filled in by the mode branch below; the emit uses whichever event name was set.
            String strEventName = "";
            JSONObject jsonObj = new JSONObject();
            // A JSONException while building the payload is only printed, and the emit still goes
            // ahead with whatever keys were already set.
            try {
                jsonObj.put("userId", SharedPreferenceUtil.getString("id", ""));

                if (isFromBroadCastInfoo) {
                    jsonObj.put("broadcastId", grpId);
                    strEventName = "broadcastRemoveMember";
                } else {
                    jsonObj.put("groupId", grpId);
                    strEventName = "removeGroupMember";
                }
                jsonObj.put("memberId", memberId);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("GroupInfoAdapter :", "REMOVE_GROUP_MEMBERS InputParameter JsonString" + jsonObj.toString());

            try {

                // The acknowledgement handling is posted with runOnUiThread because it touches the
                // dialog, toasts and the RecyclerView. The cast fails unless mContext is an
                // Activity.
                EggApplication.getInstance().getSocket().emit(strEventName, jsonObj, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                // The first acknowledgement argument is cast to JSONObject and
                                // reparsed from its string form before any field is read.
                                JSONObject data = (JSONObject) args[0];
                                Log.e("GroupInfoAdapter :", "REMOVE_GROUP_MEMBERS run: " + data.toString());

                                try {
                                    JSONObject jsonObject = new JSONObject(data.toString());

                                    // A status of "success", in any letter case, shows the server
                                    // message and then removes the member locally.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        // Removes the entry and animates its removal, then rebinds
                                        // every row from that index onward, because their click
                                        // listeners captured old positions. For example, removing
                                        // index 2 of 5 leaves 4 items, and the old indexes 3 and 4
                                        // are rebound as 2 and 3.
                                        membersBeanList.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, getItemCount());
                                    } else {
                                        // A failure reply without a "message" key shows nothing.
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

            } catch (WebsocketNotConnectedException ex) {
                // Thrown when the socket is not connected. The progress dialog is closed and a
                // server-unreachable dialog is shown, with no retry.
                ex.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.server_not_reachable), mContext.getResources().getString(R.string.error_connection));
            }
        } else {
            // The offline branch sends nothing and shows the generic connection-error dialog.
            UtilsApp.showconnectiondialog(mContext, mContext.getResources().getString(R.string.text_message), mContext.getResources().getString(R.string.error_connection));
        }

    }

    /**
     * Shows a non-cancelable alert, so a back press or an outside tap cannot close it and the user
     * must choose Cancel or OK. OK sends the removal. The mContext parameter shadows the field,
     * but the only caller passes the field itself.
     */
    private void showDialogAlertPositiveToRemoveGroupMember(final Context mContext, String strMessage, final String grpId, final String memberId, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set title
        // set dialog message
        alertDialogBuilder.setMessage(strMessage).setCancelable(false).setTitle(mContext.getResources().getString(R.string.app_name)).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendRequestForDeleteMember(grpId, memberId, position);
            }
        });
        // create alert dialog
        alertDialogBuilder.create().show();
    }



}
