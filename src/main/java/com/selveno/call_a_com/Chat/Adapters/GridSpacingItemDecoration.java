/*
 * Gives each cell of a grid with spanCount columns equal spacing. The column is the position
 * modulo spanCount, and the left and right insets are split so every column gets the same total
 * inset while neighbouring gaps add up to spacing.
 */
package com.selveno.call_a_com.Chat.Adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private boolean includeEdge;

  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column

    // With edges, spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and 10/30;
    // without edges they get 0/20, 10/10 and 20/0.
    if (includeEdge) {
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;

      if (position < spanCount) { // top edge
        outRect.top = spacing;
      }
      outRect.bottom = spacing; // item bottom
    } else {
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing; // item top
      }
    }
  }
}
