/*
 * Login-state callback taking a Boolean and returning a Boolean result.
 */
package com.selvator.lock.listener;

public interface OnUserLoginListener {
    Boolean changed(Boolean isLogin);
}
