/*
 * Bundles a textbook's display data, ownership and mode flags, voice settings and current lesson
 * into one serializable object of public fields.
 */
package com.pelvaza.cjycer;

import java.io.Serializable;

public class BookModel implements Serializable {
	public String sBookName,subname;
	public int imageurl;
	public Boolean bOwned,bMark,bMode,bWrongMode,bVoice;

	public String dicname = "",wordpath = "",phrasename = "",sProductID = "",sLastWord = "",sModifyTime = "";
	public int  nCapicty = 0, nNumUnit = 0,nSection = 0,nCurrentShow = 0;
	public float nVoiceRate = 5.0f,nVoicePitch = 5.0f,nVoiceTime = 2.0f;
	public int nVoiceTimes = 2;
	public LessonModel curLesson = null;

	/**
	 * Only bVoice starts true; other flags start false, and unset fields keep their declared
	 * defaults.
	 */
	public BookModel(String sName,int image,String sSubName) {
		sBookName = sName;
		imageurl = image;
		subname = sSubName;
		bOwned = false;
		bMode = false;
		bMark = false;
		bWrongMode = false;
		bVoice  = true;
	}
}
