/*
 * Launches the app from its launcher intent under Robolectric. SplashScreen is built and set up,
 * the test waits for the activity it starts, and then opens Main_TabHost with that intent. The
 * window's decor view is drawn into a bitmap and written as a PNG under target, and the file must
 * not be empty. Native graphics mode lets the drawing produce real pixels.
 */
package com.selvator.lock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do (the README's start command, not part of `mvn test`): the launcher
 * intent under Robolectric, against the stand-in server, until Main_TabHost shows; saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Activity main = open(Main_TabHost.class, next[0]).get();
		waitFor(() -> true);
		View root = main.getWindow().getDecorView();
		// createBitmap fails on a zero width or height, so the decor view must be laid out by this
		// point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main_TabHost is showing; screenshot saved to " + file);
		assertTrue(file.length() > 0);
	}
}
