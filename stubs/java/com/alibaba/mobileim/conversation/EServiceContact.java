/*
 * Stand-in for the Alibaba OpenIM SDK's EServiceContact: a customer-service account. In the
 * stand-in it is an ordinary account of the chat service.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.YWAppContact;

public class EServiceContact extends YWAppContact {
    public EServiceContact(String mainAccount) {
        super(mainAccount, mainAccount, null);
    }
}
