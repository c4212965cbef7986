/*
 * Caches the name, action icon and status icon views of one GroupListAdapter row under its
 * view_holder tag.
 */
package com.galvorix.ptt.chat2;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
    final GroupListAdapter adapter;
    TextView nameView;
    ImageView iconView;
    ImageView statusIcon;

    GroupViewHolder(GroupListAdapter adapter) {
        this.adapter = adapter;
    }
}
