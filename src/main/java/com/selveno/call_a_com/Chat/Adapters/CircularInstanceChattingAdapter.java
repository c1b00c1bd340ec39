/*
 * Shows a list of chat messages, each drawn on the right-hand side of its row as text, as a
 * map-preview location or as a photo, picked by the message's post type. onBindViewHolder shows
 * one of three content blocks with its own time label and tick, and hides the other two, because a
 * recycled row keeps the visibility its previous message left behind. The tick comes from the sent
 * and delivered flags, with the sender id checked against the id stored in shared preferences.
 * Tapping a location opens a map app, and tapping a photo opens a full-screen viewer through
 * showPicker, whose instance stays in a static field until it is dismissed.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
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
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.bean.GroupChatBean;
import com.selveno.call_a_com.view.ImageOverlayView;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The adapter keeps a reference to the list it was given, not a copy, so whoever changes that list
 * must also notify the adapter.
 */
public class CircularInstanceChattingAdapter extends RecyclerView.Adapter<CircularInstanceChattingAdapter.MyViewHolder> {

    /**
     * These are static, so they are shared by every instance. imageViewer holds the most recently
     * opened viewer until it is dismissed.
     */
    public static ImageViewer imageViewer;
    /**
     * Set to false each time a text message is long-pressed; being static, that one value is
     * shared by every adapter instance.
     */
    public static boolean strRightLocation;
    public static String strLocationLatitude = "", strLocationLongitude = "", strLocationAddress = "";
    private String senderId = "";
    private List<GroupChatBean> chatBeanList;
    private Context mContext;


    /**
     * The context must be an Activity, because binding casts mContext to Activity for the tick
     * images, and any other context throws a ClassCastException there.
     */
    public CircularInstanceChattingAdapter(Context context, List<GroupChatBean> chatList) {

        chatBeanList = chatList;
        mContext = context;
    }

    @NonNull
    @Override
    public CircularInstanceChattingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // from the RecyclerView, which then attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_broadcast_detail_item, parent, false);
        return new CircularInstanceChattingAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CircularInstanceChattingAdapter.MyViewHolder holder, int position) {

        GroupChatBean chatBean = chatBeanList.get(position);
        // The right-hand block is made visible on every bind, so it is shown whatever state the
        // recycled row was left in.
        holder.relativelayoutRight.setVisibility(View.VISIBLE);

        // Post types are compared ignoring case. A type other than text, location or image changes
        // none of the three blocks, so the row keeps the visibility from its last bind.
        if (chatBean.getPostType().equalsIgnoreCase("text")) {

            holder.llImageRight.setVisibility(View.GONE);
            holder.llLocationRight.setVisibility(View.GONE);
            holder.llTextRight.setVisibility(View.VISIBLE);

            holder.tvImageTimeRight.setVisibility(View.GONE);
            holder.tvLocationTimeRight.setVisibility(View.GONE);
            holder.tvTextTimeRight.setVisibility(View.VISIBLE);

            // Prefixing with an empty string turns the created-at value into text, and a null
            // value prints as "null".
            holder.tvTextTimeRight.setText("" + chatBean.getCreatedAt());

            holder.imgTickImageRight.setVisibility(View.GONE);
            holder.imgTickLocationRight.setVisibility(View.GONE);
            holder.imgTickTextRight.setVisibility(View.VISIBLE);

            // The sent flag is checked first: "1" always means a single tick. Otherwise delivered
            // "0" shows a single tick only when the sender id equals the stored user id, and hides
            // it when they differ. Delivered "1" shows a double tick. For example, sent "0",
            // delivered "0" and a sender that is the current user gives a single tick. If neither
            // flag matches any case, the view keeps whatever image it held before.
            if (chatBean.getIsSended().equalsIgnoreCase("1")) {
                Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickTextRight);
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("0")){
                if(chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id",""))){ //To check send sms by me
                    Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickTextRight);
                    holder.imgTickTextRight.setVisibility(View.VISIBLE);
                }else{//To chck send sms by others
                    holder.imgTickTextRight.setVisibility(View.GONE);
                }
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("1")){ //Means msg has been seen
                Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickTextRight);
            }


            Log.e("CircularFragAdapter :", "MSG :" + chatBean.getMessage());
            holder.txtMsgContentRight.setText(chatBean.getMessage());


            //TextSelection
            holder.txtMsgContentRight.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning false leaves the long press unconsumed, so the TextView's own
                // long-press handling runs after the text has just been made selectable. The
                // listener is replaced on each bind and captures that bind's message.
                @Override
                public boolean onLongClick(View view) {

                    Log.e("ChatDetailAdpter", "TypeRight" + chatBean.getMessage());
                    holder.txtMsgContentRight.setTextIsSelectable(true);
                    strRightLocation = false;
                    return false;
                }
            });

        } else if (chatBean.getPostType().equalsIgnoreCase("location")) {

            holder.llImageRight.setVisibility(View.GONE);
            holder.llLocationRight.setVisibility(View.VISIBLE);
            holder.llTextRight.setVisibility(View.GONE);

            holder.tvImageTimeRight.setVisibility(View.GONE);
            holder.tvLocationTimeRight.setVisibility(View.VISIBLE);
            holder.tvTextTimeRight.setVisibility(View.GONE);

            holder.tvLocationTimeRight.setText("" + chatBean.getCreatedAt());

            holder.imgTickImageRight.setVisibility(View.GONE);
            holder.imgTickTextRight.setVisibility(View.GONE);
            holder.imgTickLocationRight.setVisibility(View.VISIBLE);
            if (chatBean.getIsSended().equalsIgnoreCase("1")) {
                Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickLocationRight);
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("0")){
                if(chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id",""))){ //To check send sms by me
                    Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickLocationRight);
                    holder.imgTickLocationRight.setVisibility(View.VISIBLE);
                }else{//To chck send sms by others
                    holder.imgTickLocationRight.setVisibility(View.GONE);
                }
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("1")){ //Means msg has been seen
                Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickLocationRight);
            }

            // String.valueOf turns a null reference into "null", so this test skips the map both
            // for missing coordinates and for coordinates stored as the text "null".
            if (!String.valueOf(chatBean.getLatitudee()).equalsIgnoreCase("null") && !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {

                int width = holder.imgLocation.getDrawable().getIntrinsicWidth();
                int height = holder.imgLocation.getDrawable().getIntrinsicHeight();

                String tempUrl = "http://maps.google.com/maps/api/staticmap?markers=color:red&center=" + chatBean.getLatitudee() + "," + chatBean.getLongitude() + "&zoom=15&size=" + width + "x" + height + "&sensor=true";
                // The preview asks the static map service for a red marker at the message's
                // coordinates, at zoom 10, with a 290x170 size doubled by scale 2.
                String imageUrl = "http://maps.google.com/maps/api/staticmap?markers=color:red|" + chatBean.getLatitudee() + "," + chatBean.getLongitude() + "&sensor=true&zoom=10&size=290x170&scale=2";


                // The map is centre-cropped and then given 15-pixel rounded corners with no
                // margin, and the placeholder shows until the download finishes or fails.
                Glide.with(mContext)
                        .load(imageUrl)
                        .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                        .placeholder(R.drawable.right_location_placeholder)
                        .into(holder.imgLocation);

                Log.e("CheckInScreenShot", "Url" + imageUrl);
                Log.e("CheckInScreenShot", "tempURL" + tempUrl);


            } else {
                // No map for this message: a recycled row drops the map of the one it showed.
                Glide.clear(holder.imgLocation);
                holder.imgLocation.setImageResource(R.drawable.right_location_placeholder);
            }
            // The click listener is set again on every bind, so it always reads the coordinates of
            // the message this row shows now.
            holder.llLocationRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (!String.valueOf(chatBean.getLatitudee()).equalsIgnoreCase("null") && !String.valueOf(chatBean.getLongitude()).equalsIgnoreCase("null")) {

                        // open the location in Google Maps
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + chatBean.getLatitudee() + "," + chatBean.getLongitude());
                        // A geo URI centred on 0,0 with a q query asks the map app to search for
                        // that place. For example, latitude 12.5 and longitude 77.6 become
                        // geo:0,0?q=12.5,77.6.
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Google Maps is asked first; without it any map app opens the place, and
                        // with no map app at all the tap does nothing.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(mContext.getPackageManager()) == null) mapIntent.setPackage(null);
                        if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) mContext.startActivity(mapIntent);
                    }
                }
            });

        } else if (chatBean.getPostType().equalsIgnoreCase("image")) {

            holder.llImageRight.setVisibility(View.VISIBLE);
            holder.llLocationRight.setVisibility(View.GONE);
            holder.llTextRight.setVisibility(View.GONE);

            holder.tvImageTimeRight.setVisibility(View.VISIBLE);
            holder.tvLocationTimeRight.setVisibility(View.GONE);
            holder.tvTextTimeRight.setVisibility(View.GONE);

            holder.tvImageTimeRight.setText("" + chatBean.getCreatedAt());

            holder.imgTickTextRight.setVisibility(View.GONE);
            holder.imgTickLocationRight.setVisibility(View.GONE);
            holder.imgTickImageRight.setVisibility(View.VISIBLE);
            // The same tick rules as for text and location messages apply, here to the image tick.
            if (chatBean.getIsSended().equalsIgnoreCase("1")) {//Means msg is send success
                Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickImageRight);
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("0")){
                if(chatBean.getSenderId().equalsIgnoreCase(SharedPreferenceUtil.getString("id",""))) { //To check send sms by me
                    Glide.with((Activity) mContext).load(R.drawable.icon_single_tick).into(holder.imgTickImageRight);
                    holder.imgTickImageRight.setVisibility(View.VISIBLE);
                }else{//To chck send sms by others
                    holder.imgTickImageRight.setVisibility(View.GONE);
                }
            }else if(chatBean.getIsDelivered().equalsIgnoreCase("1")){ //Means msg has been seen
                Glide.with((Activity) mContext).load(R.drawable.icon_double_tick).into(holder.imgTickImageRight);
            }


            // The progress bar is shown while the image loads and hidden once it is ready or has
            // failed. Both callbacks return false, so Glide still applies the placeholder or image
            // itself.
            holder.progressRight.setVisibility(View.VISIBLE);
            // The photo is fetched by the file name the message holds, appended to the chat upload
            // folder, and then gets the same centre-crop and 15-pixel corners as the map preview.
            Glide.with(mContext).load("http://chatapp.example/assets/uploads/chat/" + chatBean.getPhoto())
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 15, 0, RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.drawable.right_location_placeholder).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressRight.setVisibility(View.GONE);
                    e.printStackTrace();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressRight.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imgPhotoRight);

            Log.e("InstanceChattingAdapter", "ChatImage :" + "http://chatapp.example/assets/uploads/chat/" + chatBean.getPhoto());
            // A tap rebuilds the full photo address and hands it to the viewer as a one-element
            // array, starting at index 0.
            holder.imgPhotoRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Log.e("Image URL Home Adapter", "ImageRightImage" + chatBean.getPhoto());
                    Log.e("OriginalURL", "ChatDetailAdapterRightImage" + chatBean.getPhoto());

                    try {
                        // The URL constructor rejects an unknown protocol, and toURI rejects
                        // characters that are illegal in a URI. A file name such as "a b.jpg"
                        // passes the first step but fails at toURI, so only a stack trace is
                        // printed and no viewer opens.
                        URL orgnalImageURL = new URL("http://chatapp.example/assets/uploads/chat/" + chatBean.getPhoto());
                        showPicker(0, new String[]{orgnalImageURL.toURI().toString()});
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size, so rows appear or disappear only after
        // the list owner notifies the adapter.
        return chatBeanList.size();
    }

    /**
     * Each call builds a new overlay and viewer and stores it in the static imageViewer, replacing
     * any viewer stored before. startPos indexes into images, which the photo click always fills
     * with exactly one entry.
     */
    private void showPicker(int startPos, String[] images) {

        ImageOverlayView imageOverlayView = new ImageOverlayView(mContext, true);

        imageViewer = new ImageViewer.Builder(mContext, images)
                .setStartPosition(startPos)
                .setImageMargin(mContext, R.dimen.image_margin)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDisissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(imageOverlayView)
                .show();
    }


    /**
     * The returned callback is empty, so switching pages in the viewer triggers nothing in this
     * adapter.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
            }
        };
    }


    /**
     * The dismiss listener is the only place where the static viewer reference is cleared.
     */
    private ImageViewer.OnDismissListener getDisissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A closed viewer is let go, so the static field keeps no screen alive.
                imageViewer = null;
            }
        };
    }

    /**
     * The viewer receives a fresh default hierarchy builder made from mContext's resources.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);
        return GenericDraweeHierarchyBuilder.newInstance(mContext.getResources());
    }


    /**
     * Each view is looked up once per inflated row and then reused on every bind; the fields are
     * package-visible, so onBindViewHolder reads them directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressRight;
        LinearLayout llTextRight;
        FrameLayout llLocationRight;
        RelativeLayout llImageRight;
        SimpleDraweeView imgLocation;
        SimpleDraweeView imgPhotoRight;
        private TextView tvImageTimeRight, tvTextTimeRight, tvLocationTimeRight;
        ImageView imgTickTextRight, imgTickImageRight, imgTickLocationRight;
        TextView txtMsgContentRight,txtMsgContent, txtLeftUserName;
        RelativeLayout relativelayoutRight;

        /**
         * Lookups come from layout_broadcast_detail_item, and each field is filled with whatever
         * view carries the matching id in that layout.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            txtLeftUserName = itemView.findViewById(R.id.txtLeftUserName);
            progressRight = itemView.findViewById(R.id.progressRight);
            relativelayoutRight = itemView.findViewById(R.id.relativelayoutRight);
            txtMsgContentRight = itemView.findViewById(R.id.txtMsgContentRight);
            txtMsgContent = itemView.findViewById(R.id.txtMsgContent);
            imgLocation = itemView.findViewById(R.id.imgLocation);
            imgPhotoRight = itemView.findViewById(R.id.imgPhotoRight);
            llImageRight = itemView.findViewById(R.id.llImageRight);
            llLocationRight = itemView.findViewById(R.id.llLocationRight);
            llTextRight = itemView.findViewById(R.id.llTextRight);
            imgTickLocationRight = itemView.findViewById(R.id.imgTickLocationRight);
            imgTickImageRight = itemView.findViewById(R.id.imgTickImageRight);
            imgTickTextRight = itemView.findViewById(R.id.imgTickTextRight);
            tvTextTimeRight = itemView.findViewById(R.id.tvTextTimeRight);
            tvImageTimeRight = itemView.findViewById(R.id.tvImageTimeRight);
            tvLocationTimeRight = itemView.findViewById(R.id.tvLocationTimeRight);

        }
    }
}
