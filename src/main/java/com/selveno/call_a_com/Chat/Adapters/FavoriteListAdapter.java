/*
 * Lists favourite users with name and avatar; tapping a row opens a single chat through
 * DashboardActivity, and tapping the unfavourite icon asks the server to drop that user.
 * setRequestForRemoveToFav shows a progress dialog and posts the request in a PostAsynchTask. In
 * the completion callback it removes the user's row only when the reply reports success. The list
 * passed to the constructor is kept by reference, so removals also shrink the caller's list.
 */
package com.selveno.call_a_com.Chat.Adapters;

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
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.Utils;

public class FavoriteListAdapter extends
        RecyclerView.Adapter<FavoriteListAdapter.MyViewHolder> {

  private Context context;

  private List<UserBean> favoriteBeanList;

  public class MyViewHolder extends RecyclerView.ViewHolder {

    CircleImageView iv_contact;
    TextView tv_user_name;
    LinearLayout llFavoriteMain;
    ImageView imgUnFavorite;

    public MyViewHolder(View view) {
      super(view);
      iv_contact = (CircleImageView) view.findViewById(R.id.iv_contact);
      tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
      llFavoriteMain = (LinearLayout) view.findViewById(R.id.llFavoriteMain);
      imgUnFavorite = (ImageView) view.findViewById(R.id.imgUnFavorite);
    }
  }


  public FavoriteListAdapter(Context mContext, List<UserBean> favoriteBeanList) {
    this.favoriteBeanList = favoriteBeanList;
    this.context = mContext;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_favorite_item, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    final UserBean favoriteBean = favoriteBeanList.get(position);
    holder.tv_user_name.setText(favoriteBean.getName());
    // The edited flag picks the source: edited beans hold a path that gets the host prefix, other
    // beans hold a full URL loaded as is.
    if (favoriteBean.isEdited()) {
      Glide.with(context).load("http://app.example/" + favoriteBean.getProfileUrl()).
              into(holder.iv_contact);
    }
    else if (!favoriteBean.isEdited()) {
      Glide.with(context).load(favoriteBean.getProfileUrl()).
              into(holder.iv_contact);
    }
    else
    {
      Glide.with(context).load(R.drawable.icon_contact_user_placeholder).
              into(holder.iv_contact);
    }
    holder.llFavoriteMain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the chat page in "SingleFavoriteChat" mode for this row's user, using the bean
        // captured at bind time.
        DashboardActivity.gotoInstanceChattingPage(context,"SingleFavoriteChat",
                favoriteBean.getUserIid(),favoriteBean,null);
      }
    });
    holder.imgUnFavorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the position from bind time. Once the server confirms, the row of that user is
        // removed wherever it is by then.
        setRequestForRemoveToFav(favoriteBean.getUserIid(),position);
      }
    });
  }

  /**
   * Removes by index and redraws the whole list; the index must be valid in the current list or
   * List.remove throws.
   */
  public void removeFromList(int pos)
  {
    favoriteBeanList.remove(pos);
    notifyDataSetChanged();
  }

  public void setRequestForRemoveToFav(final String favoriteUserId,final int position)
  {
    // When offline, no dialog is opened and no request is made; the user only sees a connection
    // message.
    if (Utils.isOnline(context))
    {
      // Shown before the request and dismissed first thing in the callback, so it closes even when
      // the reply fails to parse.
      final ProgressDialog progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
      progressDialog.show();

      HashMap<String, String> map = new HashMap<String, String>();
      // The current user's id is read from the "id" preference, falling back to an empty string.
      map.put("userId", SharedPreferenceUtil.getString("id",""));
      map.put("favType", "0");
      map.put("favToId", favoriteUserId);
      PostAsynchTask postAsynchTask = new PostAsynchTask(map,
              "https://app.example/rest-api/v1/user/addRemoveFavouriteUser", new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String result) {
          try {
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(result);
            // The status check ignores case; any other status shows the server's message and
            // leaves the list untouched.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
              JSONObject jObjUser = jsonObject.getJSONObject("result");
              Log.e("FavoriteListAdpter :", "JsonObject User: "+ jObjUser.toString());
              // Earlier removals may have shifted the rows since the tap, so the user is looked up.
              for (int i = 0; i < favoriteBeanList.size(); i++) {
                // Only the first row with a matching id is removed; if the user is already gone,
                // nothing changes.
                if (favoriteBeanList.get(i).getUserIid().equals(favoriteUserId)) {
                  removeFromList(i);
                  break;
                }
              }
            }
            else {
              Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }

          } catch (JSONException e) {
            // A malformed reply is only logged, so the row stays and no message is shown.
            e.printStackTrace();
          }
        }
      });
      // The request runs asynchronously; this method returns before the reply arrives.
      postAsynchTask.execute();
    }
    else {
      UtilsApp.showconnectiondialog(context, context.getResources().getString(R.string.text_message), context.getResources().getString(R.string.error_connection));
    }
  }

  @Override
  public int getItemCount() {
    return favoriteBeanList.size();
  }
}
