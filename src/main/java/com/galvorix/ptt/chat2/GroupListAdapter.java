/*
 * Lists stored groups and people from GroupInfoDao and acts as the PagedSource an AsyncPageLoader
 * fills. The loader calls appendPage on its worker thread to save each fetched page, then reload
 * on the UI side, which requeries the cursor and reports to the activity handler: 105 when rows
 * exist, 102 when none. startLoad sends 101, notifyLastPage 103 or 102, notifyFailed 104. Tapping
 * a row's icon hands its group or user id and 1-based position to ApplyJoinTask or InviteTask on
 * the TaskExecutor.
 */
package com.galvorix.ptt.chat2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.chat.GroupInfo;
import com.galvorix.ptt.db.GroupInfoDao;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.Vector;

/**
 * Cursor adapter over the stored group and person list. It is also the PagedSource that
 * AsyncPageLoader fills from the server.
 */
public final class GroupListAdapter extends CursorAdapter implements
		View.OnClickListener, PagedSource {

	private LayoutInflater inflater;
	private GroupInfoDao groupStore;
	/**
	 * Activity handler that receives the status codes 101 to 105.
	 */
	Handler handler;
	String uid;
	/**
	 * Read by AsyncPageLoader.requestNextPage, which starts no request while it is true;
	 * clearRows, clearAndReload and resetPending set it false.
	 */
	private boolean pending;
	/**
	 * Page number string set by reloadCursor, null until rows have been loaded; getNextPage
	 * returns it.
	 */
	private String nextPage;

	public GroupListAdapter(Activity activity, Handler handler) {
		super(activity, null);
		this.pending = false;
		this.handler = handler;
		this.inflater = LayoutInflater.from(activity);
		this.groupStore = new GroupInfoDao();

		// The handler already gets 102 or 105 here, before the loader makes any request.
		this.reloadCursor();
		AccountManager.getInstance();
		this.uid = PrefsUtils.getString("uid");
	}

	
	/**
	 * requery reuses the existing cursor; a new one is made only the first time. An empty list
	 * sends 102. Otherwise nextPage is count / 20 + 1, so 45 rows give "3" and 1 to 19 rows give
	 * "1".
	 */
	private void reloadCursor() {

		if (getCursor() != null) {
			getCursor().requery();
			
		} else {
			changeCursor(groupStore.getAll());
		}

		if (getCursor() == null || getCursor().getCount() <= 0) {
			this.handler.sendEmptyMessage(102);
		} else {
			// With a closed cursor nothing is sent and nextPage keeps its old value.
			if (!getCursor().isClosed()) {
				nextPage = String.valueOf(getCursor().getCount() / 20 + 1);
				AppLog.error("ptt",
						"nextPage:" + (nextPage == null ? "null" : nextPage));

				this.handler.sendEmptyMessage(105);

			}
		}

	}

	@Override
	public final void startLoad() {
		// Called by requestNextPage just before the request is queued; the list itself is
		// untouched.
		this.handler.sendEmptyMessage(101);
	}

	@Override
	public final boolean appendPage(PageResult pageData) {

		Vector groups = pageData.items;
		
		// Saves in order and stops at the first failed save, so with 3 items and a failure on the
		// second the third is never saved; true is returned either way.
		for (int i = 0; i < groups.size(); i++) {
			boolean isSave = groupStore.saveGroup((GroupInfo) groups.get(i));
			if (!isSave)
				break;
		}

		return true;
	}

	@Override
	public final void reload() {
		reloadCursor();
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		GroupViewHolder holder = (GroupViewHolder) view
				.getTag(R.id.view_holder);

		// 重置holder以免复用
		holder.iconView.setTag(R.id.groupId, null);
		holder.iconView.setTag(R.id.userId, null);
		holder.iconView.setOnClickListener(null);

		if (cursor == null) {
			return;
		}

		String userId = cursor.getString(cursor.getColumnIndex("uid"));
		String id = cursor.getString(cursor.getColumnIndex("groupId"));

		// Flags are stored as ints; only 1 counts as true.
		boolean isHistory = (cursor.getInt(cursor.getColumnIndex("isHistory")) == 1);
		boolean isAdded = (cursor.getInt(cursor.getColumnIndex("isAdded")) == 1);

		holder.iconView.setOnClickListener(this);

		// A row with a groupId is a group. Otherwise a nonempty uid is tagged as the id that
		// onClick reads as userId.
		if (id != null && id.length() > 0) {
			String name = cursor.getString(cursor.getColumnIndex("createUserName"));
			holder.nameView.setText(name);
			// Like person rows, group rows tag their 1-based position.
			int position = cursor.getPosition() + 1;

			holder.iconView.setTag(R.id.lineCount, Integer.valueOf(position));
			holder.iconView.setTag(R.id.groupId, id);
			holder.statusIcon.setImageResource(R.drawable.ptt_icon_car_bj);
			// History and added rows share blue2; every other row is orange, the same for person
			// rows below.
			if (isHistory) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.blue2));
			} else if (isAdded) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.blue2));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.orange));
			}
		} else if (userId != null && userId.length() > 0) {
			String name = cursor.getString(cursor.getColumnIndex("uname"));
			holder.nameView.setText(name);
			// Person rows tag their 1-based position, so the first row is 1. It comes back as arg2
			// of message 107.
			int position = cursor.getPosition() + 1;
			holder.iconView.setTag(R.id.lineCount, Integer.valueOf(position));
			holder.iconView.setTag(R.id.userId, userId);
			holder.statusIcon.setImageResource(R.drawable.ptt_icon_peo_bj);

			if (isHistory) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.blue2));
			} else if (isAdded) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.blue2));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.orange));
			}
		}

	}

	@Override
	public final boolean clearRows() {
		// Deletes every stored row and returns the DAO's result without requerying, so callers
		// reload afterwards, as clearAndReload and the loader's reply do.
		this.pending = false;
		return groupStore.deleteAll();
	}

	@Override
	public final void notifyLastPage() {
		// Sent after the final page: 102 when nothing is stored, 103 otherwise.
		if (getCursor().getCount() == 0) {
			this.handler.sendEmptyMessage(102);
		} else {
			this.handler.sendEmptyMessage(103);
		}
	}

	@Override
	public final void notifyFailed() {
		this.handler.sendEmptyMessage(104);
	}

	@Override
	public final void clearAndReload() {
		AppLog.error("ptt", "clear all....");
		// After a successful delete the following requery sees no rows, so reloadCursor sends 102.
		clearRows();
		reloadCursor();
		pending = false;
	}

	@Override
	public final void closeCursor() {
		// Called from AsyncPageLoader.stop.
		if (getCursor() != null)
			getCursor().close();
	}

	@Override
	public final Object getNextPage() {

			return this.nextPage;
	}

	@Override
	public final boolean isPending() {
		return this.pending;
	}

	@Override
	public final void resetPending() {
		this.pending = false;
	}

	@Override
	public final int getItemCount() {
		// The CursorAdapter row count, 0 when there is no cursor.
		return getCount();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.nearby_item,
				parent, false);
		GroupViewHolder holder = new GroupViewHolder(this);
		holder.nameView = (TextView) view.findViewById(R.id.groupName);
		holder.iconView = (ImageView) view.findViewById(R.id.remove_group);
		holder.statusIcon = (ImageView) view.findViewById(R.id.statuIcon);
		view.setTag(R.id.view_holder, holder);
		return view;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.remove_group:
            // A fresh Message goes to the task together with the 1-based row position from the
            // lineCount tag.
            Message message = new Message();

            // bindView tags lineCount only on rows with a group or user id.
            int position = (Integer) view.getTag(R.id.lineCount);
			String groupId = (String) view.getTag(R.id.groupId);
			String userId = (String) view.getTag(R.id.userId);

			// Sends only with a nonempty uid of our own.
			if (groupId != null && groupId.length() > 0) {
				if (uid != null && uid.length() > 0) {
					TaskExecutor.getInstance().execute(
							new ApplyJoinTask(this, groupId, message, position));
				}
			}
			if (userId != null && userId.length() > 0) {
				if (uid != null && uid.length() > 0) {
		            TaskExecutor.getInstance().execute(
		                    new InviteTask(this, userId, message, position));
				}
			}
	        break;
		
		}
	}
}
