/*
 * Callback with one method and no arguments, so method references such as this::onLeftClick can be
 * passed to UINavigationBar.
 */
package com.raldato.base.event;

/**
 * 点击回调
 */
public interface OnClickedListener {
	void onClicked();
}
