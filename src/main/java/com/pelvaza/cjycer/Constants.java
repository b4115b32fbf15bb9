/*
 * Collects app-wide settings as static fields: numeric limits and timers, storage paths, the book
 * price, cloud storage, payment and ad service keys and ids, and playback state codes. Most fields
 * are compile-time constants. The few non-final fields serve as process-wide shared state that
 * other code can read and assign at runtime.
 */
package com.pelvaza.cjycer;

import com.sina.cloudstorage.services.scs.SCS;

public class Constants {

	public static final int MarketNum = 8;
	public static final int MyMarket = 4;
	public static final int MyVersion = 5;
	public static final int ADASKAGAIN_TIMER = 400;
	public static final int CHECKP_TIMER = 15000;
	public static final String	LocalNewVersionFile  = "/sys_cer"; 
	public static final String	MyDataPath			= "/MyData/"; 
	/**
	 * BuyDialog prints this after a yen sign through String.valueOf, giving "¥ 5.0".
	 */
	public static final float	BOOK_PRICE = 5.0f;

	// 48小时毫秒
	public static final long CHECKSERVERTIMER = 48l* 60l * 60l * 1000l;
	public static final long PRECHECKTIME = 20000000l;
	
	/**
	 * fileDir, the two ID strings, con and bCanShowHide are mutable statics; fileDir starts empty,
	 * while both IDs and con start null until assigned.
	 */
	public static String fileDir = "";
	public static final String	BucketName			= "educationdata";
	public static final String	SAccessKey			= "YOUR_SCS_ACCESS_KEY";
	public static final String	SSecretKey			= "YOUR_SCS_SECRET_KEY";
	
	
	public static final String	sysfile 			= "249651"; 
	/**
	 * This remote path ends in the same sys_cer name as LocalNewVersionFile.
	 */
	public static final String	SCSSYSFilePath  	= "update/sys_cer"; 
			
	public static String MYUNIQUEID;
	public static String MYDEVICEID;
	
	/**
	 * con is typed as the client from the imported cloud storage SDK and stays null until some
	 * code assigns it.
	 */
	public static SCS con = null;
	
	
	//////////////////////////////////////////////////////////////For ZFB		 
	public static final String	ZFB_OVERTIME		= "30m";
	public static final String	ZFB_APPID			= "YOUR_ZFB_APPID";
	// RSA2私钥
	public static final String	ZFB_RSA2_PRIVATE    = "YOUR_ZFB_RSA2_PRIVATE_KEY";
	
	//////////////////////////////////////////////////////////////For  TencentMS
	public static final String APPID = "YOUR_TENCENT_APPID";
	/**
	 * This is a boxed Boolean, autoboxed from false.
	 */
	public static Boolean bCanShowHide = false;
	
	///////////////////////////////////////////////////////////for Baidu
		public final static int WORD_TIMER_BANNER				= 5000;
		public final static int WORD_TIMER_INSERT				= 300000;
		
		public final static int MUSIC_TIMER_BANNER				= 5000;
		public final static int MUSIC_TIMER_INSERT				= 180000;
		
		public final static int WEB_TIMER_INSERT				= 180000;
		
	public final static String BAIDU_APPID				= "YOUR_BAIDU_APPID";
	public final static String BAIDU_APPKEY				= "YOUR_BAIDU_APPKEY";
	public final static String BAIDU_SKEY				= "YOUR_BAIDU_SECRET_KEY";
	
	public final static String SplashPosID 				= "7010123993237324";
	public final static String MUSIC_BannerPosID		= "5060222953936328";
	public final static String MUSIC_InsertPosID		= "7050928923935335";

	public final static String WORD_TOP_BannerPosID		= "9070226963131430";
	public final static String WORD_BOTTOM_BannerPosID	= "7070222953836441";
	
	public final static String LESSON_BannerPosID		= "4040521943938396";
	
	/**
	 * Both web ad ids reuse values, matching WORD_BOTTOM_BannerPosID and MUSIC_InsertPosID.
	 */
	public final static String Web_BannerPosID			= "7070222953836441";
	public final static String Web_InsertPosID			= "7050928923935335";
	
	public final static int START_TIMER					= 3000;
	public final static int BANNER_REFRESH				= 30;
	
	public final static int MUSIC_PLAY					= 5;
	public final static int MUSIC_PAUSE					= 3;
	public final static int MUSIC_START					= 0;
	public final static int MUSIC_OVER					= 2;
	public final static int MUSIC_STOP					= 4;
	public final static int MUSIC_CURPOS				= 1;
	/**
	 * The MUSIC_ codes are distinct from 0 to 5, except that MUSIC_LRC_NOMOVE shares 3 with
	 * MUSIC_PAUSE.
	 */
	public final static int MUSIC_LRC_NOMOVE			= 3;
	
	/**
	 * The PLAY_ states 0 to 3 overlap the MUSIC_ codes in value, so a value alone does not show
	 * which set it came from.
	 */
	public final static int PLAY_PREPARE				= 0;
	public final static int PLAY_START					= 1;
	public final static int PLAY_PAUSE					= 2;
	public final static int PLAY_STOP					= 3;
	
	
	
}
