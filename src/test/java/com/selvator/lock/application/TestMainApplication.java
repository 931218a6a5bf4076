package com.selvator.lock.application;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco.initialize needs SoLoader in test mode there.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
