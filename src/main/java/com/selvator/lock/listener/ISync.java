/*
 * One-method contract for a no-argument, no-result sync action.
 */
package com.selvator.lock.listener;

public interface ISync
{
	void sync();
}
