/*
 * Click callback that receives the clicked View and returns nothing.
 */
package com.selvator.lock.listener;

import android.view.View;

public interface OnActionTopRightClickListener
{
    void onClick(View view);
}
