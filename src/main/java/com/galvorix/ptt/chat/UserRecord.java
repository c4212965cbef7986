package com.galvorix.ptt.chat;

/**
 * Plain mutable record with public fields; nothing here fills or checks them.
 */
public final class UserRecord {
    public String userId;

    public String account;

    public String name;

    public String avatar;

    public String remark;

    public boolean deleted;

    public long createTime;

    public long updateTime;
}
