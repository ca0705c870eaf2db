/*
 * Stand-in for the Alibaba OpenIM SDK's IYWTribeService: the tribes the logged-in user belongs to.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

public interface IYWTribeService {
    List<YWTribe> getAllTribes();

    /**
     * Makes a tribe of the logged-in user and memberIds (users that have logged in before); on
     * success the callback gets the YWTribe.
     */
    void createTribe(String name, List<String> memberIds, IWxCallback callback);
}
