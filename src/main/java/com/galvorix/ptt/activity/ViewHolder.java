/*
 * Caches one member row's child views so getView can rebind a recycled row without repeated
 * findViewById lookups.
 */
package com.galvorix.ptt.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    final MemberListAdapter adapter;
    ImageView deleteView;
    TextView nameView;
    ImageView roleView;

    ViewHolder(MemberListAdapter memberListAdapter) {
        this.adapter = memberListAdapter;
    }
}
