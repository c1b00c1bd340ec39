/*
 * Renders a chat conversation in a RecyclerView, one inflated row per ChatBean, where each row
 * shows a theme notice, an outgoing bubble on the right or an incoming bubble on the left, in
 * text, location or image form. onBindViewHolder picks the side by comparing the bean's sender id
 * with the stored "id" preference. It then sets the visibility of every panel, the text size from
 * the "fonr_size" preference, tick icons, static map or photo loads through Glide, and tap and
 * long-press listeners. Long presses toggle a bean's selection, keep the two public selection
 * lists in step, and call the page activity's doCircularReveal when a selection starts and
 * doExitReveal when the delete selection empties. deleteItemFromList later drops the rows matching
 * that selection, and taps on photos open a full-screen viewer held in a static field until it is
 * dismissed.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.selveno.call_a_com.Chat.Fragment.InstanceChattingPageActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.view.ImageOverlayView;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The adapter keeps no copy of the data: it reads and changes the list and the page object handed
 * to the constructor, so every change here is visible to the page and the reverse.
 */
public class InstanceChattingAdapter extends RecyclerView.Adapter<InstanceChattingAdapter.MyViewHolder> {


    /**
     * Must be an Activity: the tick icons load through Glide.with((Activity) mContext), so any
     * other Context type throws ClassCastException on the first outgoing bubble that is bound. It
     * also resolves colors and starts the map intent.
     */
    private Context mContext;
    /**
     * The caller's own list, not a copy; removeList and deleteItemFromList change it in place, and
     * getItemCount and every bind read it, so a change made elsewhere shows only after a notify
     * call.
     */
    private List<ChatBean> chatBeanList;
    private String senderId = "";
    /**
     * Holds the viewer most recently opened by showPicker, until it is dismissed.
     */
    public static ImageViewer imageViewer;
    /**
     * Page whose public fields and reveal methods this adapter drives: binding reads
     * allMessageDelected and toggles rlToolbarCopy and layoutTop, and the long-press handlers call
     * doCircularReveal and doExitReveal.
     */
    InstanceChattingPageActivity instanceChattingPageActivity;
    public static String strLocationLatitude = "", strLocationLongitude = "", strLocationAddress = "";
    /**
     * Set to false each time a long press selects a row; nothing in this class sets it to true or
     * reads it.
     */
    public static boolean strRightLocation;
    /**
     * Message texts of the selected text bubbles, in selection order; only text rows add to or
     * remove from it. Removal is by value and drops the first equal string, which may have been
     * added for another selected message with the same text.
     */
    public List<String> selectedMessgaeList = new ArrayList<>();
    /**
     * Beans selected by long press, of any post type; its size decides when the reveal ends, and
     * deleteItemFromList matches rows against the getUserIid of each entry.
     */
    public List<ChatBean> selectedDeleteMessgaeList = new ArrayList<>();

    /**
     * Stores references only; it neither copies the list nor notifies the view, so the caller must
     * pass a list that is already filled or notify after filling it.
     */
    public InstanceChattingAdapter(InstanceChattingPageActivity instanceChattingPageActivity, Context mContext, List<ChatBean> chatBeanList) {
        this.chatBeanList = chatBeanList;
        this.instanceChattingPageActivity = instanceChattingPageActivity;
        this.mContext = mContext;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, and redraws with zero
     * rows; the two selection lists keep whatever they held.
     */
    public void removeList() {
        chatBeanList.clear();
        notifyDataSetChanged();
    }

    // create a new view with custom row layout
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever the view type; attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_detail_item_temp, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Each bind resets every panel's visibility, background, text and listeners, because a holder
     * shown for one kind of message can be reused for any other and anything not reset would show
     * leftovers from the earlier row. The listeners close over chatBean, holder and the bind-time
     * position, and read chatBeanList.get(position), which is the same bean as chatBean while the
     * list is unchanged since the bind.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        /**
         * For Selected View
         */
        final ChatBean chatBean = chatBeanList.get(position);

        // While the page's allMessageDelected flag is set, each bound row hides rlToolbarCopy,
        // shows layoutTop and clears its own selected flag, so rows drawn afterwards come back
        // unhighlighted; the selection lists and delete flags are not touched here.
        if (instanceChattingPageActivity.allMessageDelected) {
            instanceChattingPageActivity.rlToolbarCopy.setVisibility(View.GONE);
            instanceChattingPageActivity.layoutTop.setVisibility(View.VISIBLE);
            if (chatBean.isSelected()) {
                chatBean.setSelected(!chatBean.isSelected());
            }
        }

        // A theme notice needs isThemeUpdated to be "1", ignoring case; it hides both bubbles and
        // shows only the notice text and its time. Any other value falls through to a normal
        // message.
        if (chatBean.getIsThemeUpdated().equalsIgnoreCase("1")) {
            holder.llChatTheme.setVisibility(View.VISIBLE);
            holder.relativelayoutRight.setVisibility(View.GONE);
            holder.relativelayoutLeft.setVisibility(View.GONE);
            holder.txtChatTheme.setText(chatBean.getMessage());
            holder.txtChatThemeTime.setText(chatBean.getCreatedAt() + "");
        } else {
            holder.llChatTheme.setVisibility(View.GONE);
            // Outgoing when the sender id equals the stored "id" preference, ignoring case; every
            // other sender is drawn on the left with a name label.
            if (chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                /**
                 * For Right
                 */
                holder.relativelayoutRight.setVisibility(View.VISIBLE);
                holder.relativelayoutLeft.setVisibility(View.GONE);
                // A row that cannot be selected keeps no long press from the row bound before.
                holder.relativelayoutRight.setOnLongClickListener(null);
                // Only the post types "text", "location" and "image", ignoring case, are drawn;
                // any other type leaves the inner panels as the recycled row last had them.
                if (chatBean.getPostType().equalsIgnoreCase("text")) {
                    // The highlight is recomputed from the bean's selected flag on every bind, so
                    // a selection survives scrolling: selected gives colorBlackAlpha, otherwise
                    // transparent.
                    holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageRight.setVisibility(View.GONE);
                    holder.llLocationRight.setVisibility(View.GONE);
                    holder.llTextRight.setVisibility(View.VISIBLE);

                    holder.llImageLeft.setVisibility(View.GONE);
                    holder.llLocationLeft.setVisibility(View.GONE);
                    holder.llTextLeft.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.GONE);
                    holder.tvLocationTimeLeft.setVisibility(View.GONE);
                    holder.tvTextTimeLeft.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setVisibility(View.GONE);
                    holder.tvLocationTimeRight.setVisibility(View.GONE);
                    holder.tvTextTimeRight.setVisibility(View.VISIBLE);

                    holder.imgTickImageRight.setVisibility(View.GONE);
                    holder.imgTickLocationRight.setVisibility(View.GONE);

                    // Concatenating with an empty string turns the created-at value into text
                    // whatever its type.
                    holder.tvTextTimeRight.setText(chatBean.getCreatedAt() + "");
                    holder.txtMsgContentRight.setText(chatBean.getMessage());

                    Log.e("InstanceChattingAdapter", "FontSizeRigthTExt: " + SharedPreferenceUtil.getString("fonr_size", ""));
                    // The three size checks trim the preference and ignore case, so " medium"
                    // still matches. Small, Medium and Large give 10, 14 and 18 sp; any other
                    // value keeps the size the view already had, which on a recycled row is the
                    // size from its last bind.
                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvTextTimeRight.setTextSize(10);
                        holder.txtMsgContentRight.setTextSize(10);
                    }
                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvTextTimeRight.setTextSize(14);
                        holder.txtMsgContentRight.setTextSize(14);
                    }
                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvTextTimeRight.setTextSize(18);
                        holder.txtMsgContentRight.setTextSize(18);
                    }
                    // Tick choice: isSended "1" gives a single tick; otherwise isDelivered "0"
                    // gives a single tick and isDelivered "1" a double tick. Any other pair loads
                    // nothing new, so the icon from the row's earlier bind stays in the view.
                    holder.imgTickTextRight.setVisibility(View.VISIBLE);
                    if (chatBean.getIsSended().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickTextRight);
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("0")) {
                        if (chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                            Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickTextRight);
                            holder.imgTickTextRight.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgTickTextRight.setVisibility(View.GONE);
                        }
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickTextRight);
                    }
                    // Clears the left text view because the same holder may later be bound as an
                    // incoming row.
                    holder.txtMsgContent.setText("");

                    // Text bubbles are selectable whatever the chat type. Selecting adds the
                    // message text and the bean to the two lists and sets the bean's delete flag;
                    // the reveal starts when either list holds one entry, e.g. the first text
                    // selected gives sizes 1 and 1. Clearing removes both entries, unsets the flag
                    // and calls doExitReveal once the delete list is empty.
                    holder.relativelayoutRight.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // The toggle changes the bean itself, so the next bind of this row
                            // draws the same highlight that is set on the next line.
                            chatBean.setSelected(!chatBean.isSelected());
                            holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                            if (!chatBean.isSelected()) {
                                selectedMessgaeList.remove(chatBeanList.get(position).getMessage());
                                selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                chatBeanList.get(position).setDeleteSelected(false);
                                Log.e("ChatDetailAdapter", "Size of the SelectedMember List" + selectedMessgaeList.size());
                                if (selectedDeleteMessgaeList.size() == 0) {
                                    instanceChattingPageActivity.doExitReveal();
                                }
                            } else {
                                selectedMessgaeList.add(chatBeanList.get(position).getMessage());
                                selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                chatBeanList.get(position).setDeleteSelected(true);
                                if (selectedMessgaeList.size() == 1 || selectedDeleteMessgaeList.size() == 1) {
                                    instanceChattingPageActivity.doCircularReveal();
                                }
                                Log.e("Messages:", chatBeanList.get(position).getMessage());
                                strRightLocation = false;
                            }
                            // Returning false reports the long press as not consumed to the view
                            // system.
                            return false;
                        }
                    });
                } else if (chatBean.getPostType().equalsIgnoreCase("location")) {
                    holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageRight.setVisibility(View.GONE);
                    holder.llLocationRight.setVisibility(View.VISIBLE);
                    holder.llTextRight.setVisibility(View.GONE);

                    holder.llImageLeft.setVisibility(View.GONE);
                    holder.llLocationLeft.setVisibility(View.GONE);
                    holder.llTextLeft.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.GONE);
                    holder.tvLocationTimeLeft.setVisibility(View.GONE);
                    holder.tvTextTimeLeft.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setVisibility(View.GONE);
                    holder.tvLocationTimeRight.setVisibility(View.VISIBLE);
                    holder.tvTextTimeRight.setVisibility(View.GONE);

                    holder.tvLocationTimeRight.setText(chatBean.getCreatedAt() + "");

                    // Only the time label follows the font size here; the map bubble has no other
                    // text.
                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvLocationTimeRight.setTextSize(10);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvLocationTimeRight.setTextSize(14);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvLocationTimeRight.setTextSize(18);
                    }

                    holder.imgTickImageRight.setVisibility(View.GONE);
                    holder.imgTickTextRight.setVisibility(View.GONE);
                    // Same tick rules as the text bubble, drawn into the location tick view
                    // instead.
                    holder.imgTickLocationRight.setVisibility(View.VISIBLE);
                    if (chatBean.getIsSended().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickLocationRight);
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("0")) {
                        if (chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                            Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickLocationRight);
                            holder.imgTickTextRight.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgTickTextRight.setVisibility(View.GONE);
                        }
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickLocationRight);
                    }
                    // String.valueOf turns a null coordinate into "null", so this test treats a
                    // missing value and the literal text "null" alike; both coordinates must pass
                    // before a map is requested.
                    if (!String.valueOf(chatBean.getLatitude()).equalsIgnoreCase("null") &&
                            !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {

                        // The placeholder's intrinsic size is used only in tempUrl, which goes to
                        // the log; the map that is shown uses the fixed size in the next URL.
                        int finalWidth = holder.imgLocation.getDrawable().getIntrinsicWidth();
                        int finalHeight = holder.imgLocation.getDrawable().getIntrinsicHeight();

                        String tempUrl = "http://maps.google.com/maps/api/staticmap?markers=color:red"
                                + "&center=" + chatBean.getLatitude() + "," + chatBean.getLongitude()
                                + "&zoom=15&size=" + finalWidth + "x" + finalHeight + "&sensor=true";

                        // The request puts one red marker at the coordinates at zoom 10; size
                        // 290x170 with scale 2 asks for twice the pixels, a 580x340 image, which
                        // CenterCrop then fits to the view with corners of radius 15 and no
                        // margin.
                        String url = "http://maps.google.com/maps/api/staticmap?markers=color:red|"
                                + chatBean.getLatitude() + "," + chatBean.getLongitude()
                                + "&sensor=true&zoom=10&size=290x170&scale=2&key=YOUR_GOOGLE_MAPS_API_KEY";

                        // Glide shows the right placeholder until the map arrives, and the request
                        // is tied to this view, so binding the view to another row replaces the
                        // request.
                        Glide.with(mContext)
                                .load(url)
                                .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.right_location_placeholder)

                                .into(holder.imgLocation);
                        // The API key is left out of the log
                        Log.e("CheckInScreenShot", "Url" + url.substring(0, url.indexOf("&key=")));
                        Log.e("CheckInScreenShot", "tempURL" + tempUrl);
                    } else {
                        // No map for this message: a recycled row drops the map it showed before.
                        Glide.clear(holder.imgLocation);
                        holder.imgLocation.setImageResource(R.drawable.right_location_placeholder);
                    }

                    holder.imgLocation.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tap repeats the coordinate check, so a row without coordinates
                            // ignores taps. Otherwise a geo query at the coordinates is sent to
                            // the Google Maps app package, or to any map app when that is not
                            // installed; with no map app at all the tap does nothing.
                            if (!String.valueOf(chatBean.getLatitude()).equalsIgnoreCase("null") &&
                                    !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {
                                // geo:0,0 with a q parameter asks the map app to search for the
                                // given pair, e.g. geo:0,0?q=12.5,77.6 for latitude 12.5 and
                                // longitude 77.6.
                                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + chatBean.getLatitude() + "," + chatBean.getLongitude());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(mContext.getPackageManager()) == null) mapIntent.setPackage(null);
                                if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) mContext.startActivity(mapIntent);
                            }
                        }
                    });
                    // Location and image bubbles are selectable only when the chat type is
                    // "singleChat", ignoring case; for other types the listener stays null from
                    // the reset above, so a long press does nothing. These rows join only the
                    // delete list, never selectedMessgaeList.
                    if (chatBean.getType().equalsIgnoreCase("singleChat")) {
                        holder.relativelayoutRight.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                chatBean.setSelected(!chatBean.isSelected());
                                holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                                if (!chatBean.isSelected()) {
                                    selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(false);
                                    if (selectedDeleteMessgaeList.size() == 0) {
                                        instanceChattingPageActivity.doExitReveal();
                                    }
                                } else {
                                    selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(true);
                                    // The reveal starts only for the first delete entry: with a
                                    // text bubble already selected the list has one entry,
                                    // selecting this map makes it two, and no second reveal runs.
                                    if (selectedDeleteMessgaeList.size() == 1) {
                                        instanceChattingPageActivity.doCircularReveal();
                                    }
                                    Log.e("Messages:", chatBeanList.get(position).getMessage());
                                    strRightLocation = false;
                                }
                                return false;
                            }
                        });
                    }
                } else if (chatBean.getPostType().equalsIgnoreCase("image")) {
                    // Image bubbles use the same highlight, panel and time-label rules as the
                    // other kinds, with the image panel and image time label left visible.
                    holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageRight.setVisibility(View.VISIBLE);
                    holder.llLocationRight.setVisibility(View.GONE);
                    holder.llTextRight.setVisibility(View.GONE);

                    holder.llImageLeft.setVisibility(View.GONE);
                    holder.llLocationLeft.setVisibility(View.GONE);
                    holder.llTextLeft.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.GONE);
                    holder.tvLocationTimeLeft.setVisibility(View.GONE);
                    holder.tvTextTimeLeft.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setVisibility(View.VISIBLE);
                    holder.tvLocationTimeRight.setVisibility(View.GONE);
                    holder.tvTextTimeRight.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setText(chatBean.getCreatedAt() + "");

                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvImageTimeRight.setTextSize(10);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvImageTimeRight.setTextSize(14);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvImageTimeRight.setTextSize(18);
                    }

                    // Same tick rules as the text bubble, drawn into the image tick view.
                    holder.imgTickTextRight.setVisibility(View.GONE);
                    holder.imgTickLocationRight.setVisibility(View.GONE);
                    holder.imgTickImageRight.setVisibility(View.VISIBLE);
                    if (chatBean.getIsSended().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickImageRight);
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("0")) {
                        if (chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                            Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickImageRight);
                            holder.imgTickTextRight.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgTickTextRight.setVisibility(View.GONE);
                        }
                    } else if (chatBean.getIsDelivered().equalsIgnoreCase("1")) {
                        Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickImageRight);
                    }


                    // The photo name is appended to the fixed upload path. The progress bar is
                    // shown while the image loads and hidden when it is ready or has failed.
                    holder.progressRight.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load("http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto()).
                            bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                            .placeholder(R.drawable.right_location_placeholder)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Both callbacks return false, so Glide still sets the loaded
                                // image or its own failure result into the view after the spinner
                                // is hidden.
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    holder.progressRight.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    holder.progressRight.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(holder.imgPhotoRight);


                    Log.e("InstanceChattingAdapter", "ChatImage :http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto());
                    // A tap opens the full-screen viewer with this one photo. The upload path plus
                    // photo name is parsed as a URL, then as a URI; a name with characters a URI
                    // rejects, such as a space, raises URISyntaxException, so the viewer does not
                    // open and only a stack trace is printed.
                    holder.imgPhotoRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("Image URL Home Adapter", "ImageRightImage" + chatBean.getPhoto());
                            Log.e("OriginalURL", "ChatDetailAdapterRightImage" + chatBean.getPhoto());

                            try {
                                URL url = new URL("http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto());
                                showPicker(0, new String[]{url.toURI().toString()});
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    /**
                     * For Chat list on Long click
                     */
                    if (chatBean.getType().equalsIgnoreCase("singleChat")) {
                        // Same selection rules and singleChat condition as the outgoing location
                        // bubble, applied to the outgoing image row.
                        holder.relativelayoutRight.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                chatBean.setSelected(!chatBean.isSelected());
                                holder.relativelayoutRight.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                                if (!chatBean.isSelected()) {
                                    selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(false);
                                    if (selectedDeleteMessgaeList.size() == 0) {
                                        instanceChattingPageActivity.doExitReveal();
                                    }
                                } else {
                                    selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(true);
                                    if (selectedDeleteMessgaeList.size() == 1) {
                                        instanceChattingPageActivity.doCircularReveal();
                                    }
                                    Log.e("Messages:", chatBeanList.get(position).getMessage());
                                    strRightLocation = false;
                                }
                                return false;
                            }
                        });
                    }
                }
            } else {

                // Incoming rows show the sender's name above the bubble, sized by the same font
                // preference as the bubble text.
                holder.txtLeftUserName.setText(chatBean.getName());
                // The sender name is hidden when the row above has the same sender, ignoring case.
                // The top margin then shrinks from 50 to 5 pixels. Row 0 always shows the name.
                if (position > 0 && chatBeanList.get(position - 1).getSenderId().equalsIgnoreCase(chatBeanList.get(position).getSenderId())) {
                    holder.txtLeftUserName.setVisibility(View.GONE);
                    try {
                        // A fresh params object on each bind means both branches set the margins
                        // from scratch; the catch only prints the trace and leaves the name
                        // hidden.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Layout for message content and time left
                        params.setMargins(30, 5, 25, 0);
                        // One params object is shared by all three left panels, which is harmless
                        // because only one of them is visible in a row.
                        holder.llImageLeft.setLayoutParams(params);
                        holder.llLocationLeft.setLayoutParams(params);
                        holder.llTextLeft.setLayoutParams(params);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.txtLeftUserName.setVisibility(View.VISIBLE);
                    // Margins are left 30, top 50, right 25 and bottom 0 pixels, leaving room for
                    // the visible name above the bubble.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Layout for message content and time left
                    params.setMargins(30, 50, 25, 0);
                    holder.llImageLeft.setLayoutParams(params);
                    holder.llLocationLeft.setLayoutParams(params);
                    holder.llTextLeft.setLayoutParams(params);
                }


                // Only the name label is sized here; each bubble kind below sizes its own time and
                // text views.
                if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                    holder.txtLeftUserName.setTextSize(10);
                } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                    holder.txtLeftUserName.setTextSize(14);
                } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                    holder.txtLeftUserName.setTextSize(18);
                }
                /**
                 * For Left
                 */
                holder.relativelayoutLeft.setVisibility(View.VISIBLE);
                holder.relativelayoutRight.setVisibility(View.GONE);
                // Dropping the earlier listener stops a recycled left row from toggling a bean it
                // no longer shows when the new message type is not selectable.
                holder.relativelayoutLeft.setOnLongClickListener(null);
                if (chatBean.getPostType().equalsIgnoreCase("text")) {
                    // The left highlight follows the same selected flag and colors as the right
                    // one.
                    holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageLeft.setVisibility(View.GONE);
                    holder.llLocationLeft.setVisibility(View.GONE);
                    holder.llTextLeft.setVisibility(View.VISIBLE);

                    holder.llImageRight.setVisibility(View.GONE);
                    holder.llLocationRight.setVisibility(View.GONE);
                    holder.llTextRight.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.GONE);
                    holder.tvLocationTimeLeft.setVisibility(View.GONE);
                    holder.tvTextTimeLeft.setVisibility(View.VISIBLE);

                    holder.tvImageTimeRight.setVisibility(View.GONE);
                    holder.tvLocationTimeRight.setVisibility(View.GONE);
                    holder.tvTextTimeRight.setVisibility(View.GONE);

                    holder.tvTextTimeLeft.setText(chatBean.getCreatedAt() + "");
                    // Incoming text goes in txtMsgContent while outgoing text uses
                    // txtMsgContentRight; each side clears the other's text view.
                    holder.txtMsgContent.setText(chatBean.getMessage());

                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvTextTimeLeft.setTextSize(10);
                        holder.txtMsgContent.setTextSize(10);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvTextTimeLeft.setTextSize(14);
                        holder.txtMsgContent.setTextSize(14);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvTextTimeLeft.setTextSize(18);
                        holder.txtMsgContent.setTextSize(18);
                    }
                    // Clears the right text so a later outgoing bind of this holder starts empty.
                    holder.txtMsgContentRight.setText("");

                    // Incoming text bubbles follow the outgoing text rules except that the reveal
                    // starts only when selectedMessgaeList reaches one entry. For example, with a
                    // location already in the delete list, selecting this text makes
                    // selectedMessgaeList one entry long and doCircularReveal runs again.
                    holder.relativelayoutLeft.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            chatBean.setSelected(!chatBean.isSelected());
                            holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                            if (!chatBean.isSelected()) {
                                selectedMessgaeList.remove(chatBeanList.get(position).getMessage());
                                selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                chatBeanList.get(position).setDeleteSelected(false);
                                Log.e("ChatDetailAdapter", "Size of the SelectedMember List" + selectedMessgaeList.size());
                                if (selectedDeleteMessgaeList.size() == 0) {
                                    instanceChattingPageActivity.doExitReveal();
                                }
                            } else {
                                selectedMessgaeList.add(chatBeanList.get(position).getMessage());
                                selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                chatBeanList.get(position).setDeleteSelected(true);
                                if (selectedMessgaeList.size() == 1) {
                                    instanceChattingPageActivity.doCircularReveal();
                                }
                                Log.e("Messages:", chatBeanList.get(position).getMessage());
                                strRightLocation = false;
                            }
                            return false;
                        }
                    });
                } else if (chatBean.getPostType().equalsIgnoreCase("location")) {
                    holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageLeft.setVisibility(View.GONE);
                    holder.llLocationLeft.setVisibility(View.VISIBLE);
                    holder.llTextLeft.setVisibility(View.GONE);

                    holder.llImageRight.setVisibility(View.GONE);
                    holder.llLocationRight.setVisibility(View.GONE);
                    holder.llTextRight.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.GONE);
                    holder.tvLocationTimeLeft.setVisibility(View.VISIBLE);
                    holder.tvTextTimeLeft.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setVisibility(View.GONE);
                    holder.tvLocationTimeRight.setVisibility(View.GONE);
                    holder.tvTextTimeRight.setVisibility(View.GONE);

                    // The time label is the only text on an incoming map bubble and is the only
                    // view sized below.
                    holder.tvLocationTimeLeft.setText(chatBean.getCreatedAt() + "");

                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvLocationTimeLeft.setTextSize(10);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvLocationTimeLeft.setTextSize(14);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvLocationTimeLeft.setTextSize(18);
                    }

                    // Same coordinate test as the outgoing map; this side uses the left
                    // placeholder drawable.
                    if (!String.valueOf(chatBean.getLatitude()).equalsIgnoreCase("null") &&
                            !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {

                        // As on the right, these sizes feed only the logged tempUrl.
                        int finalWidth = holder.imgLocationLeft.getDrawable().getIntrinsicWidth();
                        int finalHeight = holder.imgLocationLeft.getDrawable().getIntrinsicHeight();

                        String tempUrl = "http://maps.google.com/maps/api/staticmap?markers=color:red"
                                + "&center=" + chatBean.getLatitude() + "," + chatBean.getLongitude()
                                + "&zoom=15&size=" + finalWidth + "x" + finalHeight + "&sensor=true";

                        String url = "http://maps.google.com/maps/api/staticmap?markers=color:red|"
                                + chatBean.getLatitude() + "," + chatBean.getLongitude()
                                + "&sensor=true&zoom=10&size=290x170&scale=2&key=YOUR_GOOGLE_MAPS_API_KEY";
                        // Same 580x340 map request and corner rounding as the outgoing side, drawn
                        // into the left map view.
                        Glide.with(mContext)
                                .load(url)
                                .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                                .placeholder(R.drawable.left_location_placeholder)

                                .into(holder.imgLocationLeft);
                        // The API key is left out of the log
                        Log.e("CheckInScreenShot", "Url" + url.substring(0, url.indexOf("&key=")));
                        Log.e("CheckInScreenShot", "tempURL" + tempUrl);
                    } else {
                        // Without coordinates the request is cleared and the left placeholder set,
                        // so a recycled row does not keep an old map.
                        Glide.clear(holder.imgLocationLeft);
                        holder.imgLocationLeft.setImageResource(R.drawable.left_location_placeholder);
                    }

                    holder.imgLocationLeft.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tap does nothing unless both coordinates are present, and opens
                            // the place as the right side does.
                            if (!String.valueOf(chatBean.getLatitude()).equalsIgnoreCase("null") &&
                                    !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {
                                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + chatBean.getLatitude() + "," + chatBean.getLongitude());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(mContext.getPackageManager()) == null) mapIntent.setPackage(null);
                                if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) mContext.startActivity(mapIntent);
                            }
                        }
                    });
                    // Same singleChat rule and delete-only selection as the outgoing location
                    // bubble.
                    if (chatBean.getType().equalsIgnoreCase("singleChat")) {
                        holder.relativelayoutLeft.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                chatBean.setSelected(!chatBean.isSelected());
                                holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                                if (!chatBean.isSelected()) {
                                    selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(false);
                                    if (selectedDeleteMessgaeList.size() == 0) {
                                        instanceChattingPageActivity.doExitReveal();
                                    }
                                } else {
                                    selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(true);
                                    if (selectedDeleteMessgaeList.size() == 1) {
                                        instanceChattingPageActivity.doCircularReveal();
                                    }
                                    Log.e("Messages:", chatBeanList.get(position).getMessage());
                                    strRightLocation = false;
                                }
                                return false;
                            }
                        });
                    }
                } else if (chatBean.getPostType().equalsIgnoreCase("image")) {
                    // Incoming image bubbles follow the same highlight, panel and time-label rules
                    // as the outgoing ones, mirrored to the left.
                    holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                    /**
                     * For Visibility
                     */
                    holder.llImageLeft.setVisibility(View.VISIBLE);
                    holder.llLocationLeft.setVisibility(View.GONE);
                    holder.llTextLeft.setVisibility(View.GONE);

                    holder.llImageRight.setVisibility(View.GONE);
                    holder.llLocationRight.setVisibility(View.GONE);
                    holder.llTextRight.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setVisibility(View.VISIBLE);
                    holder.tvLocationTimeLeft.setVisibility(View.GONE);
                    holder.tvTextTimeLeft.setVisibility(View.GONE);

                    holder.tvImageTimeRight.setVisibility(View.GONE);
                    holder.tvLocationTimeRight.setVisibility(View.GONE);
                    holder.tvTextTimeRight.setVisibility(View.GONE);

                    holder.tvImageTimeLeft.setText(chatBean.getCreatedAt() + "");

                    if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Small")) {
                        holder.tvImageTimeLeft.setTextSize(10);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Medium")) {
                        holder.tvImageTimeLeft.setTextSize(14);
                    } else if (SharedPreferenceUtil.getString("fonr_size", "").trim().equalsIgnoreCase("Large")) {
                        holder.tvImageTimeLeft.setTextSize(18);
                    }

                    // The spinner is shown before the load starts, and the listener below hides it
                    // on success or failure.
                    holder.progressLeft.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load("http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto()).
                            bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                            .placeholder(R.drawable.left_location_placeholder)

                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    holder.progressLeft.setVisibility(View.GONE);
                                    // Failures also print the trace; returning false still lets
                                    // Glide apply its own failure handling to the view.
                                    e.printStackTrace();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    holder.progressLeft.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(holder.imgPhotoLeft);

                    Log.e("InstanceChattingAdapter", "ImageLeft:http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto());
                    // A tap opens the viewer the same way as the outgoing photo, with the same URL
                    // and URI parsing and the same silent return on a parsing error.
                    holder.imgPhotoLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("Image URL ", "InstanceChattingAdapter Image" + chatBean.getPhoto());
                            Log.e("OriginalURL", "InstanceChattingAdapter" + chatBean.getPhoto());

                            try {
                                URL url = new URL("http://chat-media.example/assets/uploads/chat/" + chatBean.getPhoto());
                                showPicker(0, new String[]{url.toURI().toString()});
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Incoming image rows follow the same singleChat rule and delete-only
                    // selection as the other map and image rows.
                    if (chatBean.getType().equalsIgnoreCase("singleChat")) {
                        holder.relativelayoutLeft.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                chatBean.setSelected(!chatBean.isSelected());
                                holder.relativelayoutLeft.setBackgroundColor(chatBean.isSelected() ? mContext.getResources().getColor(R.color.colorBlackAlpha) : Color.TRANSPARENT);
                                if (!chatBean.isSelected()) {
                                    selectedDeleteMessgaeList.remove(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(false);
                                    if (selectedDeleteMessgaeList.size() == 0) {
                                        instanceChattingPageActivity.doExitReveal();
                                    }
                                } else {
                                    selectedDeleteMessgaeList.add(chatBeanList.get(position));
                                    chatBeanList.get(position).setDeleteSelected(true);
                                    if (selectedDeleteMessgaeList.size() == 1) {
                                        instanceChattingPageActivity.doCircularReveal();
                                    }
                                    Log.e("Messages:", chatBeanList.get(position).getMessage());
                                    strRightLocation = false;
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count is the live list size; removeList and deleteItemFromList notify after
        // changing it, so their removals show at once.
        return chatBeanList.size();
    }

    /**
     * One holder carries the panels for both sides and all message kinds, which is why each bind
     * has to set the visibility of every panel.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativelayoutRight, relativelayoutLeft, llImageRight, llImageLeft, llLocationLeft, llTextLeft;
        FrameLayout llLocationRight;
        LinearLayout llTextRight;
        TextView txtMsgContentRight, txtLeftUserName, txtMsgContent;
        ImageView imgTickLocationRight, imgTickImageRight, imgTickTextRight;
        /**
         * Declared as Fresco views but filled through Glide, which can load into them because they
         * extend ImageView.
         */
        SimpleDraweeView imgPhotoLeft, imgPhotoRight, imgLocation, imgLocationLeft;
        ProgressBar progressRight, progressLeft;
        private TextView tvTextTimeRight, tvImageTimeRight, tvLocationTimeRight, tvTextTimeLeft, tvImageTimeLeft, tvLocationTimeLeft;
        LinearLayout llChatTheme;
        private TextView txtChatTheme;
        TextView txtChatThemeTime;


        /**
         * Each view is looked up once per holder; the casts must match the classes in the row
         * layout, e.g. llLocationRight as a FrameLayout and llTextRight as a LinearLayout, or
         * construction throws ClassCastException.
         */
        public MyViewHolder(View view) {
            super(view);
            txtLeftUserName = (TextView) view.findViewById(R.id.txtLeftUserName);
            progressRight = (ProgressBar) view.findViewById(R.id.progressRight);
            progressLeft = (ProgressBar) view.findViewById(R.id.progressLeft);
            relativelayoutLeft = (RelativeLayout) view.findViewById(R.id.relativelayoutLeft);
            relativelayoutRight = (RelativeLayout) view.findViewById(R.id.relativelayoutRight);
            txtMsgContentRight = (TextView) view.findViewById(R.id.txtMsgContentRight);
            txtMsgContent = (TextView) view.findViewById(R.id.txtMsgContent);
            imgLocationLeft = (SimpleDraweeView) view.findViewById(R.id.imgLocationLeft);
            imgLocation = (SimpleDraweeView) view.findViewById(R.id.imgLocation);
            imgPhotoLeft = (SimpleDraweeView) view.findViewById(R.id.imgPhotoLeft);
            imgPhotoRight = (SimpleDraweeView) view.findViewById(R.id.imgPhotoRight);
            llImageLeft = (RelativeLayout) view.findViewById(R.id.llImageLeft);
            llImageRight = (RelativeLayout) view.findViewById(R.id.llImageRight);
            llLocationLeft = (RelativeLayout) view.findViewById(R.id.llLocationLeft);
            llLocationRight = (FrameLayout) view.findViewById(R.id.llLocationRight);
            llTextRight = (LinearLayout) view.findViewById(R.id.llTextRight);
            llTextLeft = (RelativeLayout) view.findViewById(R.id.llTextLeft);
            imgTickLocationRight = (ImageView) view.findViewById(R.id.imgTickLocationRight);
            imgTickImageRight = (ImageView) view.findViewById(R.id.imgTickImageRight);
            imgTickTextRight = (ImageView) view.findViewById(R.id.imgTickTextRight);

            tvTextTimeRight = (TextView) view.findViewById(R.id.tvTextTimeRight);
            tvImageTimeRight = (TextView) view.findViewById(R.id.tvImageTimeRight);
            tvLocationTimeRight = (TextView) view.findViewById(R.id.tvLocationTimeRight);

            tvTextTimeLeft = (TextView) view.findViewById(R.id.tvTextTimeLeft);
            tvImageTimeLeft = (TextView) view.findViewById(R.id.tvImageTimeLeft);
            tvLocationTimeLeft = (TextView) view.findViewById(R.id.tvLocationTimeLeft);

            llChatTheme = (LinearLayout) view.findViewById(R.id.llChatTheme);
            txtChatTheme = (TextView) view.findViewById(R.id.txtChatTheme);
            txtChatThemeTime = (TextView) view.findViewById(R.id.txtChatThemeTime);
        }
    }


    /**
     * Builds and shows the full-screen viewer over the given URLs starting at position; both
     * callers pass 0 and a one-element array. A new overlay view is created for each call and
     * passed to the builder.
     */
    private void showPicker(int position, String[] postsImage) {
        ImageOverlayView view = new ImageOverlayView(mContext, false);

        // The viewer is stored in the static field so it outlives this call; dismissing it clears
        // the field.
        imageViewer = new ImageViewer.Builder<>(mContext, postsImage)
                .setStartPosition(position)
                .setImageMargin(mContext, R.dimen.image_margin)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDisissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(view)
                .show();

    }

    /**
     * Returns a listener that does nothing when the page changes; both callers show one image, so
     * there is no paging to handle.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
            }
        };
    }

    /**
     * Clears the static field when the viewer closes, so imageViewer no longer refers to a
     * dismissed viewer.
     */
    private ImageViewer.OnDismissListener getDisissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageViewer = null;
            }
        };
    }

    /**
     * Returns a hierarchy builder with default settings over the context's resources; the viewer
     * builds each image's drawee hierarchy from it.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams rounded = new RoundingParams().setRoundAsCircle(true);
        return GenericDraweeHierarchyBuilder.newInstance(mContext.getResources());
    }


    /**
     * Removes every row whose getUserIid equals, ignoring case, the getUserIid of any bean in the
     * delete selection, so all rows sharing an id go even if only one was selected. Example: rows
     * A, B, C with B selected: at i=1 B is removed, C moves to index 1, i drops to 0 and the loop
     * raises it back to 1 to test C. The selection lists and flags are left unchanged.
     */
    public void deleteItemFromList() {
        for (int i = 0; i < chatBeanList.size(); i++) {
            for (int j = 0; j < selectedDeleteMessgaeList.size(); j++) {
                if (chatBeanList.get(i).getUserIid().equalsIgnoreCase(selectedDeleteMessgaeList.get(j).getUserIid())) {
                    chatBeanList.remove(i);
                    // The item removal is followed by notifyDataSetChanged, so the whole list is
                    // rebound after each match, and bind-time positions captured by listeners are
                    // refreshed.
                    notifyItemRemoved(i);
                    notifyDataSetChanged();
                    System.out.println("equals..:" + String.valueOf(selectedDeleteMessgaeList.get(j)));
                    // Re-check the item that moved into this index
                    i--;
                    break;
                }
            }
        }
    }
}
