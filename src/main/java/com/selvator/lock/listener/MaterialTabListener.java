/*
 * Callbacks for a MaterialTab becoming selected, reselected or unselected, each receiving the tab
 * involved.
 */
package com.selvator.lock.listener;

import com.selvator.lock.widget.materialtabs.MaterialTab;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);
    void onTabReselected(MaterialTab tab);
    void onTabUnselected(MaterialTab tab);
}
