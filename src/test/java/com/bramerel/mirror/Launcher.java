/*
 * Renders the main menu without a device: main runs this class through JUnitCore so that
 * Robolectric's runner builds the Android environment, and it exits with status 0 only if start
 * passed.
 */
package com.bramerel.mirror;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start: runs the real MainActivity in Robolectric, gives its window focus and saves what the
 * screen shows as target/main_menu.png. Its name is outside surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Launcher.class);
		if (!result.wasSuccessful())
			System.err.println(result.getFailures());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Focus comes before drawing because the main menu makes its views visible and sizes them
		// only once the window has focus.
		controller.windowFocusChanged(true);
		View screen = controller.get().getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, so the saved image covers the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory is missing, which fails start and so
		// makes the exit status 1.
		File png = new File("target", "main_menu.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main menu saved: " + png);
	}
}
