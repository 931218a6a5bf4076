/*
 * Callback handed each WorkInfoNotification, returning a boolean result to the caller.
 */
package com.selvator.lock.listener;

import com.selvator.lock.receiver.WorkInfoNotification;

public interface OnMessageListener {

    boolean receive(WorkInfoNotification info);
}
