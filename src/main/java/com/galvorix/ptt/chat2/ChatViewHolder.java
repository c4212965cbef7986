/*
 * Holds the row views that ChatAdapter.newView looks up once and bindView fills, kept under the
 * view_holder tag so recycled rows need no new lookups.
 */
package com.galvorix.ptt.chat2;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ChatViewHolder {
	final ChatAdapter adapter;
	TextView titleView;
	TextView timeView;
	TextView durationView;
	TextView contentView;
	ImageView resendButton;
	Button playButton;
	ImageView voiceView;
	TextView timeLabelView;
	TextView distanceView;
	LinearLayout leftLayout;
	LinearLayout rightLayout;

	ChatViewHolder(ChatAdapter adapter) {
		this.adapter = adapter;
	}
}
