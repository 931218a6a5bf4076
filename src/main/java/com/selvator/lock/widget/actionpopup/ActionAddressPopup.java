package com.selvator.lock.widget.actionpopup;

/**
 * Address popup. Only its type is used: OrderConfirmActivity keeps an unused field of it.
 */
public class ActionAddressPopup {
}
