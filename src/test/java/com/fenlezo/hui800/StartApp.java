/*
 * Sets up the device, launches the app through AppHost and prints the class and visible texts of
 * the screen it ends on. It then draws that screen's window into a bitmap and writes it as a PNG.
 * Config fixes the screen at 360×640 dp at xhdpi, and native graphics mode makes the drawing
 * produce real pixels.
 */
package com.fenlezo.hui800;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start (not one of the tests): launches the app the way Android does, with Robolectric
 * as the host, against the stand-in server. Prints the screen it rests on and writes its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// device() must run before launch() so the server, position and address source exist.
		AppHost.device();
		Activity screen = AppHost.launch();
		System.out.println("Resting on " + screen.getClass().getSimpleName() + ":");
		for (String text : AppHost.texts(screen)) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		// The decor view has its laid-out size once launch returns.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory.
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
