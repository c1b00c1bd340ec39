package com.selveno.call_a_com.Chat.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.Chat.bean.ChatThemeBean;
import com.selveno.call_a_com.R;

import java.util.List;

/**
 * Theme picker rows. Each row shows an uploaded background image, a solid colour or the gallery
 * icon, and highlights when selected.
 */
public class ChatThemeAdapter extends RecyclerView.Adapter<ChatThemeAdapter.ViewHolder> {

    public List<ChatThemeBean> chatThemeBeanList;
    public ViewHolder viewHolder;
    public int selectedPosition = -1;
    InstanceChattingPageActivity instanceChattingPageActivity;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public ChatThemeAdapter(InstanceChattingPageActivity instanceChattingPageActivity, Context context, List<ChatThemeBean> chatThemeBeanList) {
        this.instanceChattingPageActivity = instanceChattingPageActivity;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.chatThemeBeanList = chatThemeBeanList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ChatThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_chat_theme_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never hands a holder bound for one
        // row to another position.
        return position;
    }

    // binds the theme preview to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatThemeBean chatThemeBean = chatThemeBeanList.get(position);

        // A row is highlighted if its bean flag is "1" or it matches selectedPosition. Both are
        // checked, so more than one row can be highlighted at once. -1 matches no row.
        if (chatThemeBean.getIsSelected().equalsIgnoreCase("1") || selectedPosition == position) {
            holder.llChatThemeItemMain.setSelected(true);
        } else {
            holder.llChatThemeItemMain.setSelected(false);
        }

        // A rebound holder first drops the image and colour of the theme it showed before, so
        // theme types other than these three leave the image view empty.
        Glide.clear(holder.imgChatTheme);
        holder.imgChatTheme.setBackgroundColor(Color.TRANSPARENT);
        if(chatThemeBean.getThemeType().equalsIgnoreCase("backgroundImage")){
            Glide.with(context).load("http://chatapp.example/assets/uploads/groupBackgroundImage/"+chatThemeBean.getChatThemeImage()).into(holder.imgChatTheme);
        }else if(chatThemeBean.getThemeType().equalsIgnoreCase("backgroundColor")){
            // Color.parseColor throws IllegalArgumentException for codes it cannot parse. It
            // accepts "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000" or "#80FF0000".
            holder.imgChatTheme.setBackgroundColor(Color.parseColor(chatThemeBean.getColorCode()));
        }else if(chatThemeBean.getThemeType().equalsIgnoreCase("gallary")){
            Glide.with(context).load(R.drawable.icon_new_gallary_big).into(holder.imgChatTheme);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return chatThemeBeanList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgChatTheme;
        LinearLayout llChatThemeItemMain;

        ViewHolder(View itemView) {
            super(itemView);
            imgChatTheme = itemView.findViewById(R.id.imgChatTheme);
            llChatThemeItemMain = itemView.findViewById(R.id.llChatThemeItemMain);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns NO_POSITION (-1) while the adapter is mid-update, and
            // the listener receives it unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ChatThemeBean getItem(int position) {
        return chatThemeBeanList.get(position);
    }

    public void addItem(ChatThemeBean chatThemeBean) {
        // Inserts at index 1, keeping entry 0 first. The list must be modifiable and hold at least
        // one item, or add throws.
        chatThemeBeanList.add(1, chatThemeBean);
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
