/*
 * Mutable data holder for a group or person entry, mixing stored fields with list-state flags. It
 * has no methods.
 */
package com.galvorix.ptt.chat;

/**
 * One GroupInfo row (a team or a person of a search page); fields are named after its columns.
 */
public final class GroupInfo {
    public String groupId;

    public String createUserName;

    public String createUserId;

    public String status;

    public String uid;

    public String uname;

    public long dateCreated;

    public long dateUpdated;

    public double lat;

    public double lon;

    /**
     * A plain array reference that nothing here copies or checks for null.
     */
    public String[] members;

    public boolean isHistory;

    public boolean isAdded;

    public boolean isFinished;
}
