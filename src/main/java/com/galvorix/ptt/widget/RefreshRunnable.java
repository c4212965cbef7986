/*
 * Posted by HeaderAnimationListener; it starts the list's refresh through that listener's listView
 * reference.
 */
package com.galvorix.ptt.widget;

final class RefreshRunnable implements Runnable {
   final HeaderAnimationListener owner;

   RefreshRunnable(HeaderAnimationListener listener) {
      this.owner = listener;
   }

   public final void run() {
      this.owner.listView.startRefresh();
   }
}
