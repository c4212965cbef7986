/*
 * Mutable holder with public fields and no logic; callers fill and read it directly.
 */
package com.galvorix.ptt.chat;

/**
 * One groupMessage row; fields are named after its columns.
 */
public final class ChatMessage {
    public int id;

    public String messageId;

    public String uid;

    public String nickname;

    public String voiceFilePath;

    public String voiceLength;

    public long time;

    /**
     * Flags start false, as Java defaults, until a caller sets them.
     */
    public boolean isReaded;

    public boolean isSended;

    public boolean isPlaying;

    public boolean isNewday;

    public String sessionId;

    public String ownerUid;
}
