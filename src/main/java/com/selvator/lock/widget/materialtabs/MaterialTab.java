package com.selvator.lock.widget.materialtabs;

/**
 * A tab of a tab strip. Only its type is used, in the callbacks of MaterialTabListener.
 */
public class MaterialTab {
}
