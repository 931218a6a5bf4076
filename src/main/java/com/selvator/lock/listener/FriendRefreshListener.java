/*
 * Single no-argument callback that implementers run to refresh, passing no data.
 */
package com.selvator.lock.listener;

public interface FriendRefreshListener {
	
	void refreshListener();
}
