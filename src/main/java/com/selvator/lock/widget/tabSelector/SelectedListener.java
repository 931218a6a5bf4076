/*
 * Receives the chain of picked items, one entry per opened level from the top, when a selection
 * ends.
 */
package com.selvator.lock.widget.tabSelector;

import com.raldato.core.parse.DataCollection;

import java.util.ArrayList;

public interface SelectedListener {
    public void onSelected(ArrayList<DataCollection> result);
}
