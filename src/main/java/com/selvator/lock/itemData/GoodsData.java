/*
 * Holds a goods name and URL as process-wide static strings, initially empty.
 */
package com.selvator.lock.itemData;

public class GoodsData {
    public static String name = "";
    public static String url = "";
}
