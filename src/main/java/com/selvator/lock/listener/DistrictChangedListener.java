/*
 * Callback told a district ID and its parent district's ID on change.
 */
package com.selvator.lock.listener;

public interface DistrictChangedListener
{
	 void districtChanged(String distId, String parentDistId);
}
