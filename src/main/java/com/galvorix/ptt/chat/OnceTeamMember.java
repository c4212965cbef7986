/*
 * Data holder whose public fields callers set and read directly; nothing here checks or copies
 * values.
 */
package com.galvorix.ptt.chat;

/**
 * One OnceTeamMember row (a team or person once met); fields are named after its columns.
 */
public final class OnceTeamMember {
    public String groupId;

    public String uid;

    public String createUserId;

    public String createUserName;

    public String uname;

    public boolean isHistory;

    public long dateCreated;

    public long dateUpdated;
}
