/*
 * Single no-argument callback that implementers run to load data.
 */
package com.selvator.lock.listener;

public interface OrderLoadData
{
    void loadData();
}
