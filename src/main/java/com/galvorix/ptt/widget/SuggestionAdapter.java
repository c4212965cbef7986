/*
 * List adapter for the suggestion popup: setItems copies a keyword list and refreshes, and getView
 * binds each keyword to a recycled row whose click fills the popup's input field.
 */
package com.galvorix.ptt.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvorix.ptt.R;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends BaseAdapter {
    final SuggestionPopup owner;
    private Context context;
    /**
     * setItems copies into this list, so later changes to the caller's list are not seen; elements
     * must be Strings, because getView casts them.
     */
    private List items;

    public SuggestionAdapter(SuggestionPopup suggestionPopup, Context context) {
        this.owner = suggestionPopup;
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * Null leaves the list empty; either way, notifyDataSetChanged makes the ListView redraw.
     */
    public final void setItems(List list) {
        this.items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SuggestionHolder holder;
        // A row is inflated only when no recycled view is offered, and its TextView is looked up
        // once and cached in the SuggestionHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.simple_suggestion_item,
                    null);
            holder = new SuggestionHolder(this);
            convertView.setTag(holder);
            holder.label = (TextView) convertView.findViewById(R.id.mail_item);
        } else {
            holder = (SuggestionHolder) convertView.getTag();
        }
        String keyword = (String) this.items.get(position);
        holder.label.setText(keyword);
        // A fresh listener is set on every bind, so a recycled row never keeps the keyword it
        // showed before.
        holder.label.setOnClickListener(new SuggestionClickListener(this, keyword));
        return convertView;
    }
}
