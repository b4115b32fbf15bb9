/*
 * Robolectric tests for two pop-ups shown over the shelf activity. The first checks BuyDialog's
 * product texts, cover image and hidden button, then checks that each listener runs and that the
 * dialog closes only after main-looper time passes. The second checks that BottomPopView dims the
 * activity window while shown, routes its two buttons to the matching handlers, and on cancel
 * restores the window and removes its own.
 */
package com.pelvaza.cjycer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void buyDialogShowsTheOfferAndCallsItsListeners() throws Exception {
		MainActivity activity = (MainActivity) Start.launch().get();
		// The first shelf book supplies the offer the dialog displays.
		BookModel book = activity.bookList.get(0);
		final List<String> clicks = new ArrayList<String>();
		BuyDialog dialog = new BuyDialog(activity, book).setBuyZFBClickListener(new BuyDialog.OnBuyClickListener() {
			public void onClick(BuyDialog d) {
				clicks.add("zfb");
			}
		});
		dialog.show();
		assertEquals("七年级上册离线纯净版", text(dialog.findViewById(R.id.buydialog_pname)));
		assertEquals("¥ 5.0", text(dialog.findViewById(R.id.buydialog_pprice)));
		assertTrue(text(dialog.findViewById(R.id.buydialog_pmark)).contains("《初中英语七年级上册》"));
		// The cover is checked by the drawable resource it was created from, through its
		// Robolectric shadow.
		assertEquals(R.drawable.cover_7a,
				shadowOf(((ImageView) dialog.findViewById(R.id.buydialog_image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, dialog.findViewById(R.id.buydialog_buy_wx).getVisibility());

		dialog.findViewById(R.id.buydialog_buy_zfb).performClick();
		assertEquals("[zfb]", clicks.toString());
		// The dialog is still open right after the click and closed once a second of main-looper
		// time has run, so closing happens in delayed posted work, not in the click itself.
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());

		dialog = new BuyDialog(activity, book).setCancelClickListener(new BuyDialog.OnBuyClickListener() {
			public void onClick(BuyDialog d) {
				clicks.add("cancel");
			}
		});
		dialog.show();
		dialog.findViewById(R.id.buydialog_cancel).performClick();
		// The cancel path behaves the same way: its listener runs, and the dialog closes after
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[zfb, cancel]", clicks.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bottomPopViewDimsTheWindowUntilCancelled() throws Exception {
		MainActivity activity = (MainActivity) Start.launch().get();
		final List<String> clicks = new ArrayList<String>();
		// An anonymous subclass anchored on the shelf grid records which button handler runs.
		BottomPopView pop = new BottomPopView(activity, activity.findViewById(R.id.gridview)) {
			public void onTopButtonClick() {
				clicks.add("top");
			}

			public void onBottomButtonClick() {
				clicks.add("bottom");
			}
		};
		pop.setTopText("拍照");
		pop.show();
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// While the pop-up shows, the activity window's alpha is 0.5 and its dim-behind flag is
		// set.
		assertEquals(0.5f, params.alpha, 0.001f);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

		View popup = popupView();
		assertEquals("拍照", text(popup.findViewById(R.id.tv_second)));
		// As the asserts expect, tv_second carries the top text and calls onTopButtonClick, while
		// tv_first calls onBottomButtonClick.
		popup.findViewById(R.id.tv_second).performClick();
		popup.findViewById(R.id.tv_first).performClick();
		assertEquals("[top, bottom]", clicks.toString());

		popup.findViewById(R.id.tv_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel restores alpha to 1.0 and removes the pop-up window, so popupView finds nothing.
		assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
		assertEquals(null, popupView());
	}

	/**
	 * Searches every window root known to WindowManagerGlobal for one holding tv_cancel, the
	 * pop-up's layout. Returns null when no window has it.
	 */
	private static View popupView() {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.findViewById(R.id.tv_cancel) != null) {
				return root;
			}
		}
		return null;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
