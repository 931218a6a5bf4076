/*
 * Item click callback given the clicked View and its position.
 */
package com.selvator.lock.listener;

import android.view.View;

public interface RecyclerViewItemClickListener
{
	void onItemClick(View view, int position);
	
}
