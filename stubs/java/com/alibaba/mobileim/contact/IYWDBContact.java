/*
 * Stand-in for the Alibaba OpenIM SDK's IYWDBContact: a contact from the logged-in user's
 * contact list.
 */
package com.alibaba.mobileim.contact;

public interface IYWDBContact extends IYWContact {
}
