/*
 * Callback that hands an implementer a work type's name and ID.
 */
package com.selvator.lock.listener;

public interface CallListener
{
    void submit(String workTypeName, String workTypeID);
}
