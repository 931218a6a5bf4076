package com.selvator.lock.listener;

import com.selvator.lock.receiver.WorkInfoNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息监听类
 *
 */
public class MessageListeners {
    /**
     * Created on the first add and null until then, so every method checks for null first.
     */
    private static List<OnMessageListener> m_listeners;

    /**
     * 添加一个监听客户端
     *
     * @param l 添加关联的监听
     */
    public static void addListener(OnMessageListener l) {
        if (m_listeners == null)
            m_listeners = new ArrayList<OnMessageListener>();
        // Duplicates judged by equals() are skipped, so each listener is called once per message.
        if (!hasListener(l))
            m_listeners.add(l);
    }

    public static boolean hasListener(OnMessageListener l) {
        if (m_listeners == null || m_listeners.size() == 0)
            return false;
        for (OnMessageListener item : m_listeners) {
            if (item.equals(l))
                return true;
        }

        return false;
    }

    public static void clearListener() {
        if (m_listeners != null)
            m_listeners.clear();
    }

    /**
     * Calls listeners in add order, and their boolean results are ignored. A listener's exception
     * is dropped and delivery goes on to the rest. The loop runs over a copy, so adding or removing
     * a listener inside receive() takes effect from the next message.
     */
    public static void onReceive(WorkInfoNotification info) {
        try {
            if (m_listeners != null) {
                for (OnMessageListener item : new ArrayList<OnMessageListener>(m_listeners)) {
                    try {
                        item.receive(info);
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 注销一个监听客户端
     *
     * @param l 注销关联的监听
     */
    public static void removeListener(OnMessageListener l) {
        // remove() drops the first equals() match; since add keeps at most one copy, that
        // unregisters it.
        if (m_listeners == null || m_listeners.size() == 0)
            return;


        m_listeners.remove(l);


    }
}
