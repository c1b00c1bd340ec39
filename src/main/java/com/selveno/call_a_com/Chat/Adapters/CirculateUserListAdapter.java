/*
 * Shows a checkable list of users with name, mobile number and avatar, and turns each checkbox tap
 * into the selected flag of the matching UserBean. onBindViewHolder fills a row from its bean and
 * wires the click. The click writes the flag and rebinds every row, and getSelectedItem later
 * gathers the flagged beans. Because the flag lives on the bean objects, selection survives
 * scrolling and view recycling, and it survives setFilter whenever the new list holds the same
 * bean objects.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;
import com.selveno.call_a_com.view.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

public class CirculateUserListAdapter extends
        RecyclerView.Adapter<CirculateUserListAdapter.MyViewHolder> {

  private Context mContext;

  private List<UserBean> userList;
  /**
   * Net count of taps: plus one for each check, minus one for each uncheck, kept for the adapter's
   * lifetime and not reset by setFilter.
   */
  int numberOfCheckboxesChecked=0;

  public class MyViewHolder extends RecyclerView.ViewHolder {

    CircleImageView iv_contact;
    CheckBox iv_check_circulate;
    TextViewCustom tv_user_name,tv_status;
    LinearLayout llCirculate;

    public MyViewHolder(View view) {
      super(view);

      iv_contact = (CircleImageView)view.findViewById(R.id.iv_contact);
      iv_check_circulate = (CheckBox) view.findViewById(R.id.iv_check_circulate);
      tv_user_name = (TextViewCustom) view.findViewById(R.id.tv_user_name);
      tv_status = (TextViewCustom) view.findViewById(R.id.tv_status);
      llCirculate= (LinearLayout)view.findViewById(R.id.llCirculate);
    }
  }


  /**
   * The caller's list is stored as is, so flags set by taps show up in that list until setFilter
   * swaps in a copy.
   */
  public CirculateUserListAdapter(Context mContext, List<UserBean> userList) {
    this.userList = userList;
    this.mContext = mContext;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_circulate_item, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    final UserBean userBean = userList.get(position);

    // Name and mobile are only written when non-empty.
    if(!userBean.getName().equalsIgnoreCase("")) {
      holder.tv_user_name.setText(userBean.getName());
    }
    if (!userBean.getMobile().equalsIgnoreCase(""))
    {
      holder.tv_status.setText(userBean.getMobile());
    }
    Log.e("CircularUserList", "IsEdited :" + userBean.isEdited());
    // Only values starting with "https" are loaded unchanged; every other value takes the prefixed
    // branch.
    if (userBean.getProfileUrl().startsWith("https"))
    {
      Glide.with(mContext)
              .load(userBean.getProfileUrl())
              .placeholder(R.drawable.icon_contact_user_placeholder)
              .into(holder.iv_contact);
    }
    else {
      // relative profile paths are served from the app's own host
      Glide.with(mContext)
              .load("http://app.example/"+userBean.getProfileUrl())
              .placeholder(R.drawable.icon_contact_user_placeholder)
              .into(holder.iv_contact);
    }

    // Set from the bean on every bind, since a recycled CheckBox would otherwise show the state of
    // the row it held before.
    holder.iv_check_circulate.setChecked(userBean.isSelected());
    holder.iv_check_circulate.setTag(position);

    holder.iv_check_circulate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
      // The tag holds the position of the latest bind, which is the row this holder shows now.
      int pos = (Integer)holder.iv_check_circulate.getTag();

    // A CheckBox toggles itself before calling its click listener, so isChecked already reports
    // the new state.
    if(holder.iv_check_circulate.isChecked())
      numberOfCheckboxesChecked++;
    else
      numberOfCheckboxesChecked--;

    userList.get(pos).setSelected(holder.iv_check_circulate.isChecked());


    notifyDataSetChanged();

      }
    });
  }

  @Override
  public int getItemCount() {
    return userList.size();
  }

  /**
   * Scans in list order and returns a new list, empty when nothing is checked.
   */
  public List<UserBean> getSelectedItem(){
    List<UserBean> userBeanList = new ArrayList<>();
    for (int i=0; i <userList.size(); i++){
      UserBean b = userList.get(i);
      if (b.isSelected())
            userBeanList.add(b);
    }
    return userBeanList;
  }

  public void setFilter(List<UserBean> chatUserBeanList) {
    userList = new ArrayList<>();
    userList.addAll(chatUserBeanList);
    notifyDataSetChanged();
  }

}
