/*
 * After the first global layout, stores a non-zero header height in the static headerHeight shared
 * by every list and, unless refreshing, hides the header with that negative padding. The listener
 * always removes itself, so a zero height is never retried.
 */
package com.galvorix.ptt.widget;

import android.view.ViewTreeObserver;

final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final PullToRefreshListView listView;

   HeaderLayoutListener(PullToRefreshListView view) {
      this.listView = view;
   }

   public final void onGlobalLayout() {
      int height = this.listView.header.getHeight();
      if(height > 0) {
         PullToRefreshListView.headerHeight = height;
         if(PullToRefreshListView.headerHeight > 0 && this.listView.state != RefreshState.REFRESHING) {
            this.listView.setHeaderPadding(-PullToRefreshListView.headerHeight);
            this.listView.requestLayout();
         }
      }

      this.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
   }
}
