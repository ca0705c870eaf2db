/*
 * Bundles an int mType with a ClientUserEntry, on top of whatever ErrorCode declares.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class ClientLogInEntry extends ErrorCode implements Serializable {
    private int mType;
    private ClientUserEntry userInfo;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * Reads and writes the userInfo field, even though the accessor names say mClientUserEntry.
     */
    public ClientUserEntry getmClientUserEntry() {
        return userInfo;
    }

    public void setmClientUserEntry(ClientUserEntry mClientUserEntry) {
        this.userInfo = mClientUserEntry;
    }

    /**
     * Prints userInfo through its own toString. For example, mType 1 with no user gives
     * ClientLogInEntry{mType=1, userInfo=null}.
     */
    @Override
    public String toString() {
        return "ClientLogInEntry{" +
                "mType=" + mType +
                ", userInfo=" + userInfo +
                '}';
    }
}
