/*
 * Keeps a PullToRefreshListView's layout steady while its header animates. onAnimationStart
 * records the list's refresh state and current layout height, grows the list by the header
 * container's height and hides the scrollbar. onAnimationEnd uses that recorded state, not the
 * current one, to set the header padding, then restores the saved height and the scrollbar.
 * Finally it either launches a pending refresh or returns to PULL_TO_REFRESH.
 */
package com.galvorix.ptt.widget;

import android.view.animation.Animation;

final class HeaderAnimationListener implements Animation.AnimationListener {
   private int savedHeight;
   private RefreshState state;

   final PullToRefreshListView listView;

   HeaderAnimationListener(PullToRefreshListView view) {
      this.listView = view;
   }

   public final void onAnimationEnd(Animation animation) {
      PullToRefreshListView view = this.listView;
      int padding;
      if(this.state == RefreshState.REFRESHING) {
         padding = 0;
      } else {
         // A negative padding equal to the header height pushes the header above the top edge:
         // with a 60 px header the padding is -60, so none of it shows.
         padding = -this.listView.header.getHeight();
      }

      view.setHeaderPadding(padding);
      android.view.ViewGroup.LayoutParams params = this.listView.getLayoutParams();
      params.height = this.savedHeight;
      this.listView.setLayoutParams(params);
      if(this.listView.scrollbarEnabled) {
         this.listView.setVerticalScrollBarEnabled(true);
      }

      // The pending flag is cleared before posting, so one request leads to a single
      // RefreshRunnable, which runs 100 ms later.
      if(this.listView.refreshPending) {
         PullToRefreshListView.clearRefreshPending(this.listView);
         this.listView.postDelayed(new RefreshRunnable(this), 100L);
      } else {
         if(this.state != RefreshState.REFRESHING) {
            PullToRefreshListView.setState(this.listView, RefreshState.PULL_TO_REFRESH);
         }

      }
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   public final void onAnimationStart(Animation animation) {
      this.state = this.listView.state;
      android.view.ViewGroup.LayoutParams params = this.listView.getLayoutParams();
      this.savedHeight = params.height;
      // Enlarge the list by the header height while the header animates
      params.height = this.listView.getHeight() + this.listView.headerContainer.getHeight();
      this.listView.setLayoutParams(params);
      if(this.listView.scrollbarEnabled) {
         this.listView.setVerticalScrollBarEnabled(false);
      }

   }
}
