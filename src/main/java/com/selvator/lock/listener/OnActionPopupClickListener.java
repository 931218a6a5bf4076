/*
 * Click callback given the clicked View and any number of string items.
 */
package com.selvator.lock.listener;

import android.view.View;

public interface OnActionPopupClickListener
{
    void onClick(View view, String... item);
}
