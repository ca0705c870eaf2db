/*
 * Stand-in for the Alibaba OpenIM SDK's IYWContactService: the logged-in user's contact list in
 * the in-process chat service.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {
    List<IYWDBContact> getContactsFromCache();

    /** Makes the two users contacts of each other; fails when userId has never logged in. */
    void addContact(String userId, IWxCallback callback);

    /** Name and avatar shown for userId: the profile callback's answer, else the bare id. */
    IYWContact getContactProfileInfo(String userId);

    void setContactProfileCallback(IYWContactProfileCallback callback);
}
