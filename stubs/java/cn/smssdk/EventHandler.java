/*
 * Stand-in for SMSSDK's EventHandler: told the outcome of a verification.
 */
package cn.smssdk;

public abstract class EventHandler {
    /** data is a HashMap with "country" and "phone" on RESULT_COMPLETE, a Throwable otherwise. */
    public abstract void afterEvent(int event, int result, Object data);
}
