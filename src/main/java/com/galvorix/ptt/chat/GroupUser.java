/*
 * Holds a user's id, nickname, position, type code and time.
 */
package com.galvorix.ptt.chat;

/**
 * Plain mutable record; every field is public and nothing here validates it.
 */
public final class GroupUser {
    public long time;

    public int type;

    public double latitude;

    public double longitude;

    public String uid;

    public String nickname;
}
