/*
 * Binds the team member list into rows and turns a tap on a row's delete icon into a removal
 * request. setMembers copies the given list and redraws. getView fills each row from that copy and
 * picks a role icon by comparing the row's id with the team creator id, which is read once from
 * preferences at construction. The delete icon's tag carries the row's member id, which onClick
 * hands to a RemoveMemberListener on the one shared confirmation dialog; the removal result later
 * comes back as a message to handler.
 */
package com.galvorix.ptt.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvorix.ptt.R;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for team member rows. Each GroupUser holds the display name in nickname and the
 * member id in uid. The delete icon opens a confirmation dialog.
 */
public final class MemberListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Owning screen; RemoveMemberListener reaches its loading dialog through this field.
     */
    final MyTeamMemberActivity activity;
    private Activity context;
    /**
     * Snapshot taken in the constructor, so later changes to the stored creator id are not seen by
     * this adapter.
     */
    private String createUserId;
    /**
     * Receives the removal result message that RemoveMemberRequest posts.
     */
    Handler handler;
    private LayoutInflater inflater;
    /**
     * One dialog is reused for every delete tap, and each tap replaces its title and listeners.
     */
    MessageDialog confirmDialog;
    private ArrayList members;
    private boolean leaderMode = false;
    private String uid;

    public MemberListAdapter(MyTeamMemberActivity activity, Activity context, Handler handler) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.members = new ArrayList();
        AccountManager.getInstance();
        this.uid = PrefsUtils.getString("uid");
        AccountManager.getInstance();
        this.createUserId = PrefsUtils.getString("createUserId");
        this.confirmDialog = new MessageDialog(this.context);
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list
     * don't reach the adapter until this is called again; null yields an empty list.
     */
    public final void setMembers(List<GroupUser> members) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
        notifyDataSetChanged();
    }

    /**
     * Affects only later getView calls and doesn't redraw; the layout is chosen at inflation, so a
     * recycled row keeps the layout it was created with.
     */
    public final void setLeaderMode(boolean leaderMode) {
        this.leaderMode = leaderMode;
    }

    @Override
    public final int getCount() {
        return this.members.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.members.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Position doubles as id, so ids follow list order rather than members across setMembers
        // calls.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Only new rows are inflated and have their child views looked up; recycled rows take
        // their holder from the tag set here.
        if (convertView == null) {
            if (this.leaderMode) {
                view = this.inflater.inflate(R.layout.team_leader_item, parent, false);
            } else {
                view = this.inflater.inflate(R.layout.team_member_item, parent, false);
            }
            holder = new ViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.tv_team_name);
            holder.deleteView = (ImageView) view.findViewById(R.id.iv_team_delete);
            holder.roleView = (ImageView) view.findViewById(R.id.iv_team_member);
            view.setTag(R.id.view_holder, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag(R.id.view_holder);
        }
        GroupUser member = (GroupUser) this.members.get(position);
        String name = member.nickname;
        String tid = member.uid;
        // A null or empty nickname clears the text, so a recycled row doesn't keep the previous
        // member's name.
        if (name == null || name.length() <= 0) {
            holder.nameView.setText(null);
        } else {
            holder.nameView.setText(name);
        }
        // In leader mode the role icon is left untouched.
        if (!this.leaderMode) {
            boolean isLeader = false;
            // A missing creator id or row id means not leader. Example: creator id u7 and row uid
            // u7 give the peo_3 icon; row uid u8 or an empty uid gives peo_2.
            if (!(this.createUserId == null || this.createUserId.length() <= 0 || tid == null || tid.length() <= 0)) {
                if (tid.equals(this.createUserId)) {
                    isLeader = true;
                }
            }
            if (isLeader) {
                holder.roleView.setImageResource(R.drawable.ptt_team_member_icon_peo_3_bj);
            } else {
                holder.roleView.setImageResource(R.drawable.ptt_team_member_icon_peo_2_bj);
            }
        }
        // Listener and tag are set on every bind, because a recycled icon still carries the id of
        // the row it showed before.
        holder.deleteView.setOnClickListener(this);
        holder.deleteView.setTag(R.id.deleteId, tid);
        return view;
    }

    @Override
    public final void onClick(View view) {
        // Only the delete icon is handled; clicks from any other view reach default and do
        // nothing.
        switch (view.getId()) {
            case R.id.iv_team_delete:
                // The id tagged in getView, which may be null or empty; RemoveMemberListener then
                // skips the request.
                String memberId = (String) view.getTag(R.id.deleteId);
                this.context.getString(R.string.app_notic);
                this.confirmDialog.setTitle(this.context.getString(R.string.teammember_fire_someone));
                // Fresh listeners per tap bind this member's id and replace those set by any
                // earlier tap.
                this.confirmDialog.setConfirmListener(new RemoveMemberListener(this, memberId));
                this.confirmDialog.setCancelListener(new DialogDismissListener(this));
                this.confirmDialog.show();
                return;
            default:
                return;
        }
    }
}
