package com.galvorix.ptt.chat;

/**
 * Pairs a key with an expiry time; nothing here enforces expiry.
 */
public final class CacheRecord {
    public String key;
    public long expireTime;
}
