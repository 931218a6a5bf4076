/*
 * Callback given an int isFinish value and a DataCollection of trade detail items.
 */
package com.selvator.lock.listener;

import com.raldato.core.parse.DataCollection;

public interface OrderRefreshListener {
    void orderRefreshListener(int isFinish, DataCollection tradeDetailDialogItems);
}
