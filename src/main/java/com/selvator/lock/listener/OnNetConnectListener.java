/*
 * Network-state callback taking one of the five int constants, 0 to 4, declared here.
 */
package com.selvator.lock.listener;

public interface OnNetConnectListener
{
	static int NET_NO_CONNECT = 0;
	static int NET_MOBILE_CONNECT = 1;
	static int NET_MOBILE_NO_CONNECT = 2;
	static int NET_WIFI_CONNECT = 3;
	static int NET_WIFI_NO_CONNECT = 4;

	void onNetConnectChange(int state);
}
