/*
 * Static facade over the listener registries: adding, removing and notifying login listeners goes
 * to UserLoginListeners, and adding and removing message listeners goes to MessageListeners. The
 * login methods catch and rethrow any exception unchanged, so callers must handle the declared
 * Exception; the message methods declare no exception.
 */
package com.selvator.lock.itemData;

import com.selvator.lock.listener.MessageListeners;
import com.selvator.lock.listener.OnMessageListener;
import com.selvator.lock.listener.OnUserLoginListener;
import com.selvator.lock.listener.UserLoginListeners;

public class UsersListener {

    public static void addUserLoginListener(OnUserLoginListener listener) throws Exception {
        try {
            UserLoginListeners.addListener(listener);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void removeUserLoginListener(OnUserLoginListener listener) throws Exception {
        try {
            UserLoginListeners.removeListener(listener);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void onLoginChange(boolean isLogin) throws Exception {
        try {
            UserLoginListeners.onChange(isLogin);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void addMessageListener(OnMessageListener listener) {
        MessageListeners.addListener(listener);
    }

    public static void removeMessageListener(OnMessageListener listener) {
        MessageListeners.removeListener(listener);
    }
}
