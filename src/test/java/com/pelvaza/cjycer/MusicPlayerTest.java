/*
 * Drives MusicActivity and MusicService together under Robolectric, with the test acting as the
 * host. open() goes from the shelf through the lesson list to the player, and serve() hands each
 * recorded service intent to one MusicService, destroying it when a stop is recorded. play()
 * advances the main looper in 20 ms steps and serves after each step, so the service's progress
 * reports and the activity's timers interleave much as on a device. The only playable media is the
 * cached cz7a_0.mp3, 24 s long, so the asserts read whole seconds off the seek bar and the extras
 * of the last served intent.
 */
package com.pelvaza.cjycer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Every MediaPlayer in this class runs on the SpeedPlayer shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayerTest.SpeedPlayer.class)
public class MusicPlayerTest {

	// The device's part: Robolectric's MediaPlayer has no PlaybackParams.
	@Implements(MediaPlayer.class)
	public static class SpeedPlayer extends ShadowMediaPlayer {
		/**
		 * Static so a test can read the speed the service's player was given. setUp clears it, and
		 * until something is set a fresh PlaybackParams is returned.
		 */
		static PlaybackParams last;
		@Implementation protected PlaybackParams getPlaybackParams() { return last == null ? new PlaybackParams() : last; }
		@Implementation protected void setPlaybackParams(PlaybackParams p) { last = p; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so close() and the pause test can drive the player's lifecycle.
	 */
	private ActivityController<MusicActivity> ctl;
	private MusicActivity act;
	/**
	 * Null until the first served intent creates the service, and null again after a served stop
	 * destroys it.
	 */
	private ServiceController<MusicService> svcCtl;
	/**
	 * The last intent served, read by progress() and the starttime checks.
	 */
	private Intent sent;

	@Before
	public void setUp() {
		// only the lesson's extracted audio is known: any other source makes setDataSource throw
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(app.getCacheDir() + "/cz7a_0.mp3")),
				new ShadowMediaPlayer.MediaInfo(24000, 0));
		SpeedPlayer.last = null;
	}

	@After
	public void tearDown() {
		// Clears the registered media info so it does not carry into the next test.
		ShadowMediaPlayer.resetStaticState();
	}

	private void open(boolean owned) {
		// The first shelf book is the one whose lesson audio setUp registered; bOwned is set
		// before the book is passed on.
		BookModel book = Robolectric.buildActivity(MainActivity.class).setup().get().bookList.get(0);
		book.bOwned = owned;
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class,
				new Intent(app, LessonActivity.class).putExtra("curBook", book)).setup().get();
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ctl = Robolectric.buildActivity(MusicActivity.class, shadowOf(lessons).getNextStartedActivity()).setup();
		act = ctl.get();
		// Opening the player must end with a start option sent to the service.
		assertEquals("start", serve());
	}

	private void close() {
		// Runs the player to destroy. The service must then get finish, and the focus listener
		// that was requested must be the one abandoned.
		ctl.pause().stop().destroy();
		assertEquals("finish", serve());
		assertSame(focus(), shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
	}

	private AudioManager.OnAudioFocusChangeListener focus() {
		return shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
	}

	private void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The host's part: hands recorded service intents to the service; returns the last option. */
	private String serve() {
		String opt = null;
		// Drains every queued intent in order. The first builds and starts the service; later ones
		// go to onStartCommand directly, as repeated startService calls would.
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) {
			sent = in;
			opt = in.getStringExtra("option");
			if (svcCtl == null) svcCtl = Robolectric.buildService(MusicService.class, in).create().startCommand(0, 1);
			else svcCtl.get().onStartCommand(in, 0, 1);
		}
		// After a recorded stop the service is destroyed and svcCtl cleared, so the next start
		// intent builds a fresh service.
		if (shadowOf(app).getNextStoppedService() != null) {
			svcCtl.destroy();
			svcCtl = null;
		}
		// Runs any work the service posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was sent, which the tests use to show that a control did nothing.
		return opt;
	}

	private void play(long ms) {
		// For example, play(1500) makes 75 steps of 20 ms, each followed by serve().
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			serve();
		}
	}

	private String click(int id) {
		act.findViewById(id).performClick();
		return serve();
	}

	private String drag(int to) {
		SeekBar bar = (SeekBar) act.findViewById(R.id.music_seek);
		bar.setProgress(to);
		// setProgress does not call the stop-tracking callback, so calling it directly stands for
		// the user releasing the thumb.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		return serve();
	}

	private int progress() {
		// Returns -1 when the last served intent had no progress extra.
		return sent.getIntExtra("progress", -1);
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private int vis(int id) {
		return act.findViewById(id).getVisibility();
	}

	private int checked(int id) {
		return ((RadioGroup) act.findViewById(id)).getCheckedRadioButtonId();
	}

	private int pos() {
		return ((SeekBar) act.findViewById(R.id.music_seek)).getProgress();
	}

	private int rows() {
		return ((ListView) act.findViewById(R.id.music_list_repeat)).getAdapter().getCount();
	}

	private int bg() {
		return shadowOf(act.findViewById(R.id.music_tool_play).getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns the trimmed text of the one lyric row drawn in blue, failing if two are blue.
	 * Returns null when no laid-out row is blue.
	 */
	private String lit() {
		ListView lrc = (ListView) act.findViewById(R.id.music_list_lrc);
		String s = null;
		for (int i = 0; i < lrc.getChildCount(); i++) {
			TextView tv = (TextView) lrc.getChildAt(i).findViewById(R.id.music_item_lrcname);
			if (tv.getCurrentTextColor() == Color.BLUE) {
				assertNull(s);
				s = tv.getText().toString().trim();
			}
		}
		return s;
	}

	@Test
	public void playsLessonFromShelfAndControlsPlayback() {
		open(false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(act).getLastRequestedPermission());
		assertEquals("0:00:24", text(R.id.music_seek_end));
		// A max of 24 for 24 000 ms shows that the seek bar counts whole seconds.
		assertEquals(24, ((SeekBar) act.findViewById(R.id.music_seek)).getMax());
		assertEquals(R.drawable.pause, bg());
		play(5000);
		assertEquals(5, pos());
		assertEquals("0:00:05", text(R.id.music_seek_start));
		assertEquals("Hello, my name is Lily.", lit());
		play(1500);
		assertEquals(6, pos());
		assertEquals("Hi, Lily. I am Tom.", lit());
		assertEquals("pause", click(R.id.music_tool_play));
		assertEquals(R.drawable.play, bg());
		play(2000);
		// While paused, the position holds at 6 s through 2 s of looper time.
		assertEquals(6, pos());
		assertEquals("continue", click(R.id.music_tool_play));
		assertEquals(R.drawable.pause, bg());
		play(1500);
		assertTrue(pos() > 6);
		assertEquals("stop", click(R.id.music_tool_stop));
		assertEquals(R.drawable.play, bg());
		play(2000);
		// Stop resets the position to 0, and the next play sends start with starttime 0 rather
		// than continue.
		assertEquals(0, pos());
		assertEquals("start", click(R.id.music_tool_play));
		assertEquals(0, sent.getIntExtra("starttime", -1));
		assertEquals(R.drawable.pause, bg());
		play(1500);
		assertEquals(1, pos());
		assertEquals("Good morning, everyone.", lit());
	}

	@Test
	public void focusLossStopsAndPlayOrSeekStartsTheLessonAgain() {
		open(true);
		play(3000);
		// Losing audio focus acts like stop: the play icon shows and the position resets to 0.
		focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		serve();
		assertEquals(R.drawable.play, bg());
		assertEquals(0, pos());
		assertEquals("start", click(R.id.music_tool_play));
		play(1500);
		assertEquals(1, pos());
		focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		serve();
		// After a focus loss, a drag to 12 still sends seek, yet playback starts over: 1.5 s later
		// the position is 1 s and the pause icon shows.
		assertEquals("seek", drag(12));
		play(1500);
		assertEquals(1, pos());
		assertEquals(R.drawable.pause, bg());
	}

	@Test
	public void skipsStayWithinTrackAndTapsSeek() {
		open(false);
		play(10000);
		// From 10 s, pre seeks to 5 s, ppre from there seeks to 0 s, and a further pre at 0 sends
		// nothing.
		assertEquals("seek", click(R.id.music_tool_pre));
		assertEquals(5, progress());
		assertEquals(5, pos());
		assertEquals("seek", click(R.id.music_tool_ppre));
		assertEquals(0, progress());
		assertNull(click(R.id.music_tool_pre));
		// From 0 s, next seeks to 20 s, a second next to 22 s, and a third sends nothing, so skips
		// stay inside the 24 s track.
		assertEquals("seek", click(R.id.music_tool_next));
		assertEquals(20, progress());
		click(R.id.music_tool_next);
		assertEquals(22, progress());
		assertEquals(22, pos());
		assertNull(click(R.id.music_tool_next));
		play(1500);
		assertEquals(23, pos());
		((ListView) act.findViewById(R.id.music_list_lrc)).performItemClick(null, 5, 0);
		// Tapping lyric row 5 seeks to that line, at 16 s.
		assertEquals("seek", serve());
		assertEquals(16, progress());
		play(1500);
		assertEquals(17, pos());
		assertEquals("How are you today?", lit());
		assertEquals("seek", drag(12));
		assertEquals(12, progress());
		drag(23);
		// Dragging to 23 s sends a seek whose progress is 0.
		assertEquals(0, progress());
	}

	@Test
	public void repeatModeLoopsSegments() {
		open(false);
		click(R.id.music_seg_btn_mode1);
		assertEquals(View.VISIBLE, vis(R.id.music_repeat_bar));
		assertEquals("0:00:24", text(R.id.music_repeat_ende));
		play(3000);
		// A segment is marked from 3 s to 6 s and added, leaving two rows in the repeat list.
		click(R.id.music_repeat_startb);
		play(3000);
		click(R.id.music_repeat_endb);
		assertEquals("0:00:03", text(R.id.music_repeat_starte));
		assertEquals("0:00:06", text(R.id.music_repeat_ende));
		click(R.id.music_repeat_add);
		assertEquals(2, rows());
		play(600);
		assertEquals("seek", sent.getStringExtra("option"));
		// Within 600 ms of passing 6 s, the player seeks back to the segment start at 3 s, and
		// further play stays between 3 and 6.
		assertEquals(3, progress());
		play(5000);
		assertTrue(pos() >= 3 && pos() < 6);
		click(R.id.music_repeat_startb);
		click(R.id.music_repeat_endb);
		click(R.id.music_repeat_add);
		// Marking start and end at the same moment and adding adds no row.
		assertEquals(2, rows());
		click(R.id.music_seg_btn_mode0);
		assertEquals(View.GONE, vis(R.id.music_repeat_bar));
		// Mode 0 hides the repeat bar and plays past the segment end.
		play(4000);
		assertTrue(pos() > 6);
		click(R.id.music_seg_btn_mode1);
		play(600);
		assertEquals(3, progress());
		assertEquals("stop", click(R.id.music_tool_stop));
		// In repeat mode, stop goes to the segment start of 3 s, and play then starts from 3 s.
		assertEquals(3, pos());
		assertEquals("start", click(R.id.music_tool_play));
		assertEquals(3, sent.getIntExtra("starttime", -1));
		click(R.id.music_repeat_del);
		assertEquals(1, rows());
		click(R.id.music_repeat_del);
		// The first delete drops a row; a second leaves one row, and play then runs past 6 s.
		assertEquals(1, rows());
		play(4000);
		assertTrue(pos() > 6);
	}

	@Test
	public void speedAndSettingsSurviveReopening() {
		open(false);
		play(2000);
		assertEquals("speed", click(R.id.music_rate_btn5));
		// The rate button sends speed, and the player receives a speed of 1.5.
		assertEquals(1.5f, SpeedPlayer.last.getSpeed(), 0.001f);
		play(1500);
		assertEquals(3, pos());
		click(R.id.music_seg_btn_mode1);
		click(R.id.music_repeat_startb);
		play(1000);
		click(R.id.music_repeat_endb);
		click(R.id.music_repeat_add);
		close();
		// Closing the player deletes the extracted audio from the cache.
		assertFalse(new File(app.getCacheDir(), "cz7a_0.mp3").exists());
		SpeedPlayer.last = null;
		open(false);
		assertEquals(R.id.music_rate_btn5, checked(R.id.music_rate));
		assertEquals(R.id.music_seg_btn_mode1, checked(R.id.music_seg_mode));
		assertEquals(View.VISIBLE, vis(R.id.music_repeat_bar));
		// On reopening, the rate and mode choices, the repeat bar, the position of 4 s, the speed
		// and both repeat rows come back, and the segment loops again to 3 s.
		assertEquals(4, pos());
		assertEquals(4, sent.getIntExtra("starttime", -1));
		assertEquals(1.5f, SpeedPlayer.last.getSpeed(), 0.001f);
		assertEquals(2, rows());
		play(600);
		assertEquals("seek", sent.getStringExtra("option"));
		assertEquals(3, progress());
	}

	@Test
	public void missingAssetShowsErrorAndStartsNoService() {
		BookModel book = Robolectric.buildActivity(MainActivity.class).setup().get().bookList.get(0);
		book.curLesson = new LessonModel();
		book.curLesson.mp3path = book.curLesson.lrcpath = "nosuch";
		book.curLesson.inipath = "/cz7a/nosuch.ini";
		act = Robolectric.buildActivity(MusicActivity.class, new Intent(app, MusicActivity.class).putExtra("curBook", book)).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// With a missing asset, an error alert with this title shows, no service starts, and stop
		// and drag send nothing.
		assertEquals("文件解析错误", shadowOf(dlg).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(click(R.id.music_tool_stop));
		assertNull(drag(5));
	}

	@Test
	public void unownedBookShowsBannerOwnedBookNone() {
		open(false);
		play(14900);
		assertEquals(View.GONE, vis(R.id.music_banner));
		play(100);
		// For a book not owned, the banner appears at 15 s of play, not at 14.9 s, and hides the
		// top bar.
		assertEquals(View.VISIBLE, vis(R.id.music_banner));
		assertEquals(View.GONE, vis(R.id.music_topbar));
		click(R.id.music_showad);
		// music_showad swaps the top bar back in, and the banner returns 5 s later.
		assertEquals(View.VISIBLE, vis(R.id.music_topbar));
		assertEquals(View.GONE, vis(R.id.music_banner));
		play(5000);
		assertEquals(View.VISIBLE, vis(R.id.music_banner));
		close();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		idle(Duration.ofSeconds(16));
		// With the player closed and the network inactive, 16 s pass without an alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		open(true);
		play(15000);
		assertEquals(View.GONE, vis(R.id.music_banner));
		assertEquals(View.VISIBLE, vis(R.id.music_topbar));
		// An owned book shows no banner after 15 s, and music_showad is hidden.
		assertEquals(View.GONE, vis(R.id.music_showad));
	}

	@Test
	public void pauseAndResumeStartTheAdTimersOver() {
		open(false);
		click(R.id.music_tool_play);
		idle(Duration.ofSeconds(10));
		// Pausing and resuming the player restarts the banner timer: the banner is still hidden 6
		// s after resume and shows by 16 s.
		ctl.pause().resume();
		idle(Duration.ofSeconds(6));
		assertEquals(View.GONE, vis(R.id.music_banner));
		idle(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, vis(R.id.music_banner));
		idle(Duration.ofSeconds(155));
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		idle(Duration.ofSeconds(10));
		// The first dialog appears between 171 s and 181 s after resume.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
