/*
 * Callback reporting a change with a boolean flag and a current key string.
 */
package com.selvator.lock.listener;

public interface ISyncListener
{
     void onChanged(boolean allCount, String currentKey);
}
