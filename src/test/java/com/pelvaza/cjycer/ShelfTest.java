/*
 * Robolectric tests of the shelf screen, launched through the app's launcher intent. The grid must
 * list two books, and a purchase flag in shared preferences must mark the second book as owned
 * after a pause and resume. The back button must finish the activity, help must open the bundled
 * readme page, and the show button must open a dialog of recommended apps whose entries start a
 * view intent. Constants.bCanShowHide is a static field that outlives each activity, so the one
 * test that sets it relies on tearDown to put it back.
 */
package com.pelvaza.cjycer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@After
	public void tearDown() {
		// Resetting after each test keeps the show button hidden for later tests, as the first
		// shelf test expects.
		Constants.bCanShowHide = false;
	}

	@Test
	public void shelfListsBooksMarksOwnedOnesAndBackCloses() throws Exception {
		ActivityController<? extends Activity> controller = Start.launch();
		MainActivity activity = (MainActivity) controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("初中英语", item(grid, 0).get("name"));
		assertEquals("七年级上册", item(grid, 0).get("subname"));
		assertEquals("七年级下册", item(grid, 1).get("subname"));
		assertEquals(View.GONE, activity.findViewById(R.id.main_show).getVisibility());

		// The key is Constants.MYUNIQUEID plus the _cz7b suffix in the cz7b preference file;
		// commit writes synchronously, so the flag is stored before the resume below.
		activity.getSharedPreferences("cz7b", 0).edit()
				.putBoolean(Constants.MYUNIQUEID + "_cz7b", true).commit();
		// Cycling pause and resume lets the activity rebuild its list from the new flag before the
		// subtitles are checked again.
		controller.pause().resume();
		assertEquals("七年级上册", item(grid, 0).get("subname"));
		assertEquals("七年级下册(已购)", item(grid, 1).get("subname"));

		activity.findViewById(R.id.main_backbutton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.main_help).performClick();
		// Robolectric records started activities without running them, so the intent is taken from
		// the shadow and replayed into a new WebViewActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("file:///android_asset/readme.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		try (InputStream in = web.getAssets().open("readme.html")) {
			// The \A delimiter makes Scanner return the whole asset as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		}
	}

	@Test
	public void showButtonOpensRecommendedApps() throws Exception {
		// Set before launch so the activity sees the flag when it builds its screen.
		Constants.bCanShowHide = true;
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.main_show).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first download slot must be hidden while the fifth carries an app name.
		assertEquals(View.GONE, dialog.findViewById(R.id.showdialog_down1).getVisibility());
		TextView app = (TextView) dialog.findViewById(R.id.showdialog_down5);
		assertEquals("唐诗三百首", app.getText().toString());

		app.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("https://yapkwww.cdn.anzhi.com/"));
		// Idling the main looper for a second runs any delayed dismiss before the dialog is
		// checked closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.main_show).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.showdialog_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
		// Cancel must close the dialog without starting anything; the earlier view intent was
		// already taken off the queue.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Grid adapter items are maps keyed by name and subname, so tests read the shown text from
	 * them.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(GridView grid, int position) {
		return (Map<String, Object>) grid.getAdapter().getItem(position);
	}
}
