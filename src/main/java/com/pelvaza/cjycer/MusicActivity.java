/*
 * Plays one lesson's audio with a scrolling lyric list and looping A-B segments, and drives a
 * separate playback service through intents. The service reports progress back over a Messenger.
 * onCreate loads the saved per-lesson settings and unpacks the lesson's lyric and audio data from
 * a packed asset into the cache directory. It then parses the lyrics, wires the controls and sends
 * a "start" intent; the service's messages to musicHandler then move the seek bar and lyric
 * highlight and trigger loop jumps. Every later command reuses the same intentService with a new
 * "option" extra. Settings are written on pause, and books that are not owned also run ad timers
 * and a periodic permission and network check that can disable the transport buttons.
 */
package com.pelvaza.cjycer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaza.cjycer.segmented.SegmentedGroup;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity {
	
	// service
	private Intent intentService=null;
	/**
	 * Book passed in the "curBook" extra; curLesson supplies every file path used here, and bOwned
	 * switches off ads and the network gate.
	 */
	private BookModel curBook = null;
	// layout
	private ListView lrcView = null;
	/**
	 * Both lists are backed directly by plRepeat and plLrc, so code edits those lists and then
	 * calls notifyDataSetChanged on the adapter.
	 */
	private ListView rptView = null;
	private RepeatAdapter rptadp = null;
	private LrcAdapter lrcadp = null;	
	private TextView tvStartPlay = null;
	private TextView tvEndPlay = null;
	
	/**
	 * Current position in seconds, the unit lyric times use, since showLRC compares it with
	 * MusicLrcModel.fTime directly.
	 */
	private int nCurrentPlay = 0;
	private int nDurPlay=0;
	private SeekBar seekPlay = null;
	/**
	 * True while the service is playing; doToolPlay uses it to choose between "pause" and
	 * resuming.
	 */
	private Boolean bPlayNow=false;
	private SegmentedGroup segMode = null;
	private SegmentedGroup segRate = null;
	
	private TextView rptStart =null;
	private TextView rptEnd = null;
	private View lrcFrame = null;
	private Button btnPlay=null;
	private Button btnStop=null;
	private Button btnShowAd = null;
	
	
	// Data
	private String sFileMusic;
	private List<MusicLrcModel> plLrc;
	private List<MusicRepeatModel> plRepeat;
	/**
	 * Holds the checked radio id itself; music_seg_btn_mode1 turns on looping of curRpt in
	 * musicHandler.
	 */
	private int nMode = R.id.music_seg_btn_mode0;
	/**
	 * The checked radio id, not a numeric rate, is what the service receives as "speed".
	 */
	private int nRate = R.id.music_rate_btn3;
	/**
	 * Segment the loop check in musicHandler and doToolStop act on; it is always an element of
	 * plRepeat or null.
	 */
	private MusicRepeatModel curRpt=null;
	/**
	 * Index marked with a check image by RepeatAdapter; index 0 is the default whole-track
	 * segment, which the delete button never removes.
	 */
	public int nRepeatSel=-1;
	public static final int ADD_MAX = 10;	


	/**
	 * Resume position saved by saveSet and sent to the service as "starttime".
	 */
	private int nLastPlayTime = 0;
	/**
	 * Duration from MUSIC_START; position reports above it are ignored.
	 */
	private int nSeekPlayMax =0;	


	/**
	 * Wraps musicHandler so the service can post MUSIC_* messages back to this activity.
	 */
	private Messenger messenger=null;
	private int nLrcPosition=0;
	/**
	 * Start time of the highlighted lyric; showLRC searches forward from the highlight when the
	 * position is at or past it, backward otherwise.
	 */
	private float fLastLRCTime = 0.0f;
	
	// ad
	private View viewTopBar = null;
	private ViewGroup bannerContainer =null;	
	/**
	 * The ad handlers double as on/off flags: each self-reposting task checks its handler field
	 * and does nothing once it is null.
	 */
	private BannerView bv=null;
	private Handler showBADTimer = null;
	private Runnable showBADTask = null;
	private InterstitialAD iad = null;
	private Handler showIADTimer =null;
	private Runnable showIADTask = null;
	
	private Handler checkPTimer =null;
	private Runnable checkPTask =null;
	/**
	 * False blocks the seek and play buttons through hasPermit; only checkPNet and hasPermit
	 * change it.
	 */
	private Boolean bPermited = true;
	private Boolean bShowCheckPTip = false;	
	/**
	 * Keeps the no-network dialog from being shown again on every check tick until the user
	 * dismisses it.
	 */
	private Boolean bShowCheckNTip = false;
	
	/**
	 * Cache copies written by unzipFile, deleted in onDestroy.
	 */
	private File flrc=null;
	private File fmp3=null;
	/**
	 * Set only when unpacking succeeded; it gates starting the service and the cleanup in
	 * onDestroy.
	 */
	private Boolean bInital=false;
	/**
	 * True once a "start" intent has gone out for the current run; MUSIC_STOP and doToolStop clear
	 * it so the next play restarts rather than sends "continue".
	 */
	private Boolean bStarted=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)   
		{      
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);   
		}
		setContentView(R.layout.activity_music);	
		curBook = (BookModel) this.getIntent().getSerializableExtra("curBook");
		plLrc = new ArrayList<MusicLrcModel>();
		plRepeat = new ArrayList<MusicRepeatModel>();
		// loadData runs loadSet first, so initBtn below sees the saved mode, rate and position and
		// can apply them to the widgets.
		bInital = loadData();
		initBtn();
		if(bInital)
		{
			// The messenger has to exist before startPlay puts it into the intent.
			messenger = new Messenger(musicHandler);
			startPlay();
		}
		
		if (!curBook.bOwned) {
			bannerContainer = (ViewGroup) this.findViewById(R.id.music_banner);
			this.bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
			bv.setRefresh(Constants.BANNER_REFRESH);
			bv.setADListener(new AbstractBannerADListener() {
				@Override
				public void onNoAD(AdError error) {
					// When no banner is available, loading is retried once after ADASKAGAIN_TIMER;
					// each later failure schedules the next retry.
					Handler bTimer = new Handler();
					Runnable bTask = new Runnable() {
						public void run() {
							bv.loadAD();
						}
					};
					bTimer.postDelayed(bTask,Constants.ADASKAGAIN_TIMER);
				} 
				@Override
				public void onADReceiv() {
				}
			});
			bannerContainer.addView(bv);
			bv.loadAD();
			// The banner stays hidden until setBADTimer's task reveals it.
			bannerContainer.setVisibility(View.GONE);
			setBADTimer(3);
			
			showIADTimer = new Handler();
			showIADTask  = new Runnable() {
		        public void run() {
		        	if(showIADTimer != null)
		        	{
		        		// The task reposts itself before showing the ad, so an interstitial is
		        		// requested every MUSIC_TIMER_INSERT until the handler field is nulled.
		        		showIADTimer.postDelayed(this,Constants.MUSIC_TIMER_INSERT);
				        showInsertAD();
		        	}
		         }
		    };
		    showIADTimer.postDelayed(showIADTask, Constants.MUSIC_TIMER_INSERT);	
		    
		    checkPTimer = new Handler();
		    checkPTask =  new Runnable() {
		        public void run() {
		        	if(checkPTimer != null)
		        	{
		        		checkPTimer.postDelayed(this,Constants.CHECKP_TIMER);
		        		checkPNet();
		        	}
		         }
		    };
		    // Running the task directly checks at once and schedules the next check CHECKP_TIMER
		    // later.
		    checkPTask.run();
		}
		else
		{
			bannerContainer = (ViewGroup) this.findViewById(R.id.music_banner);
			bannerContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Nulling the handlers makes any pending task a no-op, because each task checks its field
		// before acting or reposting.
		this.showBADTimer = null;
		this.showIADTimer = null;
		this.checkPTimer = null;
		if(bInital)
		{
			flrc.delete();
			fmp3.delete();
		}
		
		super.onDestroy();
		if(bInital)
		{
			// Sends "finish" to the service as a command before stopping it.
			intentService.putExtra("option", "finish");
			startService(intentService);
			stopService(intentService);	
		}
	}
	
	@Override
	protected void onPause()
	{
		// The posted tasks are removed too: onResume sets new handlers, which an old task would
		// find and post itself to again.
		if(showBADTimer != null) showBADTimer.removeCallbacks(showBADTask);
		if(showIADTimer != null) showIADTimer.removeCallbacks(showIADTask);
		this.showBADTimer = null;
		this.showIADTimer = null;
		super.onPause();
		// Settings are saved every time the activity leaves the foreground, not only on exit.
		saveSet();
		if(this.iad!=null)
		{
			// The interstitial is torn down here; getIAD builds a fresh one when the timer fires
			// after resume.
			iad.closePopupWindow();
			iad.destroy();
			iad = null;
		}
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		if(!this.curBook.bOwned)
		{
			// The timers exist already on the first resume after onCreate, so they are rebuilt
			// only after onPause has cleared them.
			if(this.showIADTimer == null)
			{
				this.showIADTimer = new Handler();
				this.showIADTask  = new Runnable() {
			        public void run() {
			        	if(showIADTimer != null)
			        	{
			        		showIADTimer.postDelayed(this,Constants.MUSIC_TIMER_INSERT);
					        showInsertAD();
			        	}
			         }
			    };
			    showIADTimer.postDelayed(showIADTask, Constants.MUSIC_TIMER_INSERT);		
			}
			if(this.showBADTimer == null)
			{
				this.setBADTimer(3);
			}
		}		
	}
	
	
	private Handler musicHandler = new Handler(){// handle
		@Override  
		public void handleMessage(Message msg)   
		{    
			switch(msg.what)
			{
			case Constants.MUSIC_START:
				// arg1 carries the track duration; it becomes the seek bar maximum and the end of
				// any segment still at 0.
				nSeekPlayMax = msg.arg1;
				seekPlay.setMax(nSeekPlayMax);
				nDurPlay=msg.arg1;
				tvEndPlay.setText(MyTool.transTime(nDurPlay));
				btnPlay.setBackgroundResource(R.drawable.pause);
				refreshRpc();	
				bPlayNow=true;
				break;
			case Constants.MUSIC_CURPOS:
				if (!bPlayNow)
				{
					bPlayNow=true;
					btnPlay.setBackgroundResource(R.drawable.pause);
				}
				
				// Reports beyond the known duration are dropped so the seek bar never passes its
				// maximum.
				if(msg.arg1 <=nSeekPlayMax)
				{
					nCurrentPlay = msg.arg1;
					nLastPlayTime = nCurrentPlay;
					tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
					seekPlay.setProgress(msg.arg1);
					showLRC();
					bPlayNow=true;				
				
					if(nMode == R.id.music_seg_btn_mode1)
					{
						// nEnd of 0 means the segment has no end yet. For a segment 10–20, a
						// report of 20 or of 5 seeks back to 10.
						if (curRpt!=null && curRpt.nEnd!=0 && ((nCurrentPlay >= curRpt.nEnd) || (nCurrentPlay < curRpt.nStart)))
						{
							intentService.putExtra("option", "seek");
							intentService.putExtra("progress", curRpt.nStart);
							startService(intentService);
						}
					}
				}
				break;
			case Constants.MUSIC_PAUSE:
				btnPlay.setBackgroundResource(R.drawable.play);
				bPlayNow=false;
				break;
				
			case Constants.MUSIC_STOP:
				btnPlay.setBackgroundResource(R.drawable.play);
				// A stop resets the position to the start, and bStarted is cleared so the play
				// button sends a new "start".
				nCurrentPlay=0;
				nLastPlayTime = 0;
				tvStartPlay.setText(MyTool.transTime(0));
				seekPlay.setProgress(0);
				showLRC();
				bPlayNow=false;	
				bStarted=false;
				break;
			}
		} 
	};
	
	private void startPlay()
	{
		bStarted=true;				
		// This intent is kept and reused for every later command; only the extras each command
		// sets are overwritten.
		intentService = new Intent(MusicActivity.this,MusicService.class);
		intentService.putExtra("option", "start");
		intentService.putExtra("messenger",messenger);
		intentService.putExtra("name", this.sFileMusic);				
		// Speed is taken from the saved radio id, so a restart keeps the chosen rate.
		intentService.putExtra("speed", nRate);
		intentService.putExtra("starttime",nLastPlayTime);				
		startService(intentService);		
	}
	private InterstitialAD getIAD() {
		// Created lazily; onPause destroys it and nulls the field, so the next call makes a new
		// one.
		if (this.iad == null) {
			this.iad = new InterstitialAD(this,"YOUR_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
		}
		return this.iad;
	}
	private void showInsertAD()
	{
		// The listener is replaced on each request, and the ad is shown as a popup only after it
		// has loaded.
		this.getIAD().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(AdError error) {
				Log.i("AD_DEMO", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
						error.getErrorCode(), error.getErrorMsg()));
			}

			@Override
			public void onADReceive() {
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}
	private void setBADTimer(int ratio)
	{
		this.showBADTimer = new Handler();
		this.showBADTask  = new Runnable() {
	        public void run() {
	        	if(showBADTimer != null)
	        	{
			         // Swaps the top bar for the banner and shows the button that hides the banner
			         // again.
			         btnShowAd.setVisibility(View.VISIBLE);
			         viewTopBar.setVisibility(View.GONE);
			         bannerContainer.setVisibility(View.VISIBLE);	 
	        	}
	         }
	    };
	    // The banner becomes visible after ratio * 5 seconds: 3 gives 15 s on open and resume, 1
	    // gives 5 s after it is hidden.
	    this.showBADTimer.postDelayed(this.showBADTask, ratio*Constants.MUSIC_TIMER_BANNER);		
	}
	private void refreshRpc()
	{
		// The end label is filled with the duration only while it still shows the zero time.
		if (this.rptEnd.getText().toString().equals("0:00:00")) {
			this.rptEnd.setText(MyTool.transTime(nDurPlay));
		}
		// Segments saved or created with end 0 are stretched to the real duration, e.g. the
		// default {0,0} becomes {0,300} for a 300 s track.
		if (curRpt.nEnd == 0) {
			curRpt.nEnd = nDurPlay;
		}
		int n,ns;
		ns = plRepeat.size();
		for (n = 0; n < ns; n++) {
			MusicRepeatModel rpt = plRepeat.get(n);
			if (rpt.nEnd == 0) {
				rpt.nEnd = nDurPlay;
			}
		}
		rptadp.notifyDataSetChanged();
	}
	private Boolean unzipFile()
	{
		String slrc=curBook.curLesson.lrcpath + ".lrc";
		String smp3=curBook.curLesson.mp3path + ".mp3";		
		flrc = new File(getCacheDir().getAbsolutePath(), slrc);
		fmp3 = new File(getCacheDir().getAbsolutePath(), smp3);
		
		try {
			// The packed asset sits under "m/" and holds both the lyric and audio data of the
			// lesson.
			String s = "m/"+curBook.curLesson.mp3path;
			InputStream in = getAssets().open(s);			
			
			byte b[] = new byte[40];
			// readall returns the number of bytes read; fewer than 40 means there is no complete
			// header.
			if(MyTool.readall(in,b,40)<40) return false;
			
			int n[] = new int[4];			
			n[0] = b[30] & 0xff;n[1]=b[31]&0xff;n[2]=b[32] & 0xff;n[3]=b[33]&0xff;
			// Bytes 30–33 give the lyric length and bytes 34–37 the audio length, both big-endian;
			// bytes 38–39 give the block size used below.
			int nslrc =(n[0]<<24)| (n[1]<<16) | (n[2]<<8) | n[3];
			n[0] = b[34] & 0xff;n[1]=b[35]&0xff;n[2]=b[36] & 0xff;n[3]=b[37]&0xff;
			int nsmp3 =(n[0]<<24)| (n[1]<<16) | (n[2]<<8) | n[3];	
			n[0] = b[38] & 0xff; n[1] = b[39]&0xff;
			int inter = (n[0]<<8) | n[1];
			
			byte tmp[] = new byte[inter];
			int get;
			Boolean bwriteL=true;
			Boolean blrcover=false;
			Boolean bmp3over=false;
			int lrchave=0;
			int mp3have=0;
			OutputStream outlrc = new FileOutputStream(flrc);
			OutputStream outmp3 = new FileOutputStream(fmp3);		
			// With no lyric data, writing starts on the audio stream and the lyric side counts as
			// finished.
			if(nslrc==0)
			{
				bwriteL=false;
				blrcover = true;
			}
			if(nsmp3==0)
			{
				bwriteL=true;
				bmp3over=true;
			}
			// lrc and mp3 data are interleaved in blocks of "inter" bytes
			while((get=MyTool.readall(in, tmp, inter))==inter)
			{
				int need;
				if(bwriteL)
				{
					need = nslrc - lrchave;
					if (need > get) 
					{
						outlrc.write(tmp, 0, get);
						lrchave += get;
						
						if(!bmp3over) bwriteL=false;
					}else
					{
						blrcover = true;
						if(need>0) 
						{
							outlrc.write(tmp, 0, need);
							lrchave += need;
						}
						
						if(!bmp3over) 
						{
							bwriteL=false;
							
							int left = get-need;
							if(left>0) 
							{
								outmp3.write(tmp, need, left);
								mp3have += left;
							}
						}else break;
					}
				}else
				{
					need = nsmp3 - mp3have;
					if (need > get) 
					{
						outmp3.write(tmp, 0, get);
						mp3have += get;
						if (!blrcover) bwriteL = true;
					} else 
					{
						bmp3over = true;
						if(need>0) 
						{
							outmp3.write(tmp, 0, need);
							mp3have += need;
						}
						
						if(!blrcover) 
						{
							bwriteL=true;							
							int left = get-need;
							if(left>0) 
							{
								outlrc.write(tmp, need, left);
								lrchave += left;
							}
						}else break;
					}
				}
			}
			// A short last block goes entirely to whichever stream is current.
			if(get<inter&&get>0)
			{
				if (bwriteL) 
				{
					outlrc.write(tmp, 0, get);
					lrchave += get;
				}else
				{
					outmp3.write(tmp, 0, get);
					mp3have += get;
				}
			}		
			outlrc.close();
			outmp3.close();
			in.close();
			// Both written totals must match the header lengths or the lesson is treated as
			// unreadable.
			if(lrchave!=nslrc||mp3have!=nsmp3) return false;
		} catch (IOException e) {
			return false;
		}			
		return true;
	}
	private Boolean loadData() {
		loadSet();
		// On failure only an error dialog is shown and false is returned, so onCreate never starts
		// playback and the lists stay without adapters.
		if(!unzipFile())
		{
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.set)
			.setTitle("文件解析错误")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {								
						}
					}).create().show();
			return false;
		}
		this.sFileMusic = curBook.curLesson.mp3path+".mp3";
		String sLrc = curBook.curLesson.lrcpath+".lrc";
		File flrc = new File(getCacheDir().getAbsolutePath(),sLrc);
		
		try {
			InputStream is = new FileInputStream(flrc);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader buffReader = new BufferedReader(inputReader);
			String line = "";
			int n;
			MusicLrcModel lrcOld=null;
			while ((line = buffReader.readLine()) != null) {
				// 解析成歌词集合
				if (line.contains("http:")||line.contains(".com")||line.contains("www.")) {
					continue;
				}
                // Only lines that look like time-tagged lyrics, "[minutes:seconds.fraction]text",
                // are kept.
                if (line.contains("[")&&line.contains("]")&&line.contains(":")&&line.contains(".")) {
                    n = line.indexOf("]", 0);
                    if (n >= 0) {
                        // For "[01:02.50]Hello", n is 9, sT is "01:02.5" and sL is "Hello"; the
                        // time below is then 1*60+2.5 = 62.5.
                        String sT = line.substring(1,n-1);
                        String sL= line.substring(n+1);
                        if(sT != null && sT.equals("") == false)
                        {
                            String[] tmp = sT.split(":");
                            float fTime = Integer.valueOf(tmp[0]) * 60 + Float.valueOf(tmp[1]);
                            MusicLrcModel lrc = new MusicLrcModel(fTime, sL);
                            // Each line's end time is set when the next line is parsed, 3 s after
                            // that next line's start.
                            if(lrcOld!=null) lrcOld.fTimeEnd = fTime+3;
                            plLrc.add(lrc);
                            lrcOld = lrc;
                        }                        
                    }
                    
                }
			}
			buffReader.close();
			// The last line has no following line, so its end is 0.
			if(lrcOld!=null)lrcOld.fTimeEnd = 0;
		} catch (IOException e) {
			return true;
		}
		
		if(plLrc.size()==0)
		{
			// With no timed lines, a single empty line at 3600 s keeps showLRC from indexing an
			// empty list.
			MusicLrcModel lrc = new MusicLrcModel(3600.0f, "");
			plLrc.add(lrc);			
		}				
		this.lrcadp = new LrcAdapter(this, R.layout.music_item_lrc, plLrc);
		this.lrcView = (ListView) this.findViewById(R.id.music_list_lrc);
		this.lrcView.setAdapter(lrcadp);		
		this.lrcView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				doSelLrc(view, position);
			}
		});
		
		this.rptadp = new RepeatAdapter(this, R.layout.music_item_repeat, plRepeat);
		this.rptView = (ListView) this.findViewById(R.id.music_list_repeat);
		this.rptView.setAdapter(rptadp);
		this.rptView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Selecting a row makes it the segment that musicHandler loops in repeat mode.
				curRpt = plRepeat.get(position);
				nRepeatSel=position;
				rptadp.notifyDataSetChanged();
			}
		});
		return true;
	}
	
	
	
	final class SeekBarListeners implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Runs for drags and for code calls to setProgress, so the start label always tracks
			// the bar.
			tvStartPlay.setText(MyTool.transTime(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			nCurrentPlay = seekBar.getProgress();
			// Releasing within 2 s of the end rewinds to 0: with duration 300, releasing at 299
			// seeks to 0.
			if (nCurrentPlay >= (nDurPlay - 2)) {
				nCurrentPlay = 0;
			}			
			// With no service started (the asset failed to unpack) there is nothing to seek.
			if(intentService == null) return;
			intentService.putExtra("option", "seek");
			intentService.putExtra("progress", nCurrentPlay);
			startService(intentService);
		}	
	}
	
	private void initBtn()
	{
		this.viewTopBar = this.findViewById(R.id.music_topbar);
		TextView tv = (TextView) this.findViewById(R.id.music_unitname);
		tv.setText(curBook.curLesson.lessonname);
		
		this.lrcFrame =this.findViewById(R.id.music_repeat_bar);
		seekPlay = (SeekBar) this.findViewById(R.id.music_seek);
		this.seekPlay.setOnSeekBarChangeListener(new SeekBarListeners());
		this.tvEndPlay  = (TextView) this.findViewById(R.id.music_seek_end);
		this.tvStartPlay = (TextView) this.findViewById(R.id.music_seek_start);
		this.tvStartPlay.setText(MyTool.transTime(nLastPlayTime));
		this.seekPlay.setProgress(nLastPlayTime);
		
		this.segMode = (SegmentedGroup) this.findViewById(R.id.music_seg_mode);
		this.segRate = (SegmentedGroup) this.findViewById(R.id.music_rate);
		
		this.segMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				nMode = checkedId;
				// The repeat bar with the A/B buttons is shown in every mode except mode0.
				if(nMode==R.id.music_seg_btn_mode0) lrcFrame.setVisibility(View.GONE);
				else lrcFrame.setVisibility(View.VISIBLE);				
			}
		});
		this.segRate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Below Android 6.0 the rate is forced back to music_rate_btn3 with a notice, and
				// the service is never told of a change.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					if(checkedId != R.id.music_rate_btn3)
					{
						segRate.check(R.id.music_rate_btn3);
						nRate = R.id.music_rate_btn3;
						new AlertDialog.Builder(MusicActivity.this)
						.setIcon(R.drawable.set)
						.setTitle("调速需要安卓6.0以上")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {								
									}
								}).create().show();						
					}
				}else
				{
					nRate = checkedId;
					if(intentService != null){
						intentService.putExtra("option", "speed");
						intentService.putExtra("speed", nRate);
						startService(intentService);
					}
					
				}
			}
		});
		
		// Values read from the settings file are checked, and unknown ids fall back to the
		// defaults.
		if (nMode != R.id.music_seg_btn_mode0 && nMode != R.id.music_seg_btn_mode1) {
			nMode = R.id.music_seg_btn_mode0;
		}
		this.segMode.check(nMode);	
		// This range check holds only if the rate ids btn0..btn5 are numbered in order.
		if(nRate < R.id.music_rate_btn0 || nRate > R.id.music_rate_btn5)
		{
			nRate = R.id.music_rate_btn3;
		}
		segRate.check(nRate);
		
		
		//repeat
		rptStart= (TextView)this.findViewById(R.id.music_repeat_starte);
		rptEnd = (TextView)this.findViewById(R.id.music_repeat_ende);
		Button btn = (Button) this.findViewById(R.id.music_backbtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn = (Button) this.findViewById(R.id.music_wordbtn);
		// Lessons with a negative number have no word list, so the button is hidden.
		if(curBook.curLesson.nLessonNo<0)
		{
			btn.setVisibility(View.INVISIBLE);
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is paused before leaving for the other screen.
				if(bPlayNow) doToolPlay();
				Toast.makeText(MusicActivity.this, "单词装载中...",Toast.LENGTH_LONG).show();
				Intent in = new Intent();
				in.setClass(MusicActivity.this, WordActivity.class);
				in.putExtra("curBook", curBook);
				MusicActivity.this.startActivity(in);					
			}
		});				
		btn = (Button) this.findViewById(R.id.music_phrasebtn);
		btn.setVisibility(View.INVISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bPlayNow) doToolPlay();		
				Intent in = new Intent();
				in.setClass(MusicActivity.this, WebViewActivity.class);
	
				// The page name uses lessonNo-1, while the title numbers lessons from 1. For
				// "gft11", the first three lessons are Starter Units: n=2 gives Starter Unit 3 and
				// n=4 gives Unit 2.
				String s = String.format("%s_%d",curBook.dicname,curBook.curLesson.nLessonNo-1);
				String t;
				int n = curBook.curLesson.nLessonNo;
				if(curBook.dicname.equals("gft11"))
				{
					if(n<3) t = String.format("%s - Starter Unit %d",curBook.subname,n+1);
					else  t = String.format("%s - Unit %d",curBook.subname,n-2);
				}else
				{
					t = String.format("%s - Unit %d", curBook.subname,curBook.curLesson.nLessonNo+1);					      	
				}
				
				in.putExtra("showAD", !curBook.bOwned);
				in.putExtra("uri", s);
				in.putExtra("title", t);
				in.putExtra("from", "MusicActivity");
				MusicActivity.this.startActivity(in);					
			}
		});

		this.btnShowAd = (Button) this.findViewById(R.id.music_showad);
		if(curBook.bOwned) 
		{
			this.btnShowAd.setVisibility(View.GONE);			
		}
		// Hides the banner, restores the top bar and has the banner reappear after one banner
		// period.
		this.btnShowAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewTopBar.setVisibility(View.VISIBLE);
				bannerContainer.setVisibility(View.GONE);
				setBADTimer(1);
				btnShowAd.setVisibility(View.GONE);
			}
		});
		
		btn = (Button) this.findViewById(R.id.music_tool_ppre);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToolPpre();
			}
		});
		btn = (Button) this.findViewById(R.id.music_tool_pre);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToolPre();
			}
		});
		
		
		btnPlay = (Button) this.findViewById(R.id.music_tool_play);		
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToolPlay();
			}
		});
		
		btn = (Button) this.findViewById(R.id.music_tool_next);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToolNext();
			}
		});
		
		btnStop = (Button) this.findViewById(R.id.music_tool_stop);
		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToolStop();
			}
		});
		
		
		btn = (Button) this.findViewById(R.id.music_repeat_startb);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the A point at the current position; the add button reads it back from
				// this label.
				rptStart.setText(MyTool.transTime(nCurrentPlay));
			}
		});
		
		btn = (Button) this.findViewById(R.id.music_repeat_endb);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rptEnd.setText(MyTool.transTime(nCurrentPlay));				
			}
		});
		
		btn = (Button) this.findViewById(R.id.music_repeat_add);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicRepeatModel rpt = new MusicRepeatModel();
				String s= rptStart.getText().toString();
				rpt.nStart = MyTool.transTime(s);
				s= rptEnd.getText().toString();
				rpt.nEnd = MyTool.transTime(s);
				
				// A segment is added only when A is before B, and it becomes the selected, looping
				// segment.
				if (rpt.nStart < rpt.nEnd) {
					plRepeat.add(rpt);
					nRepeatSel = (plRepeat.size()-1);
					curRpt = rpt;
					rptadp.notifyDataSetChanged();
				}
			}
		});
		
		
		btn = (Button) this.findViewById(R.id.music_repeat_del);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0, the default segment, is never deleted; after a delete the selection
				// falls back to it.
				if(curRpt!=null&&nRepeatSel!=0)
				{
					plRepeat.remove(curRpt);
					curRpt=plRepeat.get(0);
					nRepeatSel=0;
					rptadp.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void showLRC()
	{
		// Adding 0.5 s lets a line whose time is within half a second ahead count as started.
		float fp = nCurrentPlay + 0.5f;
		MusicLrcModel lrc = null;
		int n;
		int ns = plLrc.size();

		if (fp>=fLastLRCTime) {
			// Forward search: find the first line starting after fp, then step back to the one
			// before it. With lines at 0, 5 and 10 and fp 7.5, the loop stops at index 2 and n
			// becomes 1; past the last line, n becomes its index.
			for (n = lrcadp.curPosition; n < ns; n++) {
				lrc = plLrc.get(n);
				if (fp <= lrc.fTime) {
					break;
				}
			}
			if (n > 0)
				n--;
		} else {
			// Backward search: walk up from the highlight to the first line that started before
			// fp.
			for (n = lrcadp.curPosition; n >= 0; n--) {
				lrc = plLrc.get(n);
				if (fp > lrc.fTime) {
					break;
				}
			}
		}
		
		// lrc is still null only when neither loop examined a line, so the first line is used.
		if(lrc==null)
		{
			n = 0;
			lrc=plLrc.get(n);
		}
		if(n<ns && n>=0 && lrc!=null)
		{
			fLastLRCTime = lrc.fTime;
			lrcadp.curPosition = n;
			lrcadp.notifyDataSetChanged();
			// Keeps the highlight about four rows from the top once past the first lines, and
			// otherwise scrolls it into view.
			if (n > 3)
				lrcView.setSelection(n - 3);
			else if (n < lrcView.getFirstVisiblePosition()) {
				lrcView.setSelection(n);
			}
		}
	}	
	private void doSelLrc(View view,int position)
	{
		MusicLrcModel lrc = plLrc.get(position);
		// fLastLRCTime is updated so the next showLRC search starts from the tapped line.
		fLastLRCTime = lrc.fTime;		
		lrcadp.curPosition = position;
		lrcadp.notifyDataSetChanged();
		if(position>3)lrcView.setSelection(position-3);
		// Lyric times are truncated to whole seconds, e.g. 62.5 becomes 62.
		nCurrentPlay = (int)lrc.fTime;
		tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
		seekPlay.setProgress(nCurrentPlay);
		intentService.putExtra("option", "seek");
		intentService.putExtra("progress", nCurrentPlay);
		startService(intentService);		
	}
	private void saveSet()
	{
		// One settings file per lesson, named by inipath under the app's files directory.
		String s = getFilesDir()+curBook.curLesson.inipath;
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		int ns;
		try 
		{
			fos = new FileOutputStream(s);
			out = new ObjectOutputStream(fos);
			// Field order here must match the reads in loadSet: mode, rate, position, selection,
			// count, then start, end and text for each segment.
			out.writeInt(nMode);
			out.writeInt(nRate);
			out.writeInt(nLastPlayTime);
			out.writeInt(nRepeatSel);			
			ns = plRepeat.size();
			out.writeInt(ns);
			for(int n=0;n<ns;n++)
			{
				MusicRepeatModel rpt = plRepeat.get(n);
				out.writeInt(rpt.nStart);
				out.writeInt(rpt.nEnd);
				out.writeUTF(rpt.sDes);
			}
			if(out!=null)out.close();	
		} 
		catch (FileNotFoundException e1) 
		{
		} 
		catch (IOException e) 
		{
		}		
	}
	
	private void loadSet()
	{
		String s = getFilesDir()+curBook.curLesson.inipath;
		
		int nCur;
		File file = new File(s);
		
		// A missing file means a first visit: the parent directory is created and the default
		// segment added.
		if(file==null||!file.exists()) //default
		{
			int n = s.lastIndexOf("/");
			s = s.substring(0, n);
			file = new File(s);
			if(file==null||!file.exists())
			{
				file.mkdir();
			}
			addDefaultRepeat();
		}else
		{	
			ObjectInputStream in = null;
			int ns;
			try 
			{
				try 
				{
					in = new ObjectInputStream(new FileInputStream(s));
				} 
				catch (FileNotFoundException e1) 
				{
					return;
				}
				
				nMode = in.readInt();
				nRate = in.readInt();
				nLastPlayTime = in.readInt();
				nCur = in.readInt();
				ns = in.readInt();
				for(int n=0;n<ns;n++)
				{				
					MusicRepeatModel rpt = new MusicRepeatModel();
					rpt.nStart = in.readInt();
					rpt.nEnd = in.readInt();
					rpt.sDes=in.readUTF();
					// The saved selection index picks curRpt while the segments are read back.
					if(n==nCur)
					{
						curRpt = rpt;
						nRepeatSel = nCur;
					}
					plRepeat.add(rpt);
				}
				if(in!=null)in.close();
				// If the saved index was out of range, the first segment is selected.
				if(curRpt==null && ns>0)
				{
					curRpt = plRepeat.get(0);
					nRepeatSel = 0;
				}
			}catch (FileNotFoundException e)
			{
			} catch (IOException e) 
			{
				// A truncated or corrupt file starts over with the default entry (0 to end).
				plRepeat.clear();
				addDefaultRepeat();
			}
		}
	}
	private void addDefaultRepeat()
	{
		curRpt = new MusicRepeatModel();
		// An end of 0 stands for "to the end of the track"; refreshRpc replaces it once the
		// duration is known.
		curRpt.nEnd = 0;
		this.nRepeatSel=0;
		plRepeat.add(curRpt);
	}
	private void doToolPpre()
	{
		if(hasPermit())
		{
			if(nCurrentPlay!=0)
			{
				// Steps back 20 s, clamped at 0. Without a started service only the bar moves, and
				// doToolPlay later starts from that bar position.
				nCurrentPlay = nCurrentPlay-20;
				if(nCurrentPlay<0) nCurrentPlay=0;
				tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
				seekPlay.setProgress(nCurrentPlay);			
				if(bStarted)
				{
					intentService.putExtra("option", "seek");
					intentService.putExtra("progress", nCurrentPlay);
					startService(intentService);							
				}
			}
		}
	}
	private void doToolPre()
	{
		if(hasPermit())
		{
			if(nCurrentPlay!=0)
			{
				// Same as doToolPpre but steps back 5 s.
				nCurrentPlay = nCurrentPlay-5;
				if(nCurrentPlay<0) nCurrentPlay=0;
				tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
				seekPlay.setProgress(nCurrentPlay);			
				if(bStarted)
				{
					intentService.putExtra("option", "seek");
					intentService.putExtra("progress", nCurrentPlay);
					startService(intentService);							
				}
			}
		}
	}
	private void doToolPlay()
	{
		if(bPlayNow)
		{
			bPlayNow=false;
			btnPlay.setBackgroundResource(R.drawable.play);
			intentService.putExtra("option", "pause");
			startService(intentService);				
		}else
		{
			if(hasPermit())
			{
				// After a stop, or before the first start, playback begins from wherever the seek
				// bar now sits.
				if(bStarted==false)
				{
					bStarted=true;
					
					nLastPlayTime = seekPlay.getProgress();
					startPlay();					
					btnPlay.setBackgroundResource(R.drawable.pause);
					btnStop.setEnabled(true);
				}else
				{
					// Otherwise the service is paused and is told to resume.
					bPlayNow=true;
					btnPlay.setBackgroundResource(R.drawable.pause);
					btnStop.setEnabled(true);
					intentService.putExtra("option", "continue");
					startService(intentService);					
				}				
			}
		}		
	}
	private void doToolNext()
	{
		if(hasPermit())
		{
			// Jumps 20 s ahead, capped at 2 s before the end: with duration 100 at 90 it goes to
			// 98, and at 98 or later nothing happens.
			if(nCurrentPlay<nDurPlay && nCurrentPlay<(nDurPlay-2))
			{
				nCurrentPlay = nCurrentPlay + 20;
				if(nCurrentPlay>=(nDurPlay-2)) nCurrentPlay = nDurPlay-2;
				tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
				seekPlay.setProgress(nCurrentPlay);	
				
				if(bStarted)
				{
					intentService.putExtra("option", "seek");
					intentService.putExtra("progress", nCurrentPlay);
					startService(intentService);							
				}
			}
		}
	}
	private void doToolStop()
	{
		// In repeat mode a stop rewinds to the selected segment's start instead of 0.
		if(nMode == R.id.music_seg_btn_mode1)
		{
			if(curRpt!=null) nCurrentPlay = curRpt.nStart;
			else nCurrentPlay = 0;
		}else nCurrentPlay = 0;
		
		tvStartPlay.setText(MyTool.transTime(nCurrentPlay));
		seekPlay.setProgress(nCurrentPlay);
		bStarted=false;
		bPlayNow=false;		
		btnPlay.setBackgroundResource(R.drawable.play);
		btnStop.setEnabled(false);
		// The widgets are reset even when no service was ever started.
		if(intentService == null) return;
		intentService.putExtra("option", "stop");
		startService(intentService);					
	}
	
	/**
	 * Wraps the API 23 call so it can be called from code that has already checked the version.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void RequestPermissions(String[] requestPermissions, int sz)
	{
		requestPermissions(requestPermissions,sz);
	}
	
	/**
	 * An empty result array counts as all granted.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) 
	{
		for (int grantResult : grantResults) 
		{
			if (grantResult == PackageManager.PERMISSION_DENIED) 
			{
				return false;
			}
		}
		return true;
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1024 is the request code checkPNet uses; any other code or a denial sends the user to
		// the app's settings page and closes this screen.
		if (requestCode == 1024 &&(hasAllPermissionsGranted(grantResults))) 
		{
			this.bPermited = true;
		}else
		{
			TextView msg = new TextView(MusicActivity.this);
			msg.setText("当前有需要的权限没有打开，请设置应用权限！");
			new AlertDialog.Builder(MusicActivity.this)
			.setIcon(R.drawable.set)
			.setTitle("权限设置提示")
			.setView(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) 
						{
							Toast.makeText(MusicActivity.this, "请开放应用所需权限",Toast.LENGTH_LONG).show();
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:"+MusicActivity.this.getPackageName()));
					    	MusicActivity.this.startActivity(intent);
					    	MusicActivity.this.finish();					    		
						}
					}).create().show();
		}			
	}
	
	
	/**
	 * Runs on every CHECKP_TIMER tick for books that are not owned; bPermited ends true only when
	 * all three permissions are granted and the network is up.
	 */
	public void checkPNet() 
	{
		Boolean bNet = false;
		Boolean bPMS = false;
		String strPackname = this.getPackageName();
		List<String> lackedPermission = new ArrayList<>();
		PackageManager pm = this.getPackageManager();
		if ( (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, strPackname) != PackageManager.PERMISSION_GRANTED) ) 
		{			
			 lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}		
		if((pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, strPackname) != PackageManager.PERMISSION_GRANTED)  ) 
		{			
			 lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}	
		if((pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, strPackname) != PackageManager.PERMISSION_GRANTED)  ) 
		{			
			 lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		
		if(lackedPermission.size()==0) bPMS=true;
		else// 有权限没有打开			
		{
			// From Android 6.0 the missing permissions are requested at runtime; earlier versions
			// can only point the user to settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			{	
				String[] requestPermissions = new String[lackedPermission.size()];
				lackedPermission.toArray(requestPermissions);
				RequestPermissions(requestPermissions,1024);					
			}else
			{
				TextView msg = new TextView(MusicActivity.this);
				msg.setText("当前有需要的权限没有打开，请设置应用权限！");
				new AlertDialog.Builder(MusicActivity.this)
				.setIcon(R.drawable.set)
				.setTitle("权限设置提示")
				.setView(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) 
							{
								Toast.makeText(MusicActivity.this, "请开放应用所需权限",Toast.LENGTH_LONG).show();
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:"+MusicActivity.this.getPackageName()));
						    	MusicActivity.this.startActivity(intent);
						    	MusicActivity.this.finish();					    		
							}
						}).create().show();							
			}				
		}
		// The network dialog is shown once and again only after the user dismisses it; that button
		// also pauses playback.
		if (!MyTool.isNetworkAvalible(this)) 
		{
			if(!this.bShowCheckNTip)
			{
				this.bPermited = false;
				TextView msg = new TextView(MusicActivity.this);
				msg.setText("免费版需要网络，当前无网络，请设置网络！");
				new AlertDialog.Builder(MusicActivity.this)
				.setIcon(R.drawable.set)
				.setTitle("网络设置提示")
				.setView(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) 
							{
								bShowCheckNTip=false;
								startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
								if(bPlayNow) doToolPlay();
							}
						}).create().show();				
				bShowCheckNTip=true;
			}				
		}else 
		{
			bNet=true;
		}
		if(bNet&&bPMS) 
		{
			this.bPermited=true;
		}else this.bPermited=false;
	}	
	/**
	 * Owned books always pass. Otherwise the network is checked again at once, so reconnecting
	 * re-enables the buttons without waiting for the next checkPNet tick.
	 */
	private Boolean hasPermit()
	{
		if (!this.curBook.bOwned && !this.bPermited) 
		{
			bPermited = MyTool.isNetworkAvalible(this);
			if(bPermited) return true;
			
			TextView msg = new TextView(MusicActivity.this);
			msg.setText("免费版需要网络，当前无网络，请设置网络！");
			new AlertDialog.Builder(MusicActivity.this)
			.setIcon(R.drawable.set)
			.setTitle("网络设置提示")
			.setView(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) 
						{
							startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
						}
					}).create().show();
			return false;
		}			
		return true;
	}

	/**
	 * One timed lyric line; fTimeEnd is filled in by loadData, and tv records the last view the
	 * adapter bound it to.
	 */
	public class MusicLrcModel {
		public float fTime;
		public float fTimeEnd;
		public String sELrc;
		public String sCLrc;
		public TextView tv;

		public MusicLrcModel(float fset, String s) {
			fTime = 0.0f;
			fTimeEnd = 0.0f;
			sELrc = "";
			sCLrc = "";
			tv = null;
			fTime = fset;
			int ns = s.length();
			char c;
			int i;
			// split at the first non-Latin character: English part first, Chinese part after
			for (i = 0; i < ns; i++) 
			{
				c = s.charAt(i);
				// Characters with code above 200 start the second part of the line; a line with
				// none leaves sCLrc empty.
				if (c > 200) 
				{
					break;
				}
			}
			sELrc = s.substring(0, i);
			sCLrc = s.substring(i);
		}
	}

	public class LrcAdapter extends ArrayAdapter<MusicLrcModel> {
		private int resourceId;
		/**
		 * Index of the highlighted line, set by showLRC and doSelLrc, which call
		 * notifyDataSetChanged afterwards.
		 */
		private  int  curPosition = 0 ;
		public LrcAdapter(Context context, int textViewResourceId,List<MusicLrcModel> objects) 
		{		
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			MusicLrcModel lrc = getItem(position);
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,null);
			} else {
				view = convertView;
			}
			TextView txt = (TextView) view.findViewById(R.id.music_item_lrcname);
			// Views are recycled, so this reference may later belong to another row.
			lrc.tv = txt;
			// Both colours are set every time, because a recycled view may still carry the
			// highlight of another row.
			if(this.curPosition==position) txt.setTextColor(Color.BLUE);
			else txt.setTextColor(Color.BLACK);
			// Only the part before the split is displayed.
			String s = lrc.sELrc;
			txt.setText(s);
			return view;
		}
	}

	/**
	 * Persisted field by field by saveSet and loadSet rather than through Java serialization.
	 */
	public class MusicRepeatModel implements Serializable {
		public String sDes;
		public int nStart;
		public int nEnd;

		public MusicRepeatModel() {
			// writeUTF in saveSet needs a non-null description, and this default supplies one.
			sDes = "————————————";
			nStart = 0;
			nEnd = 0;
		}
	}
	public class RepeatAdapter extends ArrayAdapter<MusicRepeatModel> {
		private int resourceId;

		public RepeatAdapter(Context context, int textViewResourceId,List<MusicRepeatModel> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicRepeatModel rpt = getItem(position);
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,null);
			} else {
				view = convertView;
			}

			TextView txt = (TextView) view.findViewById(R.id.music_repeatitem_start);
			txt.setText(MyTool.transTime(rpt.nStart));

			txt = (TextView) view.findViewById(R.id.music_repeatitem_end);
			txt.setText(MyTool.transTime(rpt.nEnd));

			txt = (TextView) view.findViewById(R.id.music_repeatitem_des);
			txt.setText(rpt.sDes);

			ImageView im = (ImageView) view.findViewById(R.id.music_repeatitem_imsel);
			// The visibility is set in both branches, so recycled rows never keep a stale check
			// mark.
			if (nRepeatSel == position) {
				im.setVisibility(View.VISIBLE);
			} else {
				im.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
