/*
 * Request-and-reply pair through which ESSelector asks for the rows of the next level and receives
 * them through send.
 */
package com.selvator.lock.widget.tabSelector;

import com.raldato.core.parse.DataTable;

public interface DataProvider {
    public void provideData(int lastSelectedIndex, String lastSelectedId, DataTable lastResult, DataReceiver receiver);

    public interface DataReceiver {
        public void send(DataTable data);
    }
}
