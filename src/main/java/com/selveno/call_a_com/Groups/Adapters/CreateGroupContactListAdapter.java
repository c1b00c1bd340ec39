/*
 * Shows a list of UserBean contacts as RecyclerView rows, each with a name, a mobile number, a
 * profile picture and a checkbox, and writes each checkbox state back into the bean's selected
 * flag. onBindViewHolder fills a row and attaches a click listener. The listener reads the row
 * index from the checkbox tag, updates the bean and a running checked count, then redraws every
 * row. getSelectedItem later walks the same list and returns the flagged beans, so the selection
 * lives in the shared list rather than in the views.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupContactListAdapter extends RecyclerView.Adapter<CreateGroupContactListAdapter.MyViewHolder> {

    /**
     * Changed only by checkbox clicks. It goes up by 1 when a click leaves the box checked and
     * down by 1 when it leaves it unchecked, so beans that were already selected when the adapter
     * was built are not counted.
     */
    int numberOfCheckboxesChecked = 0;
    /**
     * Kept by reference, not copied, so selection flags written here are also visible to whoever
     * passed the list in.
     */
    private List<UserBean> groupUserList;
    Context context;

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
         * The Iv check circulate.
         */
        CheckBox iv_check_circulate;


        /**
         * Instantiates a new My view holder.
         *
         * @param view the view
         */
        public MyViewHolder(View view) {


            // Each child view is looked up once per inflated row, so later binds reuse these
            // references instead of searching the view tree again.
            super(view);
            iv_contact = (CircleImageView) view.findViewById(R.id.iv_contact);

            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            iv_check_circulate = (CheckBox) view.findViewById(R.id.iv_check_circulate);

        }
    }


    /**
     * Instantiates a new Create group contact list adapter.
     *
     * @param context   the context
     * @param groupUserList the group user list
     */
    public CreateGroupContactListAdapter(Context context, List<UserBean> groupUserList) {

        this.groupUserList = groupUserList;
        this.context = context;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the XML layout parameters are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_circulate_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final UserBean bean = groupUserList.get(position);

        // Any exception while binding, such as a null name, mobile or profile value, is caught and
        // printed, which leaves the row partly bound instead of crashing the list.
        try {
            // An empty name still sets empty text, so a recycled row never keeps the previous
            // contact's name; the mobile number below follows the same rule.
            if (!bean.getName().equalsIgnoreCase("")) {
                holder.tv_user_name.setText(bean.getName());
            } else {
                holder.tv_user_name.setText("");
            }
            if (!bean.getMobile().equalsIgnoreCase("")) {
                holder.tv_status.setText(bean.getMobile());
            } else {
                holder.tv_status.setText("");
            }

            Log.e("CreateGroupContactList", "IsEdited :" + bean.isEdited());

            // A value starting with "http" is loaded as a full address. Any other value is treated
            // as a path relative to the server base address, and the placeholder shows while the
            // image loads.
            if (bean.getProfileUrl().startsWith("http")) {
                Glide.with(context).load(bean.getProfileUrl()).
                        placeholder(R.drawable.icon_contact_user_placeholder).into(holder.iv_contact);
            } else {

                Glide.with(context).load("http://api.example/" + bean.getProfileUrl()).
                        placeholder(R.drawable.icon_contact_user_placeholder).into(holder.iv_contact);
            }

            // Set from the bean on every bind, because a recycled row would otherwise keep the
            // check state of the contact it showed before.
            holder.iv_check_circulate.setChecked(bean.isSelected());


            /** Set tag to all checkbox */

            holder.iv_check_circulate.setTag(position);




            // The listener reads the index back from the tag instead of the bind parameter. Each
            // bind rewrites the tag, so a click always refers to the contact the row currently
            // shows.
            holder.iv_check_circulate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) holder.iv_check_circulate.getTag();

                    // isChecked already holds the new state here, because a CheckBox toggles
                    // itself before it calls its click listener.
                    if (holder.iv_check_circulate.isChecked()) {

                        numberOfCheckboxesChecked++;
                    } else {

                        numberOfCheckboxesChecked--;
                    }
                    // Stores the new state in the shared bean, so it survives row recycling and is
                    // what getSelectedItem reads.
                    groupUserList.get(pos).setSelected(holder.iv_check_circulate.isChecked());


                    // Rebinds every row, which also re-sets each checkbox from its bean.
                    notifyDataSetChanged();
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Gets selected item.
     *
     * @return the selected item
     */
    public List<UserBean> getSelectedItem() {
        // Builds a new list of the beans whose selected flag is set, in list order; if none are
        // selected the result is empty rather than null.
        List<UserBean> selected = new ArrayList<>();
        for (int i = 0; i < groupUserList.size(); i++) {
            UserBean data = groupUserList.get(i);
            if (data.isSelected()) {
                selected.add(data);
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return groupUserList.size();
    }


}
