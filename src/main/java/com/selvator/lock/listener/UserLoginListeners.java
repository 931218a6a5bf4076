/*
 * Static registry of login-state listeners: add and remove register them, and onChange passes the
 * login state to each in add order.
 */
package com.selvator.lock.listener;

import java.util.ArrayList;
import java.util.List;

public class UserLoginListeners {
    private static List<OnUserLoginListener> m_listeners;

    /**
     * 添加一个监听客户端
     *
     * @param l 添加关联的监听
     */
    public static void addListener(OnUserLoginListener l) {
        // Created lazily, so before the first add the list is null and onChange, hasListener and
        // removeListener do nothing.
        if (m_listeners == null)
            m_listeners = new ArrayList<OnUserLoginListener>();
        // Duplicates are found with equals, so an equal listener is not added twice.
        if (!hasListener(l))
            m_listeners.add(l);
    }

    public static void clearListener() {
        if (m_listeners != null)
            m_listeners.clear();
    }

    public static void onChange(Boolean isLogin) {
        try {
            if (m_listeners != null) {
                for (OnUserLoginListener item : m_listeners) {
                    // Results are unboxed but discarded; a null result or any listener exception
                    // ends the loop, skipping later listeners, and the outer catch swallows it.
                    item.changed(isLogin).booleanValue();
                }
            }

        } catch (Exception e) {

        }
    }

    public static boolean hasListener(OnUserLoginListener l) {
        if (m_listeners == null || m_listeners.size() == 0)
            return false;
        for (OnUserLoginListener item : m_listeners) {
            if (item.equals(l))
                return true;
        }

        return false;
    }


    /**
     * 注销一个监听客户端
     *
     * @param l 注销关联的监听
     */
    public static void removeListener(OnUserLoginListener l) {
        if (m_listeners == null || m_listeners.size() == 0)
            return;


        m_listeners.remove(l);


    }
}
