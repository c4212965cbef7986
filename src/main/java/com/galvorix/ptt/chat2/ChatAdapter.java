/*
 * Shows the stored group voice messages, starting with the newest 10 and growing by 10 rows per
 * loadEarlier call. newView inflates one of two layouts by whether the row's uid is ours, and
 * bindView fills the cached ChatViewHolder with sender name, creator flag, distance to the sender,
 * date header, duration and play state. Taps on a play button go to VoicePlayer, and taps on the
 * resend icon of an unsent own message start a ResendVoiceTask; both read the path and length that
 * bindView left in the view tags.
 */
package com.galvorix.ptt.chat2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LBSHelper;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.location.LocationCache;
import com.galvorix.ptt.util.DateUtils;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.Date;

/**
 * Cursor-backed list of voice chat messages. One instance is also the click listener for the play
 * and resend buttons of every row.
 */
public final class ChatAdapter extends CursorAdapter implements
		android.view.View.OnClickListener {

	/**
	 * The activity's handler; loadEarlier sends it message 5 once the oldest rows are shown.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	private GroupMessageDao messageStore;
	private String myUid;
	private String creatorUid;
	/**
	 * First row index passed to queryPage; reload sets it to count minus 10 and loadEarlier lowers
	 * it by 10 per call. It goes negative when 10 or fewer rows exist, e.g. 6 rows give -4.
	 */
	private int pageOffset = 0;
	Date sentDate = null;
	Date readDate = null;
	Date createDate = null;
	private Activity activity;

	/**
	 * Path of the last play tap, used with previousClickTime to debounce; it starts empty, and
	 * onClick rejects empty paths, so nothing matches before the first tap.
	 */
	private String lastClickPath = "";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
	 */
	public static long dayMillis = 1000 * 60 * 60 * 24;
	private long lastClickTime;
	/**
	 * Starts at construction time, then takes the time of every play tap that gets past the tag
	 * checks, whether accepted or ignored.
	 */
	private long previousClickTime;
	private GroupUserDao memberStore;

	/**
	 * One drawable is shared by every row, so its bounds are set before each setCompoundDrawables
	 * call, which draws with those bounds.
	 */
	private Drawable ownerIcon;
	private Drawable distanceIcon;

	public ChatAdapter(Activity activity, Handler handler) {
		super(activity, null);
		this.handler = handler;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		messageStore = new GroupMessageDao();
		AccountManager.getInstance();
		myUid = PrefsUtils.getString("uid");
		AccountManager.getInstance();
		// Messages from this uid, when it is not ours, get the flag icon in bindView.
		creatorUid = PrefsUtils.getString("createUserId");
		reload();

		memberStore = new GroupUserDao();

		previousClickTime = System.currentTimeMillis();
		ownerIcon = this.activity.getResources().getDrawable(R.drawable.ptt_flag);
		distanceIcon = this.activity.getResources().getDrawable(R.drawable.ptt_map_1_icon);
	}

	/**
	 * Compares the row's uid column with ours; newView and getItemViewType use it to pick the
	 * layout.
	 */
	private boolean isMine(Cursor cursor) {
		return myUid
				.equals(cursor.getString(cursor.getColumnIndex("uid")));
	}

	/**
	 * The first cursor serves only to count rows and is closed at the end; changeCursor closes
	 * whatever cursor the adapter held before. With 25 rows pageOffset becomes 15 and the call is
	 * queryPage(15, 25); with 10 or fewer the whole table is shown.
	 */
	public final void reload() {
		Cursor cursor = messageStore.queryAll();
		if (cursor != null) {
			int count = cursor.getCount();
			pageOffset = count - 10;
			if (count <= 10) {
				changeCursor(messageStore.queryAll());
			} else {
				changeCursor(messageStore.queryPage(pageOffset, count));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * From pageOffset 15 the next call uses 5; once the offset is 10 or less it loads from 0 and
	 * sends message 5, and every later call repeats that.
	 */
	public final void loadEarlier() {
		Cursor cursor = messageStore.queryAll();
		if (cursor != null) {
			if (pageOffset <= 10) {
				changeCursor(messageStore.queryPage(0, cursor.getCount()));

				handler.sendMessage(handler.obtainMessage(5));

			} else {
				pageOffset -= 10;
				changeCursor(messageStore.queryPage(pageOffset,
						cursor.getCount()));
			}
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		if (cursor == null) {
			return;
		}
		ChatMessage message = GroupMessageDao.parseMessage(cursor);
		ChatViewHolder holder = (ChatViewHolder) view
				.getTag(R.id.view_holder);

		// A latitude or longitude of 0.0 counts as unknown, both for our position and for the
		// sender's below.
		LocationCache locCache = LBSManager.getInstance().getLocationCache();
		double myLatitude = locCache.getLatitude();
		double myLongitude = locCache.getLongitude();

		// Views are recycled, so the old distance text is cleared first.
		holder.distanceView.setText(null);
		// A row from someone else whose length is "-1" and whose path equals uid followed by time
		// shows only the nickname, in the right-hand layout.
		if (message.voiceLength != null && message.voiceLength.equals("-1") && !isMine(cursor)
				&& message.voiceFilePath != null
				&& message.voiceFilePath.equals(message.uid + message.time)) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.contentView.setText(message.nickname);

		} else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);

			// Distance is shown only for other senders, and only when both our position and the
			// sender's stored position are nonzero.
			if (!myUid.equals(message.uid) && myLatitude != 0.0 && myLongitude != 0.0) {
				GroupUser sender = memberStore
						.findByUid(message.uid);

				if (sender == null || sender.longitude == 0.0 || sender.latitude == 0.0) {
					holder.distanceView.setVisibility(View.GONE);
				} else {
					holder.distanceView.setVisibility(View.VISIBLE);
					holder.distanceView
							.setText(LBSHelper.getDistanceLabel(myLongitude,
									myLatitude, sender.longitude,
									sender.latitude));
					distanceIcon.setBounds(0, 0,
							distanceIcon.getMinimumWidth(),
							distanceIcon.getMinimumHeight());
					holder.distanceView.setCompoundDrawables(
							distanceIcon, null, null, null);
					holder.distanceView.setCompoundDrawablePadding(10);
				}
			} else {
				holder.distanceView.setVisibility(View.GONE);
			}

			// The resend button appears only on our own unsent messages. Its tags carry the
			// duration and path that onClick reads.
			if (myUid.equals(message.uid) && message.isSended == false) {
				holder.resendButton.setVisibility(View.VISIBLE);
				holder.resendButton.setBackgroundResource(R.drawable.send_failed);
				holder.resendButton.setOnClickListener(this);
				holder.resendButton.setTag(R.id.voiceLength,
						message.voiceLength);
				holder.resendButton.setTag(R.id.voicePath, message.voiceFilePath);
			} else {
				holder.resendButton.setVisibility(View.GONE);
			}

			// 是否已经下载
			if (message.isReaded) {
				// A recycled view may still run a frame animation, so it is stopped before the
				// background is replaced.
				Drawable drawable = holder.voiceView.getBackground();
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable frameAnim = (AnimationDrawable) drawable;
					if (frameAnim.isRunning()) {
						frameAnim.stop();
						holder.voiceView.clearAnimation();
					}
				}

				// The playing row gets the side-specific animation and white duration text; other
				// read rows get a still icon and black text.
				if (message.isPlaying) {
					if (myUid.equals(message.uid)) {
						holder.voiceView
								.setBackgroundResource(R.drawable.ptt_talk_right_anim);
					} else {
						holder.voiceView
								.setBackgroundResource(R.drawable.ptt_talk_left_anim);
					}
					AnimationDrawable anim = (AnimationDrawable) holder.voiceView
							.getBackground();
					anim.start();
					holder.durationView.setTextColor(activity.getResources().getColor(R.color.white));
				} else {
					if (myUid.equals(message.uid)) {
						holder.voiceView
								.setBackgroundResource(R.drawable.ptt_sound_volume_right);
					} else {
						holder.voiceView
								.setBackgroundResource(R.drawable.ptt_sound_volume_left);
					}

					holder.durationView.setTextColor(activity.getResources().getColor(R.color.black));
				}

			} else {
				// Unread rows get the unplayed icon instead of any play state.
				holder.voiceView.setBackgroundResource(R.drawable.ptt_not_play);
			}

			boolean hasSender = (message != null && message.uid != null && message.uid
					.length() > 0);
			// Only other people's messages can carry the creator flag; our own never do, even when
			// our uid is the creator's.
			boolean fromCreator = false;
			if (hasSender) {
				fromCreator = !myUid.equals(message.uid)
						&& creatorUid.equals(message.uid);
			}
			if (fromCreator) {
				ownerIcon.setBounds(0, 0, ownerIcon.getMinimumWidth(),
						ownerIcon.getMinimumHeight());
				holder.titleView.setCompoundDrawables(ownerIcon, null,
						null, null);
				holder.titleView.setCompoundDrawablePadding(10);
				holder.titleView.setText(message.nickname);
			} else {
				holder.titleView.setCompoundDrawables(null, null, null,
						null);
				holder.titleView.setText(message.nickname);
			}

			// isNewday puts a date header above the message.
			if (message.isNewday) {
				holder.timeLabelView.setVisibility(View.VISIBLE);
				holder.timeLabelView.setText(DateUtils
						.formatDate(message.time));
			} else {
				holder.timeLabelView.setVisibility(View.GONE);
			}

			holder.timeView.setText(DateUtils.formatRelativeTime(message.time));

			holder.playButton.setOnClickListener(this);
			// The tag keeps the raw millisecond value. The next line rewrites the field in
			// seconds, so "15300" becomes "15". A null or non-numeric value becomes null and is
			// shown as under a minute.
			holder.playButton.setTag(R.id.voiceLength, message.voiceLength);
			try {
				message.voiceLength = String.valueOf(Long.valueOf(message.voiceLength) / 1000);
			} catch (NumberFormatException e) {
				message.voiceLength = null;
			}
			holder.playButton.setTag(R.id.voicePath, message.voiceFilePath);
			holder.playButton.setTag(R.id.isReaded,
					message.isReaded);

			if (message.voiceLength != null && message.voiceLength.length() > 0) {
				holder.durationView.setText(message.voiceLength + "''");
			} else {
				holder.durationView.setText("<60''");
			}
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// Moves the shared cursor as a side effect; CursorAdapter.getView moves it to the position
		// again before binding. With a view type count of 2, own and others' rows use separate
		// recycle pools, so a view is reused only for the layout newView inflated it with.
		getCursor().moveToPosition(position);
		return isMine(getCursor()) ? 1 : 0;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;

		// Other senders use dialogue_item, our own messages dialogue_item_my.
		if (!isMine(cursor)) {
			view = inflater.inflate(R.layout.dialogue_item, parent, false);
		} else {
			view = inflater.inflate(R.layout.dialogue_item_my, parent, false);
		}

		ChatViewHolder holder = new ChatViewHolder(this);
		holder.distanceView = (TextView) view.findViewById(R.id.distance);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.timeView = (TextView) view.findViewById(R.id.time);

		holder.playButton = (Button) view.findViewById(R.id.play);
		// bindView sets the same listener again on each bind.
		holder.playButton.setOnClickListener(this);
		holder.durationView = (TextView) view.findViewById(R.id.duration);
		holder.voiceView = (ImageView) view.findViewById(R.id.voice);
		holder.resendButton = (ImageView) view.findViewById(R.id.recall);

		holder.leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
		holder.rightLayout = (LinearLayout) view
				.findViewById(R.id.right_layout);
		holder.contentView = (TextView) view.findViewById(R.id.txt_content);

		holder.timeLabelView = (TextView) view.findViewById(R.id.timelabel);

		view.setTag(R.id.view_holder, holder);

		return view;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.play:
			lastClickTime = System.currentTimeMillis();

			String audioPath = (String) view.getTag(R.id.voicePath);
			String audioDuration = (String) view
					.getTag(R.id.voiceLength);
			// isReaded was stored as a Boolean by bindView and is unboxed here.
			boolean isDownload = (Boolean) view
					.getTag(R.id.isReaded);
			if (audioPath == null || audioDuration == null
					|| audioDuration.length() <= 0 || audioPath.length() <= 0) {
				break;

			}

			// 距上次点击不足1秒且点击的是同一文件时，忽略本次点击。
			if ((lastClickTime - previousClickTime) < 1000
					&& audioPath.equals(lastClickPath)) {
				lastClickPath = audioPath;
				previousClickTime = lastClickTime;
				break;

			}
			lastClickPath = audioPath;
			previousClickTime = lastClickTime;

			// The player is stopped before the new request; a read message is queued alone,
			// otherwise the player loads what queryUnreadFrom returns for this path.
			VoicePlayer.getInstance().setEnabled(true);
			VoicePlayer.getInstance().stop();

			if (isDownload) {
				VoicePlayer.getInstance().enqueue(audioPath, audioDuration);
			} else {
				VoicePlayer.getInstance().loadHistory(
						messageStore.queryUnreadFrom(audioPath));
			}
			AppLog.error("ptt", "click item:path" + audioPath);
			break;

		case R.id.recall:
			String path = (String) view.getTag(R.id.voicePath);
			String duration = (String) view
					.getTag(R.id.voiceLength);

			if (path == null || duration == null || duration.length() <= 0
					|| path.length() <= 0) {
				break;

			}

			// Runs off the UI thread. The duration is passed as the task's length.
			TaskExecutor.getInstance().execute(
					new ResendVoiceTask(this, path, duration));
			break;

		}

	}
}
