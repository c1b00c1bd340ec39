/*
 * Shows one pinch-zoomable image per string in the list, loaded with Glide. instantiateItem
 * inflates a page, attaches it to the container and returns the page view itself as the key. As a
 * result, isViewFromObject compares by equality and destroyItem removes that same view. saveState
 * returns null and restoreState does nothing, so the adapter keeps no state of its own across
 * restores.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.view.TouchImageView;

import java.util.List;

public class SlidingImage_Adapter extends PagerAdapter {

  private List<String> IMAGES;
  private LayoutInflater inflater;
  private Context context;
  private String strPhoto;
  long t1 = 0;
  long t2 = 0;

  int count=0;

  public SlidingImage_Adapter(Context context, List<String> IMAGES) {
    this.context = context;
    this.IMAGES = IMAGES;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    // Read live from the list, so the page count follows changes to the list once
    // notifyDataSetChanged is called.
    return IMAGES.size();
  }

  @Override
  public Object instantiateItem(ViewGroup view, int position) {
    View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
    final TouchImageView imageView = (TouchImageView) imageLayout
            .findViewById(R.id.image);
    // Caps zoom at a factor of 4.
    imageView.setMaxZoom(4f);
    Glide.with(context).load(IMAGES.get(position)).into(imageView);

    view.addView(imageLayout, 0);

    return imageLayout;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }



}
