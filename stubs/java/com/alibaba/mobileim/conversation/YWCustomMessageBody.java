/*
 * Stand-in for the Alibaba OpenIM SDK's YWCustomMessageBody: an app-defined body (the app puts
 * JSON cards in it); the chatting page asks the app's IMChattingPageOperateion how to show it.
 */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {
}
