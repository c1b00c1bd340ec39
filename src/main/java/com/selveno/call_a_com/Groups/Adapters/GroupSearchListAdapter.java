/*
 * Shows searched groups as rows with a name, photo and join button, and runs a socket-based join
 * flow. Binding hides the join button when isMember is "1". Tapping join emits "joinGroup" with
 * the stored user id and the row's getUserId value as the group id. On the UI thread, the
 * acknowledgement either shows a terms dialog or emits "acceptGroupTerms" at once, and a success
 * there refreshes GroupFragment's group data. Both socket callbacks cast the context to Activity,
 * so the adapter must be built with one.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.GroupFragment;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.SeachGroupBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchListAdapter extends RecyclerView.Adapter<GroupSearchListAdapter.MyViewHolder>{

    /**
     * The list is held by reference, so changes made by the caller show after a notify call; the
     * list must be non-null, or getItemCount throws.
     */
    private List<SeachGroupBean> searchGroupList ;
    Context context;

    /**
     * The context loads images, shows toasts and dialogs, starts the chat screen and posts socket
     * replies to the UI thread.
     */
    public GroupSearchListAdapter(Context context, List<SeachGroupBean> searchGroupList) {
        this.searchGroupList = searchGroupList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_group_search, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // Binding reads only the bean at this position, so position 3 shows
        // searchGroupList.get(3).
        SeachGroupBean seachGroupBean = searchGroupList.get(position);
        myViewHolder.tv_recent_group.setText(seachGroupBean.getGroupName());
        Glide.with(context)
                .load("http://media.example/assets/uploads/chat/" + seachGroupBean.getGroupPhoto()).placeholder(R.drawable.icon_group_placeholder)
                .into(myViewHolder.img_profile);
        // The comparison ignores case, so "1" hides the button and "0" or any other value shows
        // it, which keeps recycled rows from keeping an old visibility. getIsMember must be
        // non-null, or this line throws.
        if(seachGroupBean.getIsMember().equalsIgnoreCase("1")){
            myViewHolder.tvGroupJoin.setVisibility(View.GONE);
        }else{
            myViewHolder.tvGroupJoin.setVisibility(View.VISIBLE);
        }

        myViewHolder.tvGroupJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean's getUserId value is sent as the group id for the join request.
                sendRequestForJoinGroup(seachGroupBean.getUserId());
            }
        });

        myViewHolder.llSearchLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Case is ignored, so "PRIVATE" counts as private; any other type, such as
                // "public", only shows a toast and opens nothing.
                if(!seachGroupBean.getGroupType().equalsIgnoreCase("private"))
                    Toast.makeText(context,"Public",Toast.LENGTH_SHORT).show();
                if(seachGroupBean.getGroupType().equalsIgnoreCase("private")){
                    Toast.makeText(context,"Private",Toast.LENGTH_SHORT).show();
                    // The extras tell the chat screen it was opened from group search and which
                    // group id to load.
                    Intent i = new Intent(context, InstanceChattingPageActivity.class);
                    i.putExtra("is_from_group_search",true);
                    i.putExtra("groupId",seachGroupBean.getUserId());
                    context.startActivity(i);
                }
            }
        });
    }

    /**
     * The view lookups happen once per holder, so binding only sets values and listeners on these
     * fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_recent_group,tvGroupJoin;
        CircleImageView img_profile;
        LinearLayout llSearchLayoutMain;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            tv_recent_group = itemView.findViewById(R.id.tv_recent_group);
            img_profile = itemView.findViewById(R.id.img_profile);
            tvGroupJoin = itemView.findViewById(R.id.tvGroupJoin);
            llSearchLayoutMain = itemView.findViewById(R.id.llSearchLayoutMain);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return searchGroupList.size();
    }

    /**
     * Reject only closes the dialog; accept closes it and then sends the terms acceptance for the
     * given group id.
     */
    public  void dialogAcceptTermsAndConditions(Context context, final String groupId){
        final Dialog dialog = new Dialog(context,R.style.dialog_theme);
        dialog.setContentView(R.layout.dialog_terms_and_condition);
        // Back and outside touches close the dialog with no request, the same as Reject.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnReject = dialog.findViewById(R.id.btnReject);
        Button btnAccept = dialog.findViewById(R.id.btnAccept);

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendRequestForAcceptTermsConditions(groupId);
            }
        });
        dialog.show();
    }


    /**
     * Sends the acceptance only when online, so an offline device gets a connection dialog and no
     * emit is attempted.
     */
    private void sendRequestForAcceptTermsConditions(final String groupId) {
        boolean isOnline = UtilsApp.isOnline(context);
        if (isOnline) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The user id comes from shared preferences under "id" and falls back to an empty
                // string. A JSONException is only printed, so the emit still goes out with
                // whatever fields were set.
                jsonObject.put("userId", SharedPreferenceUtil.getString("id",""));
                jsonObject.put("groupId",groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The ack runs off the UI thread, so its work is posted through the Activity
                // before views or fragments are touched.
                EggApplication.getInstance().getSocket().emit("acceptGroupTerms", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first ack argument must be a JSONObject; it is reparsed from
                                // its string form before the status is read.
                                JSONObject data = (JSONObject) args[0];
                                Log.e("GroupSearchListAdapter", "ACCEPT_TERMS_CONDITIONS run: " + data.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(data.toString());
                                    // Only a status of "success", in any case, triggers a refresh;
                                    // a missing "status" key throws a JSONException, which is only
                                    // printed.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        // The refresh goes through GroupFragment's static
                                        // instance, so that fragment must exist when the ack
                                        // arrives.
                                        GroupFragment.getInstant().getGroupChatUserData();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                // A socket that is not connected is reported with the server-unreachable message,
                // unlike the offline branch below.
                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), context
                        .getResources().getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(context, context.getResources().getString(R.string.text_message), context
                    .getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Follows the same online check, payload shape and error dialogs as the acceptance request,
     * but emits "joinGroup".
     */
    private void sendRequestForJoinGroup(final String groupId) {
        boolean isOnline = UtilsApp.isOnline(context);
        if(isOnline){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId",SharedPreferenceUtil.getString("id",""));
                jsonObject.put("groupId",groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                EggApplication.getInstance().getSocket().emit("joinGroup", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                Log.e("GroupSearchListAdapter", "ACCEPT_TERMS_CONDITIONS run: " + data.toString());
                                try{
                                    JSONObject jsonObject = new JSONObject(data.toString());
                                    // Non-success replies are dropped silently; on success the
                                    // "result" object must carry "isTermAccepted".
                                    if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                        // The join result decides whether the terms dialog is shown first
                                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                                        // A value of "1" routes through the dialog, so acceptance
                                        // waits for the user's Accept tap; any other value sends
                                        // the acceptance right away with no dialog.
                                        if(jsonResult.getString("isTermAccepted").equalsIgnoreCase("1")){
                                           dialogAcceptTermsAndConditions(context,groupId);
                                        }else{
                                            sendRequestForAcceptTermsConditions(groupId);
                                        }
                                    }

                                }catch(JSONException ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), context
                        .getResources().getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(context, context.getResources().getString(R.string.text_message), context
                    .getResources().getString(R.string.error_connection));
        }
}
}
