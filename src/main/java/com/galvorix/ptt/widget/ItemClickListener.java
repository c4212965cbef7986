/*
 * On an item click, first lets PullToRefreshListView react through handleItemClick, then passes
 * the same arguments to the client's onItemClickListener when one is set.
 */
package com.galvorix.ptt.widget;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
   final PullToRefreshListView listView;

   ItemClickListener(PullToRefreshListView view) {
      this.listView = view;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      PullToRefreshListView.handleItemClick(this.listView);
      if(this.listView.onItemClickListener != null) {
         this.listView.onItemClickListener.onItemClick(parent, view, position, id);
      }

   }
}
