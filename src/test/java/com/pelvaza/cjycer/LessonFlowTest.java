/*
 * Walks the screens in order: the shelf's first book opens LessonActivity, a lesson opens
 * MusicActivity, and the player's word button opens WordActivity. Each step takes the intent
 * Robolectric recorded instead of a real start and builds the next activity from it, so the extras
 * are checked exactly as they were passed. The second test shows that a lesson without a word list
 * leaves the word button invisible.
 */
package com.pelvaza.cjycer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonFlowTest {

	@Test
	public void bookOpensLessonsLessonOpensPlayerWordButtonOpensWords() throws Exception {
		Activity shelf = Start.launch().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridview);
		// Robolectric records the intent the click would start instead of launching it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());

		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
		assertEquals("初中英语七年级上册", ((TextView) lessons.findViewById(R.id.list_title)).getText().toString());
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		// The book's lesson asset holds three lessons, and the row at index 1 is the second one.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Unit 2 My School Things", list.getAdapter().getItem(1));

		intent = openLesson(lessons, 1);
		BookModel book = (BookModel) intent.getSerializableExtra("curBook");
		assertEquals("cz7a", book.dicname);
		// mp3path and inipath arrive exactly as written in the lesson JSON.
		assertEquals("cz7a_1", book.curLesson.mp3path);
		assertEquals("/cz7a/1.ini", book.curLesson.inipath);

		MusicActivity player = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
		View wordBtn = player.findViewById(R.id.music_wordbtn);
		// The lesson at row 1 has a word list, so its word button is visible.
		assertEquals(View.VISIBLE, wordBtn.getVisibility());
		wordBtn.performClick();
		Intent wordIntent = shadowOf(player).getNextStartedActivity();
		assertEquals(WordActivity.class.getName(), wordIntent.getComponent().getClassName());

		WordActivity words = Robolectric.buildActivity(WordActivity.class, wordIntent).setup().get();
		assertEquals("Unit 2 My School Things", ((TextView) words.findViewById(R.id.list_title)).getText().toString());
		list = (ListView) words.findViewById(R.id.list_view);
		// That lesson's word file gives nine rows; each row is a map holding the word and its
		// meaning.
		assertEquals(9, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("English", first.get("word"));
		assertEquals("英语", first.get("mean"));
	}

	@Test
	public void lessonWithoutWordListHidesTheWordButton() throws Exception {
		Activity shelf = Start.launch().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		MusicActivity player = Robolectric.buildActivity(MusicActivity.class, openLesson(lessons, 2)).setup().get();
		// The lesson at row 2 has no word list. The button is INVISIBLE rather than GONE, so it
		// keeps its place in the layout.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.music_wordbtn).getVisibility());
	}

	/**
	 * Taps the lesson row at the given position, checks that the player would start, and returns
	 * that intent so a test can build the player from it.
	 */
	private static Intent openLesson(LessonActivity lessons, int position) {
		ListView list = (ListView) lessons.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = shadowOf(lessons).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
