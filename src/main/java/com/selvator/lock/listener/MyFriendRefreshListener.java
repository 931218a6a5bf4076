/*
 * No-argument callback an implementer runs to refresh, with no data passed.
 */
package com.selvator.lock.listener;

public interface MyFriendRefreshListener {
	
	void myFriendRefreshListener();
}
