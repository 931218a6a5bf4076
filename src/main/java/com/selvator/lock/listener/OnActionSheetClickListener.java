/*
 * Click callback that receives only the View that was clicked.
 */
package com.selvator.lock.listener;

import android.view.View;

public interface OnActionSheetClickListener
{
    void onClick(View view);
}
