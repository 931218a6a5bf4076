package com.selvator.lock.listener;

public interface CallListener
{
    /**
     * Receives a work type as its name and ID together.
     */
    void submmit(String workTypeName, String workTypeID);
}
