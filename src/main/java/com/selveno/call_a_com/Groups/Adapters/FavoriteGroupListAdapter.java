/*
 * Lists favorite groups as RecyclerView rows showing the group name and photo. Tapping a row opens
 * that group's chat, and tapping the unfavorite icon starts a removal request. The request checks
 * connectivity, shows a progress dialog and posts the user id, a favType of "0" and the group id
 * through PostAsynchTask. A "success" status removes the item at the bound index from the list;
 * any other status shows the server message as a toast.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.Utils;

public class FavoriteGroupListAdapter extends RecyclerView.Adapter<FavoriteGroupListAdapter.MyViewHolder> {

    /**
     * Kept by reference, so removeFromList also deletes the entry from the list the caller passed
     * in.
     */
    private List<GroupInfoBean> favoriteBeanList;
    private Context context;

    /**
     * The type My view holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * The Iv contact.
         */
        CircleImageView iv_contact;
        /**
         * The Tv user name.
         */
        TextView tv_user_name, /**
         * The Tv status.
         */
        tv_status;

        /**
         * The Ll favorite main.
         */
        LinearLayout llFavoriteMain;


        /**
         * Tap target that starts the unfavorite request for this row.
         */
        ImageView imgUnFavorite;

        /**
         * Instantiates a new My view holder.
         *
         * @param view the view
         */
        public MyViewHolder(View view) {


            super(view);
            iv_contact = (CircleImageView) view.findViewById(R.id.iv_contact);

            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);


            llFavoriteMain = (LinearLayout) view.findViewById(R.id.llFavoriteMain);

            imgUnFavorite = (ImageView) view.findViewById(R.id.imgUnFavorite);

        }
    }



    /**
     * Instantiates a new Favorite group list adapter.
     *
     * @param context          the context
     * @param favoriteBeanList the favorite bean list
     */
    public FavoriteGroupListAdapter(Context context, List<GroupInfoBean> favoriteBeanList) {
        this.favoriteBeanList = favoriteBeanList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView can attach the row itself while the parent
        // still supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_favorite_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final GroupInfoBean groupInfoBean = favoriteBeanList.get(position);

        holder.tv_user_name.setText(groupInfoBean.getGroupName());

        // A non-empty photo name is loaded from the server's chat upload folder. An empty one
        // loads the bundled empty-user image, with the group placeholder shown while it loads.
        if(!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {
            Glide.with(context).load("http://api.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto()).placeholder(R.drawable.icon_group_placeholder).into(holder.iv_contact);
        }else{
            Glide.with(context).load(R.mipmap.empty_user).
                    placeholder(R.drawable.icon_group_placeholder).into(holder.iv_contact);
        }

        // Opens the chat screen with the "GroupFavoriteChat" source tag and the whole group bean,
        // passing an empty user id and null for the other object argument.
        holder.llFavoriteMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("FavoriteGroupFragment :","groupInfoBean :"+groupInfoBean.getGroupName());
                DashboardActivity.gotoInstanceChattingPage(context, "GroupFavoriteChat", "", null, groupInfoBean);
            }
        });

        // position is captured when the row is bound, and the success path later removes exactly
        // that index.
        holder.imgUnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserIid of the group bean is what the request sends as groupId.
                setRequestForRemoveToFav(groupInfoBean.getUserIid(),position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return favoriteBeanList.size();
    }

    /**
     * List.remove shifts every later entry down by one, then every row is redrawn. An index
     * outside the list makes List.remove throw IndexOutOfBoundsException.
     */
    public void removeFromList(final int position){
        favoriteBeanList.remove(position);
        notifyDataSetChanged();

    }

    /**
     * When the device is offline, no request is sent and a connection message dialog is shown
     * instead.
     */
    public void setRequestForRemoveToFav(final String groupId, final int position) {

        if (Utils.isOnline(context)) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
            progressDialog.show();

            HashMap<String, String> nameValuePairList = new HashMap<String, String>();
            // The current user's id comes from shared preferences, or an empty string when none is
            // stored.
            nameValuePairList.put("userId", SharedPreferenceUtil.getString("id", ""));
            nameValuePairList.put("favType", "0");
            nameValuePairList.put("groupId", groupId);


            String strUrl = "http://api.example/rest-api/v1/user/addRemoveFavouriteGroup";


            // The callback gets the raw response text. It dismisses the progress dialog before
            // parsing, so the dialog closes even when the JSON is malformed.
            PostAsynchTask httpPost = new PostAsynchTask(nameValuePairList, strUrl, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String onJsonData) {

                    try {

                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(onJsonData);

                        // Only a status of "success", in any letter case, removes the row. The
                        // following log reads "result", so a success reply without that object
                        // throws JSONException before removeFromList runs, and the row stays.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            Log.e("FavoriteListAdpter :", "JsonObject group : " + jsonObject.getJSONObject("result").toString());

                            removeFromList(position);

                        } else {
                            // Any other status shows the server's "message"; if that key is
                            // missing, getString throws and the catch below handles it.
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A parsing or missing-key error is only printed, and the list is left
                        // unchanged.
                        e.printStackTrace();
                    }

                }
            });
            // Starts the background POST; the OnTaskCompleted callback above handles the reply.
            httpPost.execute();
        } else {
            // The offline branch uses the generic message title with the connection-error text.
            UtilsApp.showconnectiondialog(context, context.getResources().getString(R.string.text_message), context.getResources().getString(R.string.error_connection));
        }
    }


}
