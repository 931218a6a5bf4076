/*
 * No-argument click callback whose implementers may throw IOException to the caller.
 */
package com.selvator.lock.listener;

import java.io.IOException;

public interface OnTopBarClickListener
{
    public void OnClick() throws IOException;
}
