/*
 * Binds UserBean contacts into RecyclerView rows showing the name, the email and a round profile
 * image loaded with Glide. Tapping the image opens MyProfileActivity for that user with
 * "isFromContacts" set to true. Tapping the row opens a single chat through DashboardActivity. The
 * adapter reads the list passed to its constructor directly, so the row count always follows that
 * list's size.
 */
package com.selveno.call_a_com.Contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.Dashboard.Fragments.MyProfileActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.List;


public class MyContactAdapter extends RecyclerView.Adapter<MyContactAdapter.MyViewHolder> {

    private List<UserBean> userBeanList;
    private Context context;

    public MyContactAdapter(Context context, List<UserBean> userBeanList) {
        this.userBeanList = userBeanList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_contact_list, viewGroup, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {


        // Declared final so both click listeners below act on the contact bound at this position.
        final UserBean userBean = userBeanList.get(i);

        // A null name, email handling aside, or a null profile URL throws NullPointerException; it
        // is caught here, so the rest of this block, including the image click, is skipped for
        // that row.
        try {


            // An empty name clears the text a recycled row kept from its previous contact.
            if (!userBean.getName().equalsIgnoreCase("")) {

                myViewHolder.tv_contact_name.setText(userBean.getName());
            } else {
                myViewHolder.tv_contact_name.setText("");
            }

            // The email, not a phone number, is what fills the phone number field.
            myViewHolder.tv_phone_number.setText(userBean.getEmail());

            Log.e("MyContactAdapter", "IsEdited :" + userBean.isEdited());

            // Relative profile paths are resolved against the server base URL
            if(userBean.getProfileUrl().startsWith("http")) {
                Glide.with(context).load(userBean.getProfileUrl())
                        .placeholder(R.drawable.icon_contact_user_placeholder)
                        .into(myViewHolder.iv_contact);
            } else {
                Glide.with(context).load("http://server.example/" + userBean.getProfileUrl())
                        .placeholder(R.drawable.icon_contact_user_placeholder)
                        .into(myViewHolder.iv_contact);
            }

            myViewHolder.iv_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyProfileActivity.class);
                    intent.putExtra("profileId", userBean.getUserIid());
                    intent.putExtra("isFromContacts", true);
                    context.startActivity(intent);
                }

            });


        } catch (NullPointerException npe) {


            npe.printStackTrace();
        }



        // Set outside the try block, so the row still opens the chat even when binding the name or
        // image failed.
        myViewHolder.llChatParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat type "SingleChat", the user's id and the bean itself are passed, with
                // null as the last argument.
                DashboardActivity.gotoInstanceChattingPage(context, "SingleChat", userBean.getUserIid(), userBean,null);
            }
        });

    }


    @Override
    public int getItemCount() {
        return userBeanList.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets their
     * contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year, genre;
        TextView tv_contact_name;
        CircleImageView iv_contact;
        TextView tv_phone_number;
        LinearLayout llChatParent;

        public MyViewHolder(View view) {
            super(view);
            tv_contact_name = (TextView) view.findViewById(R.id.tv_contact_name);
            tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
            iv_contact = (CircleImageView) view.findViewById(R.id.iv_contact);
            llChatParent = (LinearLayout) view.findViewById(R.id.llChatParent);
        }
    }
}
