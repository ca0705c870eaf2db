/*
 * Stand-in for the Alibaba OpenIM SDK's YWChannel: the connection to the chat service. The
 * stand-in's service lives in this JVM (ChatStore), so it is always reachable.
 */
package com.alibaba.mobileim;

public class YWChannel {
    private static final YWChannel INSTANCE = new YWChannel();
    private final NetWorkState netWorkState = new NetWorkState();

    public static YWChannel getInstance() {
        return INSTANCE;
    }

    public NetWorkState getNetWorkState() {
        return netWorkState;
    }

    public static class NetWorkState {
        /** No network is needed to reach the in-process service. */
        public boolean isNetWorkNull() {
            return false;
        }
    }
}
