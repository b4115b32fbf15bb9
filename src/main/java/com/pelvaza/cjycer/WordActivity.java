/*
 * Shows the word list for the lesson in the "curBook" extra's curLesson. It builds the asset path
 * from the book's wordpath and the lesson number, reads it line by line into maps keyed "word" and
 * "mean", and binds them to a two-line list row. If the read fails, the stack trace is printed and
 * the rows read so far are shown.
 */
package com.pelvaza.cjycer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The words of the player's lesson, read from assets/<wordpath>/<nLessonNo>.txt, one
 * word<TAB>meaning a line.
 */
public class WordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		BookModel curBook = (BookModel) getIntent().getSerializableExtra("curBook");

		Button btn = (Button) findViewById(R.id.list_backbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.list_title);
		tv.setText(curBook.curLesson.lessonname);

		ArrayList<Map<String, Object>> words = new ArrayList<Map<String, Object>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(
					curBook.wordpath + "/" + curBook.curLesson.nLessonNo + ".txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 2 splits at the first tab only, so "apple<TAB>fruit<TAB>red" gives
				// the word "apple" and the meaning "fruit<TAB>red".
				String[] tmp = line.split("\t", 2);
				// Blank lines, and lines whose text before the first tab is blank, are skipped.
				if (tmp[0].trim().length() == 0) {
					continue;
				}
				Map<String, Object> word = new HashMap<String, Object>();
				word.put("word", tmp[0].trim());
				// A line with no tab gets an empty meaning.
				word.put("mean", tmp.length > 1 ? tmp[1].trim() : "");
				words.add(word);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.list_view);
		// The key array lines up with the id array, so "word" fills text1 and "mean" fills text2.
		listView.setAdapter(new SimpleAdapter(this, words, android.R.layout.simple_list_item_2,
				new String[] { "word", "mean" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
