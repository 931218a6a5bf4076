/*
 * Keeps one static, shared list of order-refresh listeners and passes each refresh to all of them
 * in registration order.
 */
package com.selvator.lock.listener;

import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;
import java.util.List;

public class OrderRefreshListenerHandler {

    private static List<OrderRefreshListener> orderRefreshListeners = new LinkedList<>();

    public static void add(OrderRefreshListener orderRefreshListener){
        // Removing first keeps each listener in the list at most once and moves a re-added one to
        // the end.
        orderRefreshListeners.remove(orderRefreshListener);

        orderRefreshListeners.add(orderRefreshListener);
    }

    public static void remove(OrderRefreshListener orderRefreshListener){
        orderRefreshListeners.remove(orderRefreshListener);
    }

    /**
     * Runs over the list itself; an exception from a listener propagates and skips the listeners
     * after it.
     */
    public static void iteration(int isFinish, DataCollection tradeDetailDialogItems){
        for (OrderRefreshListener orderRefreshListener : orderRefreshListeners){
            orderRefreshListener.orderRefreshListener(isFinish, tradeDetailDialogItems);
        }
    }

}
