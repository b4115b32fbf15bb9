/*
 * Lists the lessons of the book passed in the "curBook" extra and opens the tapped one in
 * MusicActivity. onCreate reads the book, sets the title, loads the lessons from the book's JSON
 * asset and shows their names in the same order as lessonList, so a tapped row's position indexes
 * straight into that list. The chosen lesson is stored as the book's curLesson, and the whole book
 * is passed on to the player as a serializable extra.
 */
package com.pelvaza.cjycer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book's lessons, read from assets/l/<dicname>.json. A tap opens the lesson in the player.
 */
public class LessonActivity extends Activity {

	private BookModel curBook = null;
	private ArrayList<LessonModel> lessonList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		// The extra is required: without it curBook is null, and both the title line and
		// loadLessons throw.
		curBook = (BookModel) getIntent().getSerializableExtra("curBook");

		Button btn = (Button) findViewById(R.id.list_backbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.list_title);
		// The two name parts are joined with no separator.
		tv.setText(curBook.sBookName + curBook.subname);

		ArrayList<String> names = new ArrayList<String>();
		// This must run after curBook is set, because loadLessons builds the asset path from its
		// dicname.
		lessonList = loadLessons();
		for (LessonModel lesson : lessonList) {
			names.add(lesson.lessonname);
		}
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows were added in lessonList order, so a row position such as 1 picks the
				// second parsed lesson.
				curBook.curLesson = lessonList.get(position);
				Intent in = new Intent();
				in.setClass(LessonActivity.this, MusicActivity.class);
				in.putExtra("curBook", curBook);
				startActivity(in);
			}
		});
	}

	/**
	 * Reads the whole asset into one string and parses it as a JSON array, turning each object
	 * into a LessonModel. Missing keys become "" for the paths and name, and -1 for nLessonNo. On
	 * a read or parse error the stack trace is printed and whatever was added before the error is
	 * returned. That may be an empty list, which leaves the screen empty rather than failing.
	 */
	private ArrayList<LessonModel> loadLessons() {
		ArrayList<LessonModel> lessons = new ArrayList<LessonModel>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("l/" + curBook.dicname + ".json"), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, which is harmless for JSON because raw breaks can only
				// be whitespace between tokens.
				json.append(line);
			}
			reader.close();
			JSONArray jsonArray = new JSONArray(json.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				LessonModel lesson = new LessonModel();
				lesson.lessonname = jsonObject.optString("lessonname");
				lesson.mp3path = jsonObject.optString("mp3path");
				lesson.lrcpath = jsonObject.optString("lrcpath");
				lesson.inipath = jsonObject.optString("inipath");
				// The fallback of -1 matches LessonModel's own default.
				lesson.nLessonNo = jsonObject.optInt("nLessonNo", -1);
				lessons.add(lesson);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lessons;
	}
}
