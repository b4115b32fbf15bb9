package com.pelvaza.cjycer;

import java.io.Serializable;

/**
 * One lesson of a book, as listed in assets/l/<dicname>.json. Travels inside BookModel.
 */
public class LessonModel implements Serializable {
	/**
	 * Empty rather than null, matching what optString gives for a missing key.
	 */
	public String lessonname = "", mp3path = "", lrcpath = "", inipath = "";
	// the lesson's word list number; below 0 the lesson has no words
	public int nLessonNo = -1;
}
