/*
 * Launches the app under Robolectric as a device would, from the guidance screen to the main
 * screen, and dumps what the user would see. start moves control forward by hand: Robolectric only
 * records started activities, so each next intent is built into a real activity, and the main
 * looper is idled so delayed and posted work runs. print then walks the view tree recursively.
 */
package com.fenmevio.qh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the app under Robolectric from its launcher activity,
 * then MainUI once GuidanceUI's two seconds are up; prints the texts of the visible views and
 * saves the screen as target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenmevio.qh");
		Activity guidance = Robolectric.buildActivity(GuidanceUI.class, launch).setup().get();
		System.out.println("== " + guidance.getClass().getSimpleName());
		print(guidance.getWindow().getDecorView(), "");
		// Idling two seconds of main-looper time runs the guidance screen's delayed start of the
		// next activity.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(guidance).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainUI.class, next).setup().get();
		// About a second of idling with short sleeps lets answers from background threads reach
		// the main thread before the screen is read.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName());
		print(root, "");
		// createBitmap needs a root laid out to a non-zero size; PNG is lossless, so the quality
		// value has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A hidden view, or one with no visible area, is skipped together with its whole subtree;
		// each level indents two more spaces.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
