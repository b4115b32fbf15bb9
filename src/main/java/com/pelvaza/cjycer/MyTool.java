/*
 * Static helpers for timestamps, h:mm:ss durations, filling buffers from streams, turning an
 * encoded asset into a cache file and checking connectivity. An instance only wraps one timestamp
 * string for the today and yesterday tests. Timestamps use the yyyy-MM-dd HH:mm:ss form built by
 * getTime. The date tests compare only its first ten characters.
 */
package com.pelvaza.cjycer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class MyTool {

	/**
	 * Timestamp tested by getJudgeYesterday and getJudgetoDay; it needs at least ten characters in
	 * yyyy-MM-dd form.
	 */
	private String dateText;

	public MyTool(String dateText){
		this.dateText = dateText;
	}

	public boolean getJudgeYesterday(){
		try {
			return IsYesterday(dateText);
		} catch (ParseException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean getJudgetoDay(){
		try {
			return IsToday(dateText);
		} catch (ParseException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static String getTime() 
	{
		return getTime(new Date(System.currentTimeMillis()));
	}
	
	public static String getTime(Date curDate) 
	{
		// Date getters count years from 1900 and months from 0, hence the offsets; a month value
		// of 2 becomes 03. All fields are in local time.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", curDate.getYear()+1900, curDate.getMonth()+1, curDate.getDate(), curDate.getHours(), curDate.getMinutes(), curDate.getSeconds());
	}
	
	public static String transTime(int nTime)
	{
		int h, m, s, t;
	  
		// For 3725 seconds: h = 1, t = 125, m = 2, s = 5, giving 1:02:05; hours are not padded.
		h = nTime / 3600;
		t = nTime % 3600;
		m = t / 60;
		s = t % 60;
		
		return String.format("%d:%02d:%02d", h, m, s);
	}
	
	public static int transTime(String sTime)
	{
		//h:mm:ss
		String [] tmp = sTime.split (":");
		
		// Inverse of the int form: 1:02:05 gives 3600 + 120 + 5 = 3725; fewer than three fields
		// throws ArrayIndexOutOfBoundsException.
		return Integer.valueOf(tmp[0]) * 3600 +  Integer.valueOf(tmp[1]) * 60 +  Integer.valueOf(tmp[2]);
	}
	
	public static boolean IsToday(String day){//判断是否是今天
		Date today = new Date(System.currentTimeMillis());
		// Only the yyyy-MM-dd prefix is compared, so the time of day is ignored.
		String todayString = getTime(today).substring(0, 10) ;
		String dateString = day.substring(0, 10) ;
		if(dateString.equals(todayString)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean IsYesterday(String day) throws ParseException {//判断是否是昨天
		// Steps back 86,400,000 ms from now and takes that instant's local date.
		Date yesterday = new Date(System.currentTimeMillis()-1000*60*60*24);
		String yesterdayString = getTime(yesterday).substring(0, 10) ;
		String dateString = day.substring(0, 10) ;
		if(dateString.equals(yesterdayString)){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Reads until sz bytes are in b or the stream ends, returns nothing or throws; only in those
	 * cases is the count below sz, and bytes already read are kept.
	 */
	public static int readall(InputStream in, byte[] b, int sz)
	{
		int readCount = 0; // 已经成功读取的字节的个数
		while (readCount < sz) 
		{
			try
			{
				int ns;
				if ((ns = in.read(b, readCount, sz - readCount)) > 0)
					readCount += ns;
				else
					break;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				break;
			}
		}

		return readCount;
	}
	
	/**
	 * Copies asset p/<s><sOldExt> to cache/<s><sNewExt>, taking the first byte as an extra key.
	 * From each later byte it subtracts the next byte of the 24-byte keyBytes cycle and then that
	 * first byte. Returns the output path; if opening the asset throws, sOutPath is returned still
	 * holding its initial value.
	 */
	public static String unZip(Context cn, String s, String sNewExt, String sOldExt) 
	{
		  int max = 24;
		  int i;
		  byte[] buf;
		  InputStream in;
		  OutputStream outStream;
		  byte b,bHead;
		  byte[] keyBytes = new byte[24];    //初始密钥，此处为占位值
	      String sOutPath = "";
	      File outFile;

		  
	      try{
	      	String assetPath = "p/" + s + sOldExt;

	      	in = cn.getAssets().open(assetPath);
	      	String outName = s + sNewExt;
		  	sOutPath = cn.getCacheDir().getAbsolutePath() + "/" + outName;
		  	outFile = new File(cn.getCacheDir().getAbsolutePath(), outName);
		  	
		  	buf = new byte[2000];
		  	int ns, nhave;
		  	int nNo = 0;
		  	
		  	ns = in.read(buf, 0, 1);				//首字节作为附加的密钥值
		  	bHead = buf[0];

		  	outStream = new FileOutputStream(outFile);
		  	
		  	nhave = 0;

		  	// The key index nNo carries over between chunks: after a full 2000-byte chunk it
		  	// stands at 2000 mod 24 = 8, so the next chunk continues from key byte 8.
		  	while ((ns = readall(in, buf, buf.length)) > 0)
		  	{
		  		for (i = 0; i < ns; i++)
		  		{
		  			b = buf[i];
		  			
		  			//解密
		  			b = (byte)(b - keyBytes[nNo++]);
		  			buf[i] = (byte)(b - bHead);	//再减去首字节密钥值
		  			
		  			if (nNo >= max)
		  				nNo = 0;
		  		}
		  		
		  		outStream.write(buf, 0, ns);
		  		
		  		nhave += ns;
		  		
		  		// A short read means readall reached the end of the stream, so the loop stops
		  		// without another read.
		  		if (ns < buf.length)
		  			break;
		  	}
	  	
	      	in.close();
	      	outStream.close();
	      }
	      catch (IOException e) 
	      {
	    	e.printStackTrace();
		  }
	      
	      return sOutPath;
	    }

	  /**
	   * True as soon as any listed network reports CONNECTED; false when the manager or its list
	   * is null or none is connected.
	   */
	  public static boolean isNetworkAvalible(Context context)
	  {
	    boolean result = false;
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if ( connectivityManager != null )
	    {
		    NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
		    if (net_info != null)
		    {
		    	for (int i = 0; i < net_info.length; i++)
		    		if (net_info[i].getState() == NetworkInfo.State.CONNECTED)
		    		{
		    			return true;
		    		}
		    }
	    }
	    
	    return result;
	}
}
