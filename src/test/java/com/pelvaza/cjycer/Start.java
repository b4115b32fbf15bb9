package com.pelvaza.cjycer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as the launcher does, prints the books on the shelf and saves a
 * picture of the screen to target/start.png. Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// getChildCount counts only the children laid out by setup(), so only books on screen are
		// printed.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			System.out.println("book: " + ((TextView) item.findViewById(R.id.name_tr)).getText()
					+ " " + ((TextView) item.findViewById(R.id.subname_tr)).getText());
		}
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor must already be laid out;
		// NATIVE graphics mode is what makes draw() paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target/
		// does not exist.
		File out = new File("target/start.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	/** Starts the activity that the launcher intent names, as Android would. */
	static ActivityController<? extends Activity> launch() throws Exception {
		// The class comes from the manifest's launcher entry, so the tests follow it if it
		// changes; no launcher entry gives null and a NullPointerException here.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
