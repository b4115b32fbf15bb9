/*
 * Plays one audio file from the app cache directory in a started service, driven by intents whose
 * "option" extra selects start, pause, continue, stop, seek, speed or finish. Status goes back to
 * the caller as Message objects through the Messenger taken from the first intent: the duration on
 * start, the position every half second while playing, and a stop or pause notice when audio focus
 * is lost. All methods share one MediaPlayer. When an error path releases it, the next command
 * rebuilds it and replays the last file. The bNeedPrepare flag records that a stopped player must
 * be prepared again before it can start.
 */
package com.pelvaza.cjycer;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;

public class MusicService extends Service {
	
	/**
	 * Full path of the current file in the cache directory, set by start; setSpeed and the rebuild
	 * in onStartCommand reopen the file from here.
	 */
	private String sFile = null;
	private MediaPlayer mediaPlayer = null;
	int currentState = Constants.PLAY_STOP; //当前的状态
	/**
	 * Reply channel to the caller, taken from the first intent that carries it; every send checks
	 * it for null, so messages are dropped until it is set.
	 */
	public Messenger messenger = null;

	/**
	 * Handler and task of the progress loop; setting either to null, or replacing playTask, ends
	 * the loop at its next tick.
	 */
	Handler playTimer = null;
	Runnable playTask = null;
	/**
	 * True after stop or a permanent focus loss, when the player must be prepared again before
	 * start.
	 */
	Boolean bNeedPrepare = false;
	/**
	 * True when a focus change paused or stopped playback that was running, so that a later focus
	 * gain resumes it.
	 */
	Boolean bStopedbyOther = false;
	/**
	 * Kept so that onDestroy abandons focus with the same listener instance that requested it.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	
    	// The player starts empty here; start gives it a data source.
    	mediaPlayer = new MediaPlayer();

    	mediaPlayer.setOnCompletionListener(finlisten);

    	//申请音频焦点
    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	// Focus is requested once, for the music stream, and held for the life of the service.
    	am.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				Message message;
				
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					//重新获取到音频焦点，恢复播放
					if (bStopedbyOther) {
						bStopedbyOther = false;
						if (mediaPlayer != null) {
							try
							{
								mediaPlayer.start();
								startTimer(); //启动线程更新进度
							}
							catch (IllegalStateException e) 
							{
								releasePlayer();
							}
						}
					}
	                break;
				case AudioManager.AUDIOFOCUS_LOSS:
					//失去焦点,停止播放
					if (mediaPlayer != null) 
					{
						// A permanent loss stops and releases the player, and the cleared timer
						// fields end the progress loop, so a later command has to rebuild
						// playback.
						try {
							if (mediaPlayer.isPlaying()) 
							{
		                    	mediaPlayer.stop();
		                    	bStopedbyOther = true;
							}
							releasePlayer();
	                    	bNeedPrepare = true;
							playTimer = null;
							playTask = null;
						}
						catch (IllegalStateException e) 
						{
							releasePlayer();
						}

						//发送消息给Activity,释放资源
						message = Message.obtain();
						message.what = Constants.MUSIC_STOP;
						if (messenger != null) 
						{
							try {
								messenger.send(message);
							} catch (RemoteException e) 
							{
							}
						}
					}
					break;
				// Any other change, such as a transient loss, pauses; bStopedbyOther records
				// whether anything was playing so the gain case knows whether to resume.
				default:
					//暂时失去焦点，需要停止播放
					if (mediaPlayer != null) 
					{
						try {
							if (mediaPlayer.isPlaying()) 
							{
						    	mediaPlayer.pause();
						    	bStopedbyOther = true;
							}
							else
								bStopedbyOther = false;
						}
						catch (IllegalStateException e) 
						{
							releasePlayer();
						}

						// Clearing the timer fields ends the progress loop even when nothing was
						// playing.
						playTimer = null;
						playTask = null;

						//发送消息给Activity
						message = Message.obtain();
						message.what = Constants.MUSIC_PAUSE;
						if (messenger != null) 
						{
							try {
								messenger.send(message);
							} catch (RemoteException e) 
							{
							}
						}
					}
					break;
				}
			}
    	}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	@Override
	public void onDestroy()
	{
		// An error path may already have released the player, hence the check.
		if (mediaPlayer != null)
		{
			releasePlayer();
		}
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
		super.onDestroy();
	}

	/** Releases the player and drops it, so that play or seek makes a new one. */
	private void releasePlayer()
	{
		// Callers check for a non-null player first, since release is called on it directly.
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent is ignored and only the super result is returned.
		if (intent != null) 
		{
			int nSpeed;
			String option = intent.getStringExtra("option");

			// With no player, any option other than start rebuilds it and replays the last file
			// from second 0 at normal speed, then returns without acting on the option; sFile
			// holds a full path, so getName plus the cache directory in start gives the same path,
			// e.g. cache/a.mp3 becomes a.mp3 and then cache/a.mp3 again.
			if (mediaPlayer == null) 
			{
				if (!option.equals("start"))
				{
					//如果唯一的播放器Service丢失，触发重新播放
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(finlisten);

					start(new File(sFile).getName(), 0, R.id.music_rate_btn3);
					return super.onStartCommand(intent, 3, startId);
				}
			} 
				
			// Only the first Messenger received is kept; later intents cannot replace it.
			if (messenger == null)
				messenger = (Messenger) intent.getExtras().get("messenger");		//获取Messenger对象
			
			if ("start".equals(option)) 
			{
				// Only a start command reaches here with no player, and it needs a fresh one.
				if (mediaPlayer == null) 
				{
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(finlisten);
				}

				//处理开始动作
				String sName = intent.getStringExtra("name");
				// starttime is in seconds; start multiplies it by 1000 for seekTo.
				int nStart = intent.getIntExtra("starttime", 0);
				int nRateID = intent.getIntExtra("speed", R.id.music_rate_btn3);

				start(sName, nStart, nRateID);
			} 
			else if ("pause".equals(option)) 
			{
				//处理暂停动作
				pause();
			} 
			else if ("continue".equals(option)) 
			{
				//处理继续播放动作
				continuePlay();
			} 
			else if ("stop".equals(option)) 
			{
				//处理停止动作
				stop();
			} 
			else if ("seek".equals(option)) 
			{
				//处理Seek动作
				int nPos = intent.getIntExtra("progress", 0);
				// progress arrives in seconds and seekPlay takes milliseconds, so 75 becomes
				// 75000.
				seekPlay(nPos * 1000);
			} 
			else if ("speed".equals(option)) 
			{
				//处理Speed动作
				nSpeed = intent.getIntExtra("speed", R.id.music_rate_btn3);
				setSpeed(nSpeed);
			} 
			else if ("finish".equals(option)) 
			{
				//处理finish动作
				mediaPlayer.stop();
			}
		}

		return super.onStartCommand(intent, 3, startId);	//固定成 3
	}

	/**
	 * Loops the track: when playback ends it blocks the callback thread for one second, then seeks
	 * to 0 and starts again.
	 */
	private MediaPlayer.OnCompletionListener finlisten = new MediaPlayer.OnCompletionListener() 
	{
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			if (mediaPlayer != null)
			{
				try {
					Thread.sleep(1000);		//音频播放结束后暂停1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mediaPlayer.seekTo(0);	//重新开始播放
				mediaPlayer.start();
			}
		}
	};

    /**
     * Opens cacheDir/uri, applies a non-default speed on API 23 and later, prepares synchronously,
     * seeks to nStart seconds, reports the duration, then starts through continuePlay. Speed ids
     * map btn0 to 0.5, btn1 to 0.7, btn2 to 0.8, btn4 to 1.2 and btn5 to 1.5; btn3 and any other
     * id give 1.0.
     */
    public void start(String uri, int nStart, int nSpeed) 
    {
    	try 
    	{
    		sFile = getCacheDir().getAbsolutePath() + "/" + uri;
    		// reset returns the player to idle so a new data source can be set even when one was
    		// loaded before.
    		mediaPlayer.reset();
    		mediaPlayer.setDataSource(this, Uri.parse(sFile));
    		
    		if (nSpeed != R.id.music_rate_btn3)
    		{
   			float sp = 1.0f;
   		  	switch(nSpeed)
   		  	{
   		  	  case R.id.music_rate_btn0:
   		  		sp = 0.5f;
   		  		break;
   		  	  case R.id.music_rate_btn1:
   		  		sp = 0.7f;
   		  		break;
   		  	  case R.id.music_rate_btn2:
   		  		sp = 0.8f;
   		  		break;
   		  	  case R.id.music_rate_btn4:
   		  		sp = 1.2f;
   		  		break;
   		  	  case R.id.music_rate_btn5:
   		  		sp = 1.5f;
   		  		break;
   		  	}
    		
            // 获取当前的API Level
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
    			SetSpeed(sp); 	
    		}
		      
    		mediaPlayer.prepare();		//准备
    		// nStart is in seconds; for example 90 seeks to 90000 ms.
    		mediaPlayer.seekTo(nStart * 1000);
    		
    		Message message = Message.obtain();
    		// Whole seconds only: a 185400 ms track reports 185.
    		message.arg1 = mediaPlayer.getDuration() / 1000;
    		message.what = Constants.MUSIC_START;
			if (messenger != null)
				messenger.send(message);

			// Cleared before continuePlay because the player was just prepared; preparing it again
			// would throw IllegalStateException and release it.
			bNeedPrepare = false;
    		continuePlay();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (RemoteException e) 
    	{
		}
    }
    
    /**
     * Does nothing unless playing; clearing the timer fields ends the progress loop. An
     * IllegalStateException releases the player, and the next command rebuilds it.
     */
    public void pause() 
    {
    	if (mediaPlayer != null) 
    	{
    		try 
    		{
	    		if (mediaPlayer.isPlaying()) 
	    		{
	    	    	mediaPlayer.pause();
	    	    	playTimer = null;
	    	    	playTask = null;

	    	    	currentState = Constants.PLAY_PAUSE;
	    		}
    		} catch (IllegalStateException e) 
    		{
				releasePlayer();
			}
    	}
    }
    
    /**
     * The Handler binds to the calling thread's looper. Each tick sends the position in whole
     * seconds and reschedules itself 500 ms later. It does so only while the player is playing and
     * this runnable is still playTask, so a second call retires the older loop.
     */
    public void startTimer()
    {
    	//启动线程更新进度
    	playTimer = new Handler();
    	playTask = new Runnable() 
    	{
			@Override
			public void run() 
			{
				if (mediaPlayer != null)
				{
					boolean bPlay;

					try {
						bPlay = mediaPlayer.isPlaying();
					} catch (IllegalStateException e) {
						releasePlayer();
						return;
					}

					if (bPlay && playTimer != null && playTask == this)		//发送进度信息
					{
						Message message = Message.obtain();
						message.arg1 = mediaPlayer.getCurrentPosition() / 1000;
						message.what = Constants.MUSIC_CURPOS;
						if (messenger != null) 
						{
							try {
								messenger.send(message);
							} catch (RemoteException e) 
							{
							}
						}
						playTimer.postDelayed(this, 500);    //0.5秒后执行
					}
				}
			}
    	};
    	playTimer.postDelayed(playTask, 500);    //0.5秒后开始执行task
    }
    
    /**
     * Starts only a player that is not already playing, preparing it first when stop or a focus
     * loss left it stopped; an IOException from prepare or an illegal state releases the player.
     */
    public void continuePlay() 
    {
    	if (mediaPlayer != null) 
    	{
    		try 
    		{
	    		if (!mediaPlayer.isPlaying()) 
	    		{
	        		if (bNeedPrepare)
	        		{
	        			mediaPlayer.prepare();
	        			bNeedPrepare = false;
	        		}

	        		mediaPlayer.start();

	        		currentState = Constants.PLAY_START;

	        		startTimer();		//启动线程更新进度
	    		}
    		}
    		catch (IllegalStateException | IOException e) 
    		{
				releasePlayer();
			}    		 
    	}
    }
    
    /**
     * A stopped MediaPlayer cannot start again until it is prepared, which bNeedPrepare tells
     * continuePlay.
     */
    public void stop() 
    {
    	if (mediaPlayer != null) 
    	{
    		try {
	    		mediaPlayer.stop();
	    		playTimer = null;
	    		playTask = null;
	    		bNeedPrepare = true;
	    		
	    		currentState = Constants.PLAY_STOP;
    		} 
    		catch (IllegalStateException e) 
    		{
				releasePlayer();
			}
    		
    	}
    }

   /**
    * Reads the current PlaybackParams and changes only the speed, leaving the other fields as they
    * were; callers check for API 23 before calling.
    */
   @TargetApi(Build.VERSION_CODES.M)
   private void SetSpeed(float sp)
   {
	   PlaybackParams p=mediaPlayer.getPlaybackParams();
	   p.setSpeed(sp);
	   mediaPlayer.setPlaybackParams(p);
   }

    /**
     * Takes milliseconds; an illegal state releases the player.
     */
    public void seekPlay(int msec) 
    {
    	if (mediaPlayer != null) 
    	{
    		try
    		{
    			mediaPlayer.seekTo(msec);
    		}
    		catch (IllegalStateException e) 
    		{
				releasePlayer();
			}
    	}
    }

    /**
     * Needs a player and a file opened by start; the speed ids map as in start.
     */
    public void setSpeed(int nType) 
    {
    	if (mediaPlayer != null && sFile != null && !sFile.equals(""))
    	{  
		    //只有Android 6.0以上才能改变速度
		    float sp = 1.0f;
		    switch(nType)
		    {
		      case R.id.music_rate_btn0:
		    	sp = 0.5f;
		    	break;
		      case R.id.music_rate_btn1:
		    	sp = 0.7f;
		    	break;
		      case R.id.music_rate_btn2:
		    	sp = 0.8f;		
		    	break;
		      case R.id.music_rate_btn4:
		    	sp = 1.2f;
		    	break;
		      case R.id.music_rate_btn5:
		    	sp = 1.5f;
		    	break;
		    }

		    try 
		    {
		    	// Rebuilds the player to apply the speed. It remembers whether it was playing and
		    	// where, then reopens and prepares the file and sets the speed on API 23 and
		    	// later. It seeks back and resumes only if it had been playing. For example,
		    	// playing at 42300 ms with btn4 resumes at 42300 ms at 1.2x. The timer fields are
		    	// untouched, so an active progress loop keeps running.
		    	Boolean bPlay = mediaPlayer.isPlaying();
		    	int nStop = mediaPlayer.getCurrentPosition();
		    	mediaPlayer.stop();
		    	mediaPlayer.reset();
		    	mediaPlayer.setDataSource(this, Uri.parse(sFile));
		    	mediaPlayer.prepare();
	    	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		    		SetSpeed(sp);
				mediaPlayer.seekTo(nStop);
				if (bPlay)
					mediaPlayer.start();
			} 
		    catch (IllegalStateException e) 
		    {
				releasePlayer();
			} 
		    catch (IOException e) 
		    {
		    	releasePlayer();
				e.printStackTrace();
			}
		}
    }
}
