package com.selvator.lock.listener;

import com.selvator.lock.receiver.WorkInfoNotifaction;

public interface OnMessageListener {

    /**
     * The returned boolean is ignored by MessageListeners.onReceive.
     */
    boolean receive(WorkInfoNotifaction info);
}
