/*
 * Stand-in for stfalcon's FrescoImageViewer (com.stfalcon.frescoimageviewer.ImageViewer), which no
 * registry serves. show() opens a full-screen Dialog holding a ViewPager of Fresco
 * SimpleDraweeViews, one per item (its URI is the item's toString()), opened at the start
 * position, with the overlay view drawn on top. Page changes go to the OnImageChangeListener and
 * the dialog's dismissal to the OnDismissListener.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewer {

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Dialog dialog;

    private ImageViewer(final Builder<?> builder) {
        final Context context = builder.context;

        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setPageMargin(builder.imageMarginPx);
        pager.setAdapter(new ImagesAdapter(context, builder.items, builder.hierarchyBuilder));
        pager.setCurrentItem(builder.startPosition, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) {
                    builder.imageChangeListener.onImageChange(position);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Unlike the library's viewer, no swipe gesture dismisses this dialog; the back key closes
        // it, as with any cancelable Dialog.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss();
                }
            }
        });
    }

    /** One SimpleDraweeView per item, built from the caller's hierarchy builder. */
    private static class ImagesAdapter extends PagerAdapter {
        private final Context context;
        private final Object[] items;
        private final GenericDraweeHierarchyBuilder hierarchyBuilder;

        ImagesAdapter(Context context, Object[] items, GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.context = context;
            this.items = items;
            this.hierarchyBuilder = hierarchyBuilder;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GenericDraweeHierarchyBuilder b = hierarchyBuilder != null
                    ? hierarchyBuilder
                    : GenericDraweeHierarchyBuilder.newInstance(context.getResources());
            GenericDraweeHierarchy hierarchy = b.build();
            // A viewer shows the whole picture, so the actual image is fitted, not cropped.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Each page is a plain SimpleDraweeView, so it cannot be pinch-zoomed as it can in the
            // library's viewer.
            SimpleDraweeView drawee = new SimpleDraweeView(context, hierarchy);
            Object item = items[position];
            if (item != null) {
                drawee.setImageURI(Uri.parse(item.toString()));
            }
            container.addView(drawee, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return drawee;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * This stub keeps only the setters this app calls; the library's builder also has switches
     * such as allowZooming and allowSwipeToDismiss.
     */
    public static class Builder<T> {
        private final Context context;
        private final T[] items;
        private int startPosition;
        private int imageMarginPx;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener onDismissListener;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;
        private View overlayView;

        public Builder(Context context, T[] items) {
            this.context = context;
            this.items = items;
        }

        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        /** The gap between pages, read from a dimension resource. */
        public Builder<T> setImageMargin(Context context, int dimenRes) {
            this.imageMarginPx = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            this.imageChangeListener = listener;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            this.overlayView = view;
            return this;
        }

        /** Builds the viewer and shows it at once. */
        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
