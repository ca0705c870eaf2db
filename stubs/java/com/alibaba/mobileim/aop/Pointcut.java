/*
 * Stand-in for the Alibaba OpenIM SDK's Pointcut: a place of the SDK that an app customizes with
 * an advice (IMNotification, IMChattingPageOperateion). An advice made for a pointcut binds itself
 * there (the last one made wins); one made with null is a free object.
 */
package com.alibaba.mobileim.aop;

public enum Pointcut {
    NOTIFICATION, CHATTING_PAGE_OPERATION;

    private Object advice;

    public synchronized void bind(Object advice) {
        this.advice = advice;
    }

    /** The bound advice, or null when the app bound none. */
    public synchronized Object getAdvice() {
        return advice;
    }
}
