/*
 * Callback receiving a picked province's and city's IDs and names together.
 */
package com.selvator.lock.listener;

public interface OnActionAddressPopupListener
{
    void onClick(String provinceID, String provinceName, String cityID, String cityName);
}
