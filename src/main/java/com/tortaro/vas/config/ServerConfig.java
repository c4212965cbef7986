/*
 * Mutable static connection settings, read when XmppClient is built and again on every LoginThread
 * attempt.
 */
package com.tortaro.vas.config;

public final class ServerConfig {
    public static String host = "203.0.113.10";
    public static int port = 5222;
    public static String domain = "chatserver.example";
    public static String conferenceDomain = "conference.chatserver.example";
}
