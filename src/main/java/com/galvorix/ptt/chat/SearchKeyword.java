/*
 * Mutable two-field holder whose fields callers set directly.
 */
package com.galvorix.ptt.chat;

/**
 * One SearchKeyword row: a saved search word and the time of that search.
 */
public final class SearchKeyword {
    public String searchWord;
    public long insertTime;
}
