/*
 * Shows a grid of books read from a bundled JSON resource and opens LessonActivity for the tapped
 * one. Owned books are marked from per-book shared preferences on every resume. Alongside this it
 * runs a version and notice check: doSysLoad restores state from a binary file in the cache dir
 * and, when the last check is old enough, starts a background download of a version file from
 * cloud storage. The result comes back to the main thread through handler and fileGet, which sets
 * bNeedAnaFile; AnaRefreshFile then parses the file through Sysconfig, and doNotifyUser shows
 * update or notice dialogs. onPause writes the state back with doSysSave, and doSysLoad must read
 * it in the same field order.
 */
package com.pelvaza.cjycer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelvaza.cjycer.alertdlg.SweetAlertDialog;
import com.sina.cloudstorage.SDKGlobalConfiguration;
import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCSClient;
import com.sina.cloudstorage.services.scs.model.S3Object;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

	public GridView mainView;
	public ArrayList<Map<String, Object>> listItems;
	public SimpleAdapter smp;
	public ArrayList<BookModel> bookList;
	public Button showBtn;
	private AlertDialog mainenterDialog = null;
	/**
	 * Set by doSysLoad when the last check is older than the check interval; it then triggers
	 * askNewVersion.
	 */
	private Boolean bAskNewVersion = false;
	/**
	 * True while a downloaded version file is waiting to be parsed by AnaRefreshFile; it is saved
	 * and reloaded, so a pending file survives a restart.
	 */
	public Boolean bNeedAnaFile = false;
	/**
	 * Time in milliseconds of the last server check. doSysSave replaces 0 with the current time
	 * before writing it.
	 */
	public long nAskFileTime = 0;
	Handler handler = null;
	public BookModel m_curBook=null;
	public String sCurAskFile = "";
	public String sCurAskFileDst = "";
	public SweetAlertDialog versionDlg = null;
	/**
	 * Version number the user asked not to be reminded about; doNotifyUser skips the update prompt
	 * while it equals the server's current version.
	 */
	public int noAskVersion = 0;
	/**
	 * Number of the last notice shown; showNotify shows a notice only when the server's number
	 * differs, so each notice appears once.
	 */
	public int lastNotifyNo = 0;
	public Boolean bShowNotify = false;
	/**
	 * Set when the server's minimum version exceeds this app's version; every grid tap then
	 * reopens the update prompt instead of a book.
	 */
	public Boolean bMustRefresh = false;
	/**
	 * The minimum version in force when bMustRefresh was set, saved so doSysLoad can tell whether
	 * a pending file still matters.
	 */
	public int mustVersion = 0;
	/**
	 * True between onResume and onPause; fileGet parses a fresh download at once only while this
	 * is true.
	 */
	public Boolean isFront = false;
	
	protected void hideBottomUIMenu() {
		int uiOptions;
		// From KitKat the flags add fullscreen and immersive mode, so a touch does not bring the
		// navigation bar back; older versions can only hide the navigation bar, which any touch
		// shows again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		m_curBook=null;
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The translucent status and navigation flags exist only from KitKat, hence the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {		
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_main);

		View topBar = findViewById(R.id.main_topbar);

		Button btn = (Button) topBar.findViewById(R.id.main_backbutton);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn1 = (Button) topBar.findViewById(R.id.main_help);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help button opens a bundled HTML page from the app's assets in
				// WebViewActivity.
				String uriStr = "file:///android_asset/readme.html";

				Intent in = new Intent();
				in.setClass(MainActivity.this, WebViewActivity.class);
				in.putExtra("uri", uriStr);
				in.putExtra("from", "MainActivity");
				startActivity(in);
			}
		});
		
		showBtn = (Button) topBar.findViewById(R.id.main_show);
		showBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ShowDialog reports the chosen URL, which is then handed to whichever app handles
				// ACTION_VIEW for it.
				ShowDialog showDlg = new ShowDialog(MainActivity.this);
				showDlg.setClickListener(new ShowDialog.OnShowClickListener() {

					@Override
					public void onClick(String url) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri
								.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				});
				showDlg.show();
			}
		});

		// The unique ID must be set before onResume, because loadBuyInfo builds each purchase key
		// from it.
		Constants.MYUNIQUEID = getUID();

		// doSysLoad runs after loadData because it reads and writes one record per entry of
		// bookList. If the JSON fails to parse, none of the grid is set up.
		if (loadData()) {
			doSysLoad();
			mainView = (GridView) findViewById(R.id.gridview);

			listItems = new ArrayList<Map<String, Object>>();

			// The show button stays hidden unless the saved flag or a due version check has turned
			// it on.
			if (!Constants.bCanShowHide) {
				showBtn.setVisibility(View.GONE);
			}

			// 创建一个simpleAdapter
			smp = new SimpleAdapter(this, listItems, R.layout.gridview_item,
					new String[] { "icon", "name", "subname" }, new int[] {
							R.id.icon_img, R.id.name_tr, R.id.subname_tr });

			// The adapter maps the "icon", "name" and "subname" keys of each listItems entry to
			// the three views of gridview_item; onResume fills the list.
			mainView.setAdapter(smp);

			mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The grid position matches the bookList index because onResume builds
					// listItems in bookList order.
					m_curBook=bookList.get(position);
					// While a mandatory update is pending no book opens, and the tap shows the
					// update prompt again.
					if(bMustRefresh) {
						doNotifyUser();
					}
					else if (!m_curBook.bOwned) {
						itemClicked();
					}
					else {
						enterLessonList();
					}
				}
			});
		}
	}

	/**
	 * Sends the selected book to LessonActivity as an extra, so BookModel must be Serializable or
	 * Parcelable for putExtra to accept it.
	 */
	public void enterLessonList() {

		Intent in = new Intent();
		in.setClass(this, LessonActivity.class);
		in.putExtra("curBook", m_curBook);
		startActivity(in);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Rebuilds bookList from the raw JSON array in array order. That order sets grid positions and
	 * the order of book records in the saved state file. Returns false only when the text is not
	 * valid JSON.
	 */
	public Boolean loadData() {
		bookList = new ArrayList<BookModel>();

		Resources res = getResources();

		try {
			InputStream inStream = res.openRawResource(R.raw.product);

			InputStreamReader inputReader = new InputStreamReader(inStream);
			BufferedReader buffReader = new BufferedReader(inputReader);

			String JsonStr = "";
			String line = "";
			try {
				// Lines are joined without separators; JSON treats line breaks between tokens as
				// whitespace, so nothing is lost.
				while ((line = buffReader.readLine()) != null)
					JsonStr += line;
				buffReader.close();
			} catch (IOException e) {

			}

			// An IOException while reading is ignored, so parsing gets whatever text was read
			// before it.
			JSONArray jsonArray = new JSONArray(JsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				String name = jsonObject.optString("sBookName");
				String subname = jsonObject.optString("subname");
				String im = jsonObject.optString("imageurl");
				// getIdentifier turns the "imageurl" name into a drawable resource ID, returning 0
				// when no such drawable exists.
				int id = res.getIdentifier(im, "drawable", getPackageName());
				BookModel b = new BookModel(name, id, subname);
				b.dicname = jsonObject.optString("dicname");
				b.wordpath = jsonObject.optString("wordpath");
				b.sProductID = jsonObject.optString("sProductID");
				bookList.add(b);
			}

		} catch (JSONException e) {
			return false;
		}

		return true;
	}

	/**
	 * An unowned book also opens the lesson list, so both branches of the tap handler reach the
	 * same screen.
	 */
	public void itemClicked() {
		
		enterLessonList();
	}

	private void doBuy() {
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// With isFront false, a download that finishes in the background waits for the next
		// onResume before it is parsed.
		isFront = false;
		
		// State is written on every pause, so the check time and prompt choices persist even if
		// the process is killed afterwards.
		doSysSave();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every grid entry is rebuilt on each resume, so purchase flags stored in preferences
		// while away show up; owned books get a suffix on their subtitle.
		listItems.clear();
		BookModel b;		
		for (int i = 0, n = bookList.size(); i < n; ++i) {
			b = bookList.get(i);
			loadBuyInfo(b);

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("icon", b.imageurl);
			listItem.put("name", b.sBookName);

			if (b.bOwned) {
				listItem.put("subname", b.subname + "(已购)");
			} else {
				listItem.put("subname", b.subname);
			}

			listItems.add(listItem);
		}
		smp.notifyDataSetChanged();
		
		// A file still waiting to be parsed, for example one that arrived while the activity was
		// in the background, is handled here.
		isFront = true;
		AnaRefreshFile();
	}

	/**
	 * Reads up to four lines of the downloaded file and hands them in order to anaCheckModel,
	 * anaVersion, anaNotify and anaNotifyURL.
	 */
	public void AnaRefreshFile() {
		if(!bNeedAnaFile) {
			return;
		}
		
		String s = getCacheDir().getAbsolutePath() + Constants.LocalNewVersionFile;

		File verfile = new File(s);
		Boolean bRead = false;
		if (verfile.exists()) {
			try {
				InputStream inStream = new FileInputStream(verfile);
				InputStreamReader inputReader = new InputStreamReader(inStream);
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line = "";
				// Each line's parse error is caught on its own, so a bad version line still lets
				// the notice lines be read. A file with fewer lines stops at the first missing
				// one.
				for (int i = 0; i < 4; i++) {
					line = buffReader.readLine();
					if (line != null) {
						if (i == 0) {
							try {
								Sysconfig.anaCheckModel(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (i == 1) {
							try {
								Sysconfig.anaVersion(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (i == 2) {
							try {
								Sysconfig.anaNotify(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (i == 3) {
							try {
								Sysconfig.anaNotifyURL(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						break;
					}
				}
				// bRead becomes true once the file opens and reads without IOException, even if it
				// had no lines; doNotifyUser then decides whether the flag is cleared.
				bRead = true;
				buffReader.close();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
		
		if(bRead) {
			doNotifyUser();
		} else {
			// Without a readable file there is nothing to show, so the pending flag is dropped.
			bNeedAnaFile = false;
		}
	}
	
	/**
	 * Shows a notice only when its type is nonzero and its number differs from lastNotifyNo.
	 * lastNotifyNo is updated before showing, so dismissing the notice does not bring it back.
	 * Otherwise any open versionDlg is dismissed, which is how the version prompt closes after the
	 * user picks remind or don't remind.
	 */
	public void showNotify() {
		if(Sysconfig.nNotifyType != 0 && lastNotifyNo != Sysconfig.nNotifyNo) {
			lastNotifyNo = Sysconfig.nNotifyNo;
			// The dialog from doNotifyUser may still be open here; its text and buttons are
			// replaced instead of a second dialog being stacked.
			if(versionDlg == null) {
				versionDlg = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
			}
			versionDlg.setTitleText("通知");
			versionDlg.setContentText(Sysconfig.sShowNotify);
			// Type 2 adds a button that opens sNotifyAppUrl; any other nonzero type shows only a
			// close button.
			if(Sysconfig.nNotifyType == 2) {
				versionDlg.setConfirmText("去看看");
				versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
							
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(Sysconfig.sNotifyAppUrl);
						intent.setData(content_url);
						startActivity(intent);						
						
						versionDlg.dismiss();
						versionDlg = null;
					}
				});	
				versionDlg.setCancelText("退出");
				versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {	
						versionDlg.dismiss();
						versionDlg = null;
					}
				});
			} else {
				versionDlg.hideCancelBtn();
				versionDlg.setConfirmText("退出");
				versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {				
					@Override
					public void onClick(SweetAlertDialog sDialog) {							
						versionDlg.dismiss();
						versionDlg = null;
					}
				});
			}
			versionDlg.show();
		} else {
			if(versionDlg != null) {
				versionDlg.dismiss();
				versionDlg = null;
			}
		}
	}

	/**
	 * Chooses between three outcomes from the parsed server data: nothing, an update prompt, or a
	 * notice. For example, with MyVersion 5, nCurVersion 7 and noAskVersion 0 the prompt shows; it
	 * is mandatory if nMinVersion is 6 and optional if nMinVersion is 5.
	 */
	public void doNotifyUser() {
		
		// This market's check-mode flag turns off all version and notice prompts.
		if(Sysconfig.bCheckModeList[Constants.MyMarket]) {
			bNeedAnaFile = false;
		}
		else if (Constants.MyVersion < Sysconfig.nCurVersion
				&& noAskVersion != Sysconfig.nCurVersion) {
			
			versionDlg = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
			versionDlg.setTitleText("新版本更新提示");
			
			// A minimum version above this app's version makes the update mandatory. There is no
			// cancel button, and every book tap reopens this dialog through bMustRefresh.
			if(Constants.MyVersion < Sysconfig.nMinVersion) {
				versionDlg.setContentText("您的版本太低，无法运行，需要 立即更新！"+Sysconfig.sShowVersion);
				versionDlg.hideCancelBtn();
				bMustRefresh = true;
				mustVersion = Sysconfig.nMinVersion;
			} else {
				// The optional prompt's cancel button does not close the dialog. It turns the
				// dialog into a second question whose two buttons set or clear noAskVersion and
				// then call showNotify, which shows a pending notice in the same dialog or closes
				// it.
				if(noAskVersion != Sysconfig.nCurVersion){
				versionDlg.setContentText("有新的版本发布了，您需要更新吗？"+Sysconfig.sShowVersion);
				versionDlg.setCancelText("不更新");
				bMustRefresh = false;
				mustVersion = 0;
				versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {					
						@Override
					public void onClick(SweetAlertDialog sDialog) {
							
							versionDlg.setContentText("下次提醒该版本吗！");
							versionDlg.setCancelText("不提醒");
							versionDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {					
								@Override
							public void onClick(SweetAlertDialog sDialog) {
									
									noAskVersion = Sysconfig.nCurVersion;
									
									showNotify();									
									
									bNeedAnaFile = false;
								}
							});
							versionDlg.setConfirmText("提醒");
							versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {					
								@Override
							public void onClick(SweetAlertDialog sDialog) {
									noAskVersion = 0;
									
									showNotify();									
									
									bNeedAnaFile = false;
								}
							});		
						}
					});
					}
			}
			// The update button opens sAppUrl. bNeedAnaFile stays true while the prompt is open
			// and only a button clears it, so an unanswered prompt is parsed and shown again on
			// the next resume.
			versionDlg.setConfirmText("更新");
			versionDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri
							.parse(Sysconfig.sAppUrl);
					intent.setData(content_url);
					startActivity(intent);
					
					versionDlg.dismiss();
					versionDlg = null;
					
					bNeedAnaFile = false;
					
					// For a mandatory update, the check time is set back to the start of the epoch (0
					// would be saved as now) and saved, so the next start checks again right away.
					// Then the activity closes.
					if(bMustRefresh) {
						nAskFileTime = 1;
						doSysSave();
						finish();
					}
				}
			});
			
			versionDlg.show();
		} else {
			showNotify();			
			bNeedAnaFile = false;
		}
	}

	/**
	 * Writes state in a fixed order that doSysLoad reads back field for field: check time, pending
	 * flag, noAskVersion, lastNotifyNo, mustVersion, one flag per market, then three values per
	 * book. Any change here must be mirrored there.
	 */
	public void doSysSave() {
		String s = getCacheDir().getAbsolutePath() + Constants.sysfile;
		File sysfile = new File(s);

		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(sysfile));

			if (nAskFileTime == 0) {
				nAskFileTime = System.currentTimeMillis();
			}
			out.writeLong(nAskFileTime);
			out.writeBoolean(bNeedAnaFile);
			out.writeInt(noAskVersion);
			out.writeInt(lastNotifyNo);
			out.writeInt(mustVersion);
			
			// Always writes one flag per market, so Sysconfig.bCheckModeList must hold at least
			// MarketNum entries.
			for(int i=0;i<Constants.MarketNum;++i)
			{
				out.writeBoolean(Sysconfig.bCheckModeList[i]);
			}
			
			// Each book record is a boolean, a fixed string and a boolean. Only the first book's
			// last value carries data (bCanShowHide); the rest are fixed values. The record count
			// follows bookList.size(), so the book count must match between save and load.
			int i = 0;
			int sz = bookList.size();
			for (; i < sz; ++i) {
				out.writeBoolean(false);
				out.writeUTF("的水力发电就是");
				if (i == 0) {
					out.writeBoolean(Constants.bCanShowHide);
				} else {
					out.writeBoolean(true);
				}
			}
			out.close();
		} catch (FileNotFoundException e1) {

		} catch (IOException e) {

		}
	}

	/**
	 * Picks the data directory, sets up the storage client, restores saved state and decides
	 * whether to start a version check.
	 */
	public void doSysLoad() {

		File cw = getExternalCacheDir();
		File file = null;
		String s = "";
		if (null != cw) {
			s = cw.getAbsolutePath() + Constants.MyDataPath;
			file = new File(s);
		}

		// The external cache path is kept if it exists or can be created. Only when both fail, or
		// there is no external cache, does it fall back to the internal cache dir.
		if ((file == null || !file.exists())
				&& (file == null || !file.mkdir())) {
			cw = getCacheDir();
			if (cw != null) {
				s = cw.getAbsolutePath() + Constants.MyDataPath;
				file = new File(s);
				if (!file.exists()) {
					file.mkdir();
				}
			}
		}

		Constants.fileDir = s;

		try {
			// Sets a default of eight check-mode flags, which the saved per-market flags then
			// overwrite when a state file exists.
			Sysconfig.anaCheckModel("false,true,true,true,false,true,true,false");
		} catch (Exception e) {

		}

		BasicAWSCredentials credentials = new BasicAWSCredentials(
				"YOUR_ACCESS_KEY",
				"YOUR_SECRET_KEY");

		// download uses this client, and askNewVersion returns false without it.
		Constants.con = new SCSClient(credentials);

		s = getCacheDir().getAbsolutePath() + Constants.sysfile;
		File sysfile = new File(s);
		long nCur = System.currentTimeMillis();
		if (sysfile.exists()) {
			try {
				// An IOException partway through, such as end of file in a file with fewer book
				// records, leaves the fields not yet read at their previous values.
				ObjectInputStream in = new ObjectInputStream(
						new FileInputStream(sysfile));
				nAskFileTime = in.readLong();
				bNeedAnaFile = in.readBoolean();
				noAskVersion = in.readInt();
				lastNotifyNo = in.readInt();
				mustVersion = in.readInt();
				// A stored mustVersion no higher than this app's version turns off analysis of the
				// cached sys_cer file even when the flag was saved as true.
				if(mustVersion <= Constants.MyVersion){
					bNeedAnaFile = false;					
				}
				for(int i=0;i<Constants.MarketNum;++i)
				{
					Sysconfig.bCheckModeList[i] = in.readBoolean();
				}
				int i = 0;
				Boolean b;
				String s1;
				int sz = bookList.size();
				// b and s1 are read only to advance the stream past each book record.
				for (; i < sz; ++i) {
					b = in.readBoolean();
					s1 = in.readUTF();
					if (i == 0) {
						Constants.bCanShowHide = in.readBoolean();
					} else {
						b = in.readBoolean();
					}
				}
				in.close();
			} catch (FileNotFoundException e1) {

			} catch (IOException e) {

			}
			
			// Fires a version check once more than two days have passed since nAskFileTime.
			if ((nCur - nAskFileTime) > Constants.CHECKSERVERTIMER) {
				bAskNewVersion = true;
			} else {
				bAskNewVersion = false;
			}

			// A pending file still on disk is parsed on resume instead of being fetched again; if
			// it has vanished, nothing is pending.
			if (bNeedAnaFile) {
				s = getCacheDir().getAbsolutePath() + Constants.LocalNewVersionFile;
				File tmp = new File(s);
				if (!tmp.exists()) {
					bNeedAnaFile = false;
				} else {
					bAskNewVersion = false;
				}
			} 
		} else {
			// On first run the check time is back-dated so the first server check falls due after
			// PRECHECKTIME rather than the full interval. With interval T and pre-check P, the
			// elapsed time exceeds T once P has passed. The file is written right away, so the
			// next start takes the other branch.
			nAskFileTime = nCur - Constants.CHECKSERVERTIMER + Constants.PRECHECKTIME;
			doSysSave();

			bAskNewVersion = false;
			bNeedAnaFile = false;
		}

		// A due check also turns on the show button and bCanShowHide, which the next doSysSave
		// stores.
		if (bAskNewVersion) {
			if(!Constants.bCanShowHide) {
				Constants.bCanShowHide = true;
				showBtn.setVisibility(View.VISIBLE);
			}
			
			askNewVersion();
		}
	}
	
	/**
	 * Only a successful download is acted on. It marks the file pending, stamps the check time and
	 * saves before parsing, so the file is still pending if parsing never finishes. A failure
	 * changes nothing, so nAskFileTime stays old and the next start tries again.
	 */
	private void fileGet(String requestResult ,Boolean bRet) {
		    
		if(bRet) {

			bNeedAnaFile = true;
			nAskFileTime = System.currentTimeMillis();
			doSysSave();			
			// In the background the file waits for onResume, which calls AnaRefreshFile.
			if(isFront) {
				AnaRefreshFile();
			}
		}
	}
	
	private void fileCallBack(final String requestResult ,final Boolean bRet){
		
		// fileGet touches dialogs and views, so it must run on the main thread; off the main
		// thread it is posted through handler.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					fileGet(requestResult ,bRet);
				}
			});
		}  else {
			fileGet(requestResult ,bRet);
		}
	}

	public Boolean askNewVersion() {
		// Shifts the SDK's global time offset by -300 for this request; download resets it to 0 in
		// its finally block.
		SDKGlobalConfiguration.setGlobalTimeOffset(-300);

		if (Constants.con == null) {
			return false;
		}
		
		// handler must exist before the thread starts, because both download and the error path
		// post to it.
		handler = new Handler(getMainLooper());
		
		sCurAskFile = Constants.SCSSYSFilePath;
		sCurAskFileDst = getCacheDir().getAbsolutePath() + Constants.LocalNewVersionFile;
		
		Thread thread = new Thread(new Runnable(){			
			@Override
			public void run() {
				// Exceptions thrown by download outside its own try, such as from getObject, are
				// reported here as a failed result.
				try{
					download(sCurAskFile ,sCurAskFileDst);
				}
				catch(Exception e) {	
					final String errorMsg = e.getLocalizedMessage();
	                handler.post(new Runnable(){
	                    public void run() {
	                    	fileCallBack(errorMsg ,false);				                    	
	                    }
	                });
				}
			} 			 
		});
		thread.start();
		return true;
	}

	/**
	 * Copies the object into sDestFile in 1 KB chunks and posts the result to the main thread;
	 * bRet is true only when the whole stream was written.
	 */
	public void download(String sFile, String sDestFile) throws Exception {

		String sRet = "文件召唤失败";
		Boolean bRet = false;
		
		S3Object s3Obj = Constants.con.getObject(Constants.BucketName, sFile);

		InputStream in = s3Obj.getObjectContent();

		byte[] buf = new byte[1024];
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(sDestFile));
			for (int count = 0; (count = in.read(buf)) != -1;) {
				// Interruption is checked between chunks, so an interrupted thread stops copying
				// and reports failure.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				out.write(buf, 0, count);
			}
			sRet = "文件召唤成功";
			bRet = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			SDKGlobalConfiguration.setGlobalTimeOffset(0);
			try {
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
		final String resultStr = sRet;
		final Boolean result = bRet;
		handler.post(new Runnable(){
            public void run() {
            	fileCallBack(resultStr ,result);				                    	
            }
        });
	}

	// UDID
	public String getUID() {
		// Builds "35" followed by twelve digits, each a Build field's length mod 10; for example,
		// a field 13 characters long contributes "3".
		String szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		String szAndroidID = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// WIFI MAC地址
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		String szWLANMAC = wm.getConnectionInfo().getMacAddress();
		// The raw Android ID is also stored in Constants.MYDEVICEID.
		Constants.MYDEVICEID = szAndroidID;

		// The combined string is hashed with MD5 and written as 32 hex digits. Each byte is padded
		// to two digits, so 0x0A becomes "0A" after upper-casing rather than "A".
		String szLongID = szDevIDShort + szAndroidID + szWLANMAC;
		// compute md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(szLongID.getBytes(), 0, szLongID.length());
		// get md5 bytes
		byte p_md5Data[] = m.digest();
		// create a hex string
		String szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front (proper
			// padding)
			if (b <= 0xF)
				szUniqueID += "0";
			// add number to string
			szUniqueID += Integer.toHexString(b);
		}
		// hex string to uppercase

		return szUniqueID.toUpperCase();
	}

	/**
	 * Reads ownership from a preferences file named after the book's dicname, under the key
	 * "<unique id>_<dicname>". A missing key counts as not owned, so a flag stored under a
	 * different unique ID is never seen.
	 */
	private void loadBuyInfo(BookModel md) {
		String key;
		SharedPreferences ed;
		ed = getSharedPreferences(md.dicname, Context.MODE_PRIVATE);

		key = Constants.MYUNIQUEID + "_" + md.dicname;

		md.bOwned = ed.getBoolean(key, false);
	}
}
