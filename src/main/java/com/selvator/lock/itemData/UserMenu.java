/*
 * Exposes a process-wide static DataTable for menu data and a static initMenu entry point.
 */
package com.selvator.lock.itemData;

import android.content.Context;
import android.widget.ListView;

import com.raldato.core.parse.DataTable;

public class UserMenu {
    public static DataTable menuTable;

    static public void initMenu( Context context , ListView listView) {

    }

}
