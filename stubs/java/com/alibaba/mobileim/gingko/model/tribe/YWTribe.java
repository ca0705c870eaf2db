/*
 * Stand-in for the Alibaba OpenIM SDK's YWTribe: a group chat with its members' user ids.
 */
package com.alibaba.mobileim.gingko.model.tribe;

import java.util.ArrayList;
import java.util.List;

public class YWTribe {
    private final long tribeId;
    private final String tribeName;
    private final List<String> memberIds;

    public YWTribe(long tribeId, String tribeName, List<String> memberIds) {
        this.tribeId = tribeId;
        this.tribeName = tribeName;
        this.memberIds = new ArrayList<String>(memberIds);
    }

    public long getTribeId() {
        return tribeId;
    }

    public String getTribeName() {
        return tribeName;
    }

    /** Tribes of the stand-in have no picture of their own: the SDK's default is shown. */
    public String getTribeIcon() {
        return null;
    }

    public List<String> getMemberIds() {
        return new ArrayList<String>(memberIds);
    }
}
