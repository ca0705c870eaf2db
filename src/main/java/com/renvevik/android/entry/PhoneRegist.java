/*
 * Carries one PhoneRegistUser under user on top of ErrorCode; user is null until it is set.
 */
package com.renvevik.android.entry;

public class PhoneRegist extends ErrorCode{
	
	private PhoneRegistUser user;

	public PhoneRegistUser getUser() {
		return user;
	}

	public void setUser(PhoneRegistUser user) {
		this.user = user;
	}
	
    
}
