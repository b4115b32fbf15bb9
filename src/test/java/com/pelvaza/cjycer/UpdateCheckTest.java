/*
 * Robolectric tests of the start-up update and notice check. Most tests write a four-line sys_cer
 * object (check-mode flags, version line, notice line, notice URL) under a temporary folder that
 * the object store client reads through the scs.root property. They then start MainActivity twice,
 * moving the clock on between starts, and check which prompt shows, what its buttons open, and
 * whether the fetched copy lands in the cache dir. The last two tests call the Sysconfig parsers
 * directly. Sysconfig keeps its values in static fields, so reset restores a baseline before every
 * test.
 */
package com.pelvaza.cjycer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvaza.cjycer.alertdlg.SweetAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The update and notice check that runs when the saved check time is over two days old. */
@RunWith(RobolectricTestRunner.class)
// instrumented, the app's System.currentTimeMillis() follows the Robolectric clock that start() moves
@Config(instrumentedPackages = "com.pelvaza.cjycer")
public class UpdateCheckTest {

	/**
	 * Eight flags, all off; a check-mode line with fewer fields is rejected by the parser.
	 */
	static final String OFF = "false,false,false,false,false,false,false,false";

	/**
	 * Each test gets a fresh, empty store root, deleted after it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept between start calls so the previous activity can be torn down before the next launch.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity a;

	@Before
	public void reset() throws Exception {
		// Baseline: no check mode, current and minimum version 5, notice type 0, no notice text
		// and no notice URL.
		Sysconfig.anaCheckModel(OFF);
		Sysconfig.anaVersion("5,5,,");
		Sysconfig.anaNotify("0,0,");
		Sysconfig.anaNotifyURL("");
		Constants.bCanShowHide = false;
		// Points the object store client at this test's folder, so it reads what store writes.
		System.setProperty("scs.root", tmp.getRoot().getPath());
	}

	@After
	public void clear() {
		// Without this, later tests would read from the folder of a test that has ended instead of
		// the default store.
		System.clearProperty("scs.root");
	}

	private void store(String... lines) throws Exception {
		// Lines are joined with \n and written as UTF-8, giving flags, version, notice and notice
		// URL in that order with no trailing newline.
		Files.write(object().toPath(), String.join("\n", lines).getBytes(UTF_8));
	}

	/** Where the store keeps update/sys_cer; its folders are made. */
	private File object() {
		File f = new File(tmp.getRoot(), "educationdata/update/sys_cer");
		f.getParentFile().mkdirs();
		return f;
	}

	/**
	 * Closes the running screen, moves the clock on, drops the last downloaded sys_cer (so downloaded() tells
	 * whether this start fetched it) and starts the shelf; returns the prompt shown, if any.
	 */
	private SweetAlertDialog start(int days) throws Exception {
		// Tearing down the last activity first keeps its dialog from being taken for this start's
		// prompt.
		if (ctl != null) ctl.pause().stop().destroy();
		// The app reads this clock, so two three-day moves pass the two-day gap while a one-day
		// move stays within it.
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
		downloaded().delete();
		// Threads that appear during setup and still have Java's default Thread- name are taken as
		// the download and joined for up to 10 s each, so the prompt it posts is queued before the
		// looper is idled.
		Set<Thread> old = new HashSet<>(Thread.getAllStackTraces().keySet());
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		a = ctl.get();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!old.contains(t) && t.getName().startsWith("Thread-")) t.join(10000); // the download
		}
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts as this start's prompt.
		return d != null && d.isShowing() ? (SweetAlertDialog) d : null;
	}

	/** A first start (it only stores the baseline), then one over two days later, which checks. */
	private SweetAlertDialog check() throws Exception {
		// The first start must show nothing; the second, six days on in total, runs the check.
		assertNull(start(3));
		return start(3);
	}

	private File downloaded() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "sys_cer");
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling runs the work the click posted, such as a dismiss or a new dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpens(String url) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(url, in.getDataString());
	}

	private Intent tapBook() {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// Clicks position 0 with id 0, the first book on the shelf.
		g.performItemClick(g.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void optionalUpdateAsksAndUpdateOpensTheAppUrl() throws Exception {
		store(OFF, "6,5,2.6 新增听写,http://example.com/cjycer6.apk", "0,0,", "");
		SweetAlertDialog d = check();
		assertEquals("新版本更新提示", text(d, R.id.alert_title));
		assertTrue(text(d, R.id.alert_content).endsWith("2.6 新增听写"));
		click(d, R.id.alert_confirm);
		assertOpens("http://example.com/cjycer6.apk");
		assertFalse(d.isShowing());
	}

	@Test
	public void dontRemindKeepsThatVersionFromAskingAgain() throws Exception {
		store(OFF, "6,5,2.6,http://example.com/cjycer6.apk", "0,0,", "");
		SweetAlertDialog d = check();
		// The first cancel does not close the prompt; it asks whether to remind about this
		// version, and its cancel now reads as the refusal.
		click(d, R.id.alert_cancel);
		assertTrue(d.isShowing());
		assertEquals("下次提醒该版本吗！", text(d, R.id.alert_content));
		assertEquals("不提醒", text(d, R.id.alert_cancel));
		click(d, R.id.alert_cancel);
		assertFalse(d.isShowing());
		// Three days later the object is fetched again but version 6 is not offered again.
		assertNull(start(3));
		assertTrue(downloaded().exists());
	}

	@Test
	public void mandatoryUpdateHasNoCancelAndABookTapAsksAgain() throws Exception {
		// Minimum 6 equals current 6, so the update is mandatory and cannot be cancelled.
		store(OFF, "6,6,2.6,http://example.com/cjycer6.apk", "0,0,", "");
		SweetAlertDialog d = check();
		assertEquals(View.GONE, d.findViewById(R.id.alert_cancel).getVisibility());
		d.onBackPressed();
		assertFalse(d.isShowing());
		// With the update still pending, a book tap starts nothing and shows the mandatory prompt
		// again.
		assertNull(tapBook());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals("新版本更新提示", text(again, R.id.alert_title));
		assertEquals(View.GONE, again.findViewById(R.id.alert_cancel).getVisibility());
		click(again, R.id.alert_confirm);
		assertOpens("http://example.com/cjycer6.apk");
		assertTrue(a.isFinishing());
		// A restart with the clock unmoved still shows a prompt.
		assertNotNull(start(0));
	}

	@Test
	public void linkNoticeShowsOnceAndOpensItsUrl() throws Exception {
		// Version 5,5 offers no update; notice type 2 comes with a URL that the confirm button
		// opens.
		store(OFF, "5,5,2.5,http://example.com/cjycer5.apk", "2,7,暑假课程上线", "http://example.com/summer");
		SweetAlertDialog d = check();
		assertEquals("通知", text(d, R.id.alert_title));
		assertEquals("暑假课程上线", text(d, R.id.alert_content));
		assertEquals("去看看", text(d, R.id.alert_confirm));
		click(d, R.id.alert_confirm);
		assertOpens("http://example.com/summer");
		assertFalse(d.isShowing());
		// The same notice is not shown again even though the object is fetched again.
		assertNull(start(3));
		assertTrue(downloaded().exists());
	}

	@Test
	public void noCheckWithinTwoDaysOfTheLastOne() throws Exception {
		// A type 1 notice shows only an exit button.
		store(OFF, "5,5,2.5,http://example.com/cjycer5.apk", "1,3,放假啦", "");
		SweetAlertDialog d = check();
		assertEquals(View.GONE, d.findViewById(R.id.alert_cancel).getVisibility());
		assertEquals("退出", text(d, R.id.alert_confirm));
		click(d, R.id.alert_confirm);
		assertFalse(d.isShowing());
		store(OFF, "5,5,2.5,http://example.com/cjycer5.apk", "1,4,开学啦", "");
		// One day after the last check no fetch happens, so the new notice is not seen and no
		// cache copy appears.
		assertNull(start(1));
		assertFalse(downloaded().exists());
	}

	@Test
	public void checkModeFlagFourSilencesEveryPrompt() throws Exception {
		// Flag index 4 on: neither the mandatory update nor the link notice is shown, and book
		// taps open lessons.
		store("false,false,false,false,true,false,false,false", "6,6,2.6,http://example.com/cjycer6.apk",
				"2,7,暑假课程上线", "http://example.com/summer");
		assertNull(check());
		assertTrue(downloaded().exists());
		assertEquals(LessonActivity.class.getName(), tapBook().getComponent().getClassName());
	}

	@Test
	public void brokenDownloadIsNotTakenAsDoneAndTheNextStartTriesAgain() throws Exception {
		// Needs Linux's /proc.
		Files.createSymbolicLink(object().toPath(), Paths.get("/proc/self/mem")); // opens, then its first read fails
		// A fetch whose read fails shows nothing.
		assertNull(check());
		// Deletes the link itself, not its target.
		object().delete();
		store(OFF, "6,5,2.6,http://example.com/cjycer6.apk", "0,0,", "");
		// An immediate start with a good object prompts, so the failed fetch was not recorded as
		// the last check.
		assertNotNull(start(0));
	}

	@Test
	public void missingObjectShowsNothingAndTheShelfGoesOn() throws Exception {
		// With no object stored the client throws; no prompt shows and nothing is cached.
		assertNull(check());
		assertFalse(downloaded().exists());
		assertEquals(LessonActivity.class.getName(), tapBook().getComponent().getClassName());
	}

	@Test
	public void textFieldsMayHoldCommas() throws Exception {
		// Only the first two fields and the last are split off, so the text keeps its commas: 2.6,
		// 听写,跟读 and the URL come out separately.
		Sysconfig.anaVersion("6,5,2.6, 听写,跟读,http://example.com/a.apk");
		assertEquals("2.6, 听写,跟读", Sysconfig.sShowVersion);
		assertEquals("http://example.com/a.apk", Sysconfig.sAppUrl);
		// After the two numbers, the rest of the notice line is its text.
		Sysconfig.anaNotify("1,3,放假啦, 休息两天");
		assertEquals("放假啦, 休息两天", Sysconfig.sShowNotify);
	}

	@Test
	public void malformedLineThrowsAndKeepsThePreviousValues() throws Exception {
		Sysconfig.anaVersion("6,5,2.6,http://example.com/a.apk");
		Sysconfig.anaNotify("1,3,放假啦");
		// Each line is malformed (two flags, a non-number minimum, no URL, no notice text), and
		// each must throw without overwriting the values parsed before it.
		assertThrows(Exception.class, () -> Sysconfig.anaCheckModel("true,true"));
		assertThrows(Exception.class, () -> Sysconfig.anaVersion("7,x,2.7,http://example.com/b.apk"));
		assertThrows(Exception.class, () -> Sysconfig.anaVersion("7,7,2.7"));
		assertThrows(Exception.class, () -> Sysconfig.anaNotify("2,4"));
		assertFalse(Sysconfig.bCheckModeList[0]);
		assertEquals(6, Sysconfig.nCurVersion);
		assertEquals(5, Sysconfig.nMinVersion);
		assertEquals("http://example.com/a.apk", Sysconfig.sAppUrl);
		assertEquals(1, Sysconfig.nNotifyType);
		assertEquals("放假啦", Sysconfig.sShowNotify);
	}
}
