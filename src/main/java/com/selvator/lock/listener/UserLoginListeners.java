package com.selvator.lock.listener;

import java.util.ArrayList;
import java.util.List;

public class UserLoginListeners {
    /**
     * Created on the first add and null until then, so every method checks for null first.
     */
    private static List<OnUserLoginListener> m_isteners;

    /**
     * 添加一个监听客户端
     *
     * @param l 添加关联的监听
     */
    public static void addListener(OnUserLoginListener l) {
        if (m_isteners == null)
            m_isteners = new ArrayList<OnUserLoginListener>();
        // Duplicates judged by equals() are skipped, so each listener is called once per change.
        if (!hasListener(l))
            m_isteners.add(l);
    }

    public static void clearListener() {
        if (m_isteners != null)
            m_isteners.clear();
    }

    /**
     * A null return from changed() fails the unboxing. Any exception ends the loop for the
     * listeners after it.
     */
    public static void onChange(Boolean isLogin) {
        try {
            if (m_isteners != null) {
                for (OnUserLoginListener item : m_isteners) {
                    item.changed(isLogin).booleanValue();
                }
            }

        } catch (Exception e) {

        }
    }

    public static boolean hasListener(OnUserLoginListener l) {
        if (m_isteners == null || m_isteners.size() == 0)
            return false;
        for (OnUserLoginListener item : m_isteners) {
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
        // remove() drops the first equals() match, which is the only copy add allows.
        if (m_isteners == null || m_isteners.size() == 0)
            return;


        m_isteners.remove(l);


    }
}
