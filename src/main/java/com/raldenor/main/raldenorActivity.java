/*
 * Shows a sectioned news list. For each section it downloads an XML feed on a worker thread,
 * stores the items through z_dbFile, then reloads that store into m_listItem on the UI thread, so
 * the list always reflects the database. Once a list is shown, mHandlerProgress waits for any
 * previous image thread to end and starts a new one. That thread fetches each item's thumbnail,
 * scales it to 60x60, caches the raw bytes on disk and refreshes the list. At startup an intro
 * activity and an init thread run side by side; whichever finishes second closes the intro and
 * runs the startup network check. Network actions record a code in m_nActionGB so the mobile-data
 * warning dialog can replay the same action afterwards.
 */
package com.raldenor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class raldenorActivity extends Activity {
	/**
	 * Banner ad. It is configured here but only started and attached to the layout when the
	 * interstitial listener reports a load.
	 */
	AdView adView;
	AdInterstitial adInterstitial;
	
	/**
	 * Display name of the current section. It is shown in the status bar and baked into the
	 * download dialog's text when dialog 1 is created.
	 */
	private String	m_strCurrentSectionName;
	/**
	 * Button background drawables per button: the V set is used in portrait, the H set in
	 * landscape, and the unsuffixed field is the set last applied. The selected section's button
	 * uses its "ov" drawable.
	 */
	private int 	m_btn01Img, m_btn01ImgV, m_btn01ImgH ;
	private int 	m_btn02Img, m_btn02ImgV, m_btn02ImgH ;
	private int 	m_btn03Img, m_btn03ImgV, m_btn03ImgH ;
	private int 	m_btn04Img, m_btn04ImgV, m_btn04ImgH ;
	/**
	 * Startup handshake flags. m_bTStartDel is true while the first-run wipe runs, m_bTFinishInit
	 * once init (and any wipe) is done, and m_bTFinishIntro once the one-second intro timer has
	 * fired. Whichever side completes second closes the intro and calls fnIsConnection3G(true).
	 */
	private boolean m_bTStartDel = false;
	private boolean m_bTFinishInit = false;
	private boolean m_bTFinishIntro = false;

	/**
	 * Cooperative stop flag for the image thread, which checks it before each item and again after
	 * each download.
	 */
	private boolean m_bTRun = true;
	/**
	 * While true, fnSetNews and the other network actions skip the repeat connectivity check,
	 * because the startup path has already run fnIsConnection3G(true); only fnSetNews clears it.
	 */
	private boolean m_bTFirstload = true;
	/**
	 * True once the user has been warned about, or accepted, mobile data, so the warning dialog is
	 * not shown again until Wi-Fi is seen.
	 */
	private boolean m_bTConnect3G = false;
	
	/**
	 * Indeterminate dialog for a news download (dialog id 1). The worker thread changes its
	 * message only through m_Handler.
	 */
	private ProgressDialog m_progdlg;
	/**
	 * Created in onCreate on the UI thread; worker threads post every view and adapter update
	 * through it.
	 */
	private Handler m_Handler;

	/**
	 * Index of the current section. It selects the z_dbFile table, the column in m_strSection and
	 * the slot in m_bTCheckAllImg. The buttons pass 0, 8 and 9, the category dialog 1 to 7, and
	 * the scrap view passes TABLE_NUM_SCRAP.
	 */
	private int 	m_niNewsDBIndex = 0;
	/**
	 * Row position of the last long-pressed item; fnScrap_Remove(1) removes the list row at this
	 * index.
	 */
	private int		m_nCurPosition = 0;
	/**
	 * Dialog 7's positive button reads this code to repeat the action that was held back by the
	 * mobile-data warning.
	 */
	private int		m_nActionGB = 0; // 0 : set news, 1 : open content, 2: inform mail, 3: news mail, 4: twitter
	/**
	 * Section asked for by the last fnSetNews, so that dialog 7 can replay action 0 with it.
	 */
	private int		m_nActionNewsDBIndex = 0;

	/**
	 * Item last tapped or long-pressed. The menu actions read it, and the scrap actions reset it
	 * to null afterwards.
	 */
	private clsNewsItem m_nsCurClickItem;
	/**
	 * Article URL of the last tapped row, kept so that dialog 7 can replay fnNewActivity.
	 */
	private String	m_strContentURL;
	
	/**
	 * Set by fnInit from whether the image folder exists. fnTimer never starts thumbnail downloads
	 * while it is false.
	 */
	private boolean m_bTHasSDCard = true;
	/**
	 * Per-section flag set when the image thread has walked the whole list, so fnTimer skips that
	 * section. It is cleared again when a download returns new items; the size of 12 bounds the
	 * usable section indexes.
	 */
	private boolean m_bTCheckAllImg[] = new boolean[12] ;
	/**
	 * Current orientation; OnClick_btns uses it to choose between the V and H drawable sets.
	 */
	private boolean m_vertical = true;
	/**
	 * Horizontal progress dialog for a data reset (dialog id 10), advanced by mHandlerProgress
	 * messages 2 and 3.
	 */
	ProgressDialog mProgressDialog;
	
	ListView m_vwList;
	listAdapter m_myArrayAdt;
	ImageView m_vwLogo;
	TextView m_vwStatus;

	/**
	 * The four section buttons in order. OnClick_btns tells them apart by comparing against these
	 * indexes.
	 */
	ArrayList<Button> m_listBtn = new ArrayList<Button>(); 
	/**
	 * Also walked by the image thread; expanding a main row inserts its related items into this
	 * same list.
	 */
	ArrayList<clsNewsItem> m_listItem = new ArrayList<clsNewsItem>(); // arrayadapter item
	/**
	 * The parser fills it newest-first by inserting at index 0. Afterwards the variable is
	 * reassigned to hold the list read back from the database.
	 */
	ArrayList<clsNewsItem> m_listItemTmp = new ArrayList<clsNewsItem>(); // for xml parse
	
	/**
	 * URL handed to the download thread; an empty string means the scrap section, which needs no
	 * network.
	 */
	private String	m_strRequestURL;
	/**
	 * Folder returned by fnFolder_Create. Thumbnails are cached here as <article number>.img, with
	 * scraps in its scrap subfolder.
	 */
	private String  m_strImgFolder;
    /**
     * Current image thread; mHandlerProgress polls isAlive on it before starting another.
     */
    Thread m_thread;
    
    private CommonUtil m_util;
	private z_dbFile m_dbFile; 
	/**
	 * Holds the Twitter credentials passed to the content activity and updated from that
	 * activity's result.
	 */
	z_twitter m_twit=null;

		
	/**
	 * Wires the ads, views, helpers and list adapter, and applies the orientation layout. It then
	 * starts the intro and the init thread in that order.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        m_Handler = new Handler();
        
        adView = new AdView(this);
        adView.setClientId("AX0004221");
        adView.setSlotNo(2);
        adView.setAnimationType(AdView.AnimationType.ROTATE3D_180_VERTICAL);
        adView.setRefreshInterval(20);
        adView.setUseBackFill(true);
        adView.setTestMode(false);
        
        // Interstitial ad. fnShowIntro's timer shows it when one can be loaded, and its listener
        // attaches the banner.
        adInterstitial = new AdInterstitial(this);
        adInterstitial.setClientId("AX0004222");
        adInterstitial.setSlotNo(3);
        adInterstitial.setTestMode(false);
        adInterstitial.setUseBackFill(false);
        adInterstitial.setListener(mAdListener);
                
        m_vwList = (ListView)findViewById(R.id.list);
        m_vwStatus = (TextView)findViewById(R.id.status);
		m_vwLogo = (ImageView)findViewById(R.id.vwLogo);

		m_twit = new z_twitter(this);
		m_util = new CommonUtil(this);
		m_dbFile = new z_dbFile(this);
		
		m_listBtn.add((Button)findViewById(R.id.menuBtn1));
		m_listBtn.add((Button)findViewById(R.id.menuBtn2));
		m_listBtn.add((Button)findViewById(R.id.menuBtn3));
		m_listBtn.add((Button)findViewById(R.id.menuBtn4));
	
		// All four buttons share one listener, which identifies the pressed button by object
		// identity.
		for(int i=0 ; i<m_listBtn.size() ; i++)
			m_listBtn.get(i).setOnClickListener(OnClick_btns);
		for(int i=0 ; i<m_bTCheckAllImg.length ; i++)
			m_bTCheckAllImg[i] = false;
		
        // The initial drawables highlight the first button, matching the default section index 0.
        m_btn01ImgV = R.drawable.btnv01ov ; m_btn02ImgV = R.drawable.btnv02 ; m_btn03ImgV = R.drawable.btnv03 ; m_btn04ImgV = R.drawable.btnv04 ;
        m_btn01ImgH = R.drawable.btnh01ov ; m_btn02ImgH = R.drawable.btnh02 ; m_btn03ImgH = R.drawable.btnh03 ; m_btn04ImgH = R.drawable.btnh04 ;
        
        // The adapter wraps m_listItem itself, so changing that list and calling
        // notifyDataSetChanged is enough to redraw.
        m_myArrayAdt = new listAdapter(this, m_listItem);
        m_vwList.setAdapter(m_myArrayAdt);
        m_vwList.setOnItemClickListener(OnClickItem_AdapterView); 
        m_vwList.setOnItemLongClickListener(OnClickItemLong_AdapterView); 
        // Lets the arrow image inside each row take its own clicks (OnClick_imageView) alongside
        // the row click listeners.
        m_vwList.setItemsCanFocus(true);

        // portrait,landscape ...        
        Configuration config = getResources().getConfiguration();
        // Landscape collapses the logo to 0x0 and gives the button bar weight 4. Portrait gives
        // the bar weight 7 and keeps the logo's layout size. onConfigurationChanged repeats the
        // same choices.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	m_vertical = false;
        	m_vwLogo.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        	m_vwLogo.setBackgroundResource(R.drawable.bgh);
	        findViewById(R.id.btnBar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 4f));
	        
	        m_listBtn.get(0).setBackgroundResource(m_btn01ImgH);
			m_listBtn.get(1).setBackgroundResource(m_btn02ImgH);
			m_listBtn.get(2).setBackgroundResource(m_btn03ImgH);
			m_listBtn.get(3).setBackgroundResource(m_btn04ImgH);
			
        } else {
        	m_vertical = true;
        	findViewById(R.id.btnBar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 7f));
        	m_vwLogo.setBackgroundResource(R.drawable.bgv);
        	m_listBtn.get(0).setBackgroundResource(m_btn01ImgV);
			m_listBtn.get(1).setBackgroundResource(m_btn02ImgV);
			m_listBtn.get(2).setBackgroundResource(m_btn03ImgV);
			m_listBtn.get(3).setBackgroundResource(m_btn04ImgV);
        }
	        
	    // Intro and init run at the same time; the handshake flags decide which one finishes
	    // startup.
	    fnShowIntro();
	    fnInit();
    }


	@Override
	protected void onPause() {
		super.onPause();
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts the intro activity with request code 1001 and posts a one-second timer. If init has
	 * finished and no first-run wipe is running, the timer closes the intro, shows an interstitial
	 * if one can load, and runs the startup network check.
	 */
	void fnShowIntro() {
		Intent intent = new Intent(this, x_introActivity.class); 
		startActivityForResult(intent, 1001);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if(!m_bTStartDel && m_bTFinishInit) {
						Log.i("raldenor", "check 2");
						finishActivity(1001);
				    	if(adInterstitial.canLoadInterstitail()) {
				    		adInterstitial.loadAndShow();
				    	}
						fnIsConnection3G(true);
					}
					// Set even when init is still running, so that fnInit's posted runnable or the
					// end of fnDelAll closes the intro instead. Any exception in this timer is
					// swallowed.
					m_bTFinishIntro = true;
			    } catch(Exception e) {}		
			}
		}, 1000);
	}

	/**
	 * The worker thread creates the image and scrap folders and hands the image path to z_dbFile.
	 * It then posts to the UI thread, which either starts the first-run wipe or marks init done.
	 */
	void fnInit() {
		new Thread() {
	        public void run() {
	        	m_strImgFolder = m_util.fnFolder_Create("raldenor");
	        	m_util.fnFolder_Create("raldenor/scrap");
	        	m_dbFile.fnSetImagePath(m_strImgFolder);
	        	
	        	// If the folder could not be created, thumbnail downloading stays off for the
	        	// whole session.
	        	m_bTHasSDCard = m_util.fnFileAndFolder_Exist(m_strImgFolder);
	        	m_Handler.post(new Runnable() {
	    			public void run() {
	    				// On first run the data is wiped first; because m_bTStartDel is set,
	    				// fnDelAll completes the handshake when it finishes.
	    				if(m_dbFile.fnIsFirstTime()) {
	    					m_bTStartDel = true;
	    					fnDelAll();
	    				}
	    				else {
	    					m_bTFinishInit = true;
	    					if(m_bTFinishIntro) {
	    						finishActivity(1001);
		    					fnIsConnection3G(true);
	    					}
	    				}
	    			}
	    		});
	        }
        }.start();
	}
	
	/**
	 * Two modes. With btFirst true it is the startup gate: no network shows dialog 6 (exit),
	 * mobile data shows dialog 5 (connect or exit), and anything else loads the current section.
	 * With btFirst false it guards an action and returns false when the action may go ahead, or
	 * true after showing dialog 8 or 7. Callers proceed only on false.
	 */
	boolean fnIsConnection3G(boolean btFirst) {
		ConnectivityManager cMgr = (ConnectivityManager)getSystemService (Context.CONNECTIVITY_SERVICE);  
		
		NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		
		if(btFirst) {
			// A network that is still connecting counts as available.
			if (netInfo == null || (netInfo.getState() != NetworkInfo.State.CONNECTED && netInfo.getState() != NetworkInfo.State.CONNECTING)) showDialog(6);
			else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				m_bTConnect3G = true;
				showDialog(5);
			}
			else fnSetNews(m_niNewsDBIndex);
		} else {
			if (netInfo == null || (netInfo.getState() != NetworkInfo.State.CONNECTED && netInfo.getState() != NetworkInfo.State.CONNECTING)) showDialog(8);
			else if(!m_bTConnect3G && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				showDialog(7);
				m_bTConnect3G = true;
			}
			else {
				// Back on Wi-Fi the flag is cleared, so the next switch to mobile warns again.
				if(m_bTConnect3G && netInfo.getType() == ConnectivityManager.TYPE_WIFI) m_bTConnect3G = false;
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Records action 0 for replay, stops the image thread, switches the section, builds the feed
	 * URL and starts the download.
	 */
	private void fnSetNews(int nGB) {
		m_nActionGB = 0;
		m_nActionNewsDBIndex = nGB;
		// On the first load the connectivity check is skipped entirely because of short-circuit
		// evaluation.
		if(m_bTFirstload || !fnIsConnection3G(false)) {
			m_bTFirstload = false;
			// The image thread is stopped before m_niNewsDBIndex changes, because that thread
			// marks m_bTCheckAllImg at the current index.
			fnThread_ImgDownStop();
			
			m_niNewsDBIndex = nGB;
			// Row 0 of m_strSection holds the display names and row 1 the section numbers sent to
			// the server.
			m_strCurrentSectionName = m_dbFile.m_strSection[0][nGB];
			final String strSectionNum = m_dbFile.m_strSection[1][nGB];
			m_vwStatus.setText(m_strCurrentSectionName);

			if(m_vwList.getCount()  != 0)
				m_vwList.setSelection(0);
			
			String strURL;
			
			// The scrap section has no feed; the empty URL makes fnGetNewsXML skip the network and
			// only read the stored scraps.
			if(nGB == m_dbFile.TABLE_NUM_SCRAP) // scrap
				strURL = "";
			else {
				// The stored time of the section's latest item is sent URL-encoded as the
				// timestamp parameter, with display=30 and start=1.
				String strLastTime = m_dbFile.fnGetLatestNewsTime(m_niNewsDBIndex);
				strURL = "http://www.newsfeed.example/news/android/NewsOut.asp?section=";
				strURL += strSectionNum;
				strURL += "&query=&display=30&start=1&output=xml&timestamp=";
				// If encoding fails, only a stack trace is printed and the URL ends with an empty
				// timestamp.
				try {
					strURL += URLEncoder.encode(strLastTime,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			fnGetNewsXML(strURL);
		}
	}	
	
    /**
     * Shows dialog 1, then a worker thread fetches and parses the feed and writes the items to
     * z_dbFile. It then posts a UI task that reloads the section from the database into
     * m_listItem, closes the dialog and schedules thumbnails. A failed download or parse still
     * shows whatever is stored.
     */
    void fnGetNewsXML( String strURL) {
    	m_strRequestURL = strURL;
    	showDialog(1);
    	
        new Thread() {
        	public void run() {
                if(m_strRequestURL.length() != 0) { // no scrap
                	try {
                		URL xmlURL = new URL(m_strRequestURL);
                		try {
                			clsNewsItem ns = null;
                			clsNewsItem nsRel = null;
                			m_listItemTmp.clear();
                			
                			// Connect and read timeouts are 10 seconds each. A timeout, like any
                			// other IOException, silently skips the database write.
                			URLConnection conn = xmlURL.openConnection();
                        	conn.setConnectTimeout(10000);
                        	conn.setReadTimeout(10000);
                        	conn.connect();
                        	
                			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                			XmlPullParser parser = parserCreator.newPullParser();

                			// A null encoding lets the parser take the charset from the XML
                			// itself.
                			InputStream is = conn.getInputStream();
                			parser.setInput(is, null);
                			int parserEvent = parser.getEventType();
                			String tag;
                			while (parserEvent != XmlPullParser.END_DOCUMENT) {
                				switch (parserEvent) {
	                				case XmlPullParser.START_TAG:
 										tag = parser.getName();
 										
 										// Small state machine: ns is the open <item> and nsRel the
 										// open <r_item> inside it. Field tags arriving while the
 										// matching object is null are ignored. nextText consumes
 										// the element text up to its end tag.
 										if(tag.compareTo("item") == 0) {
 											// A second <item> start before the closing tag keeps
 											// the current item rather than starting a new one.
 											if(ns == null) ns = new clsNewsItem();
 										} else if(tag.compareTo("article_num") == 0) {
 											if(ns != null)
 												ns.Set_ArtNum(parser.nextText());
 										}
 										else if(tag.compareTo("title") == 0) {
 											if(ns != null)
 												ns.Set_Title(parser.nextText());
 										}
 										else if(tag.compareTo("subTitle") == 0) {
 											if(ns != null)
 												ns.Set_Sub(parser.nextText());
 										}
 										else if(tag.compareTo("pubDate") == 0) {
 											if(ns != null)
 												ns.Set_Date(parser.nextText());
 										}
 										else if(tag.compareTo("link") == 0) {
 											if(ns != null)
 												ns.Set_Url(parser.nextText());
 										}  else if(tag.compareTo("image") == 0) {
 											// An empty image element leaves the item's image URL
 											// unchanged.
 											if(ns != null) {
 												String strBmpURL = parser.nextText();
 	 											if(strBmpURL.length() != 0)
 	 												ns.Set_ImgUrl(strBmpURL);
 											}
 										} else if(tag.compareTo("r_item") == 0) {
 											// A related item is marked as non-main, and the
 											// parent's related list is created on first use.
 											if(ns != null && nsRel == null) {
 												if(ns.listItemRe == null)
 													ns.listItemRe = new ArrayList<clsNewsItem>();
 												nsRel = new clsNewsItem();
 												nsRel.Set_Main(false);
 											}
 										} else if(tag.compareTo("r_article_num") == 0) {
 											if(ns != null && nsRel != null)
 												nsRel.Set_ArtNum(parser.nextText());
 										}
 										else if(tag.compareTo("r_title") == 0) {
 											if(ns != null && nsRel != null)
 												nsRel.Set_Title(parser.nextText());
 										}
 										else if(tag.compareTo("r_subTitle") == 0) {
 											if(ns != null && nsRel != null)
 												nsRel.Set_Sub(parser.nextText());
 										}
 										else if(tag.compareTo("r_link") == 0) {
 											if(ns != null && nsRel != null)
 												nsRel.Set_Url(parser.nextText());
 										}  else if(tag.compareTo("r_image") == 0) {
 											if(ns != null && nsRel != null) {
 												String strBmpURL = parser.nextText();
 	 											if(strBmpURL.length() != 0)
 	 												nsRel.Set_ImgUrl(strBmpURL);
 											}
 										} break;
	                				case XmlPullParser.END_TAG:
										tag = parser.getName();
 										// Each related item is inserted at the front of its
 										// parent's list, so related items end up in reverse feed
 										// order.
 										if(tag.compareTo("r_item") == 0) {
 											if(ns != null && nsRel != null)
 												ns.listItemRe.add(0, nsRel);
 											nsRel = null;
 										}
 										// Items are inserted at index 0. Example: a feed A, B, C
 										// reaches fnWrite as [C, B, A].
 										if(tag.compareTo("item") == 0) {
 											if(ns != null)
 												m_listItemTmp.add(0, ns);
 											ns = null;
 										} break;
	                				default: break;
                				}
                				parserEvent = parser.next();
                			}
                			is.close();
                			
                			// While fnWrite runs, the dialog switches to a saving message; this is
                			// posted because the dialog belongs to the UI thread.
                			m_Handler.post(new Runnable() {
                    			public void run() {
                    				if(m_progdlg != null && m_progdlg.isShowing())
                    					m_progdlg.setMessage("뉴스를 저장중입니다. 잠시만 기다려 주십시오");
                    			}
                    		});
                    			
                			// New items may carry images not yet fetched, so the section's "all
                			// images done" flag is cleared.
                			if(m_listItemTmp.size() != 0)
                				m_bTCheckAllImg[m_niNewsDBIndex] = false;
                			
                			m_dbFile.fnWrite(m_niNewsDBIndex, m_listItemTmp);
                		} catch (XmlPullParserException e) {
                			e.printStackTrace();
                		} catch (SocketTimeoutException t) {
                		}
                	} catch (IOException e) {   	
                	}
                }
        	
            	// Runs in every case: for the scrap section, after a successful write and after a
            	// failure.
            	m_Handler.post(new Runnable() {
					public void run() {
						m_listItem.clear();
						m_listItemTmp.clear();
					
						// The section is rebuilt from storage and copied element by element into
						// m_listItem. The adapter keeps its reference to m_listItem, so it stays
						// valid.
						if(m_niNewsDBIndex == m_dbFile.TABLE_NUM_SCRAP) 
							m_listItemTmp = m_dbFile.fnRead_Scrap();
			                else 
			                	m_listItemTmp = m_dbFile.fnRead(m_niNewsDBIndex);
 			            
						for(int i=0 ; i<m_listItemTmp.size() ; i++)
							m_listItem.add(m_listItemTmp.get(i));
						
						m_listItemTmp.clear();
						// Removing the dialog instead of dismissing it forces onCreateDialog to
						// rebuild it, so the next download shows the new section name.
						removeDialog(1);
			           
						m_myArrayAdt.notifyDataSetChanged();
						// Starts the thumbnail pass for the list just shown.
						fnTimer();
					}
            	});
        	}
    	}.start();
    }

    
    /**
     * Posts message 1 after 500 ms, but only when storage is usable and the current section still
     * has unchecked images.
     */
    void fnTimer() {
		if(m_bTHasSDCard && !m_bTCheckAllImg[m_niNewsDBIndex]) mHandlerProgress.sendEmptyMessageDelayed(1, 500);
	}
    
    /**
     * Clears the run flag and cancels any pending start. A running thread exits at its next flag
     * check, which can come after the download in progress.
     */
    private void fnThread_ImgDownStop() {
    	m_bTRun = false;
    	mHandlerProgress.removeMessages(1);
    }
    
	/**
	 * Walks m_listItem and downloads each item that has an image URL longer than 10 characters and
	 * no bitmap. It decodes the bytes, scales them to 60x60, sets the bitmap on the item, saves
	 * the raw bytes in the image folder and posts a list refresh.
	 */
	private void fnThread_ImgDownBegin() {
        m_thread = new Thread(new Runnable(){
            @Override 
            public void run() {
            	m_bTRun = true;
            	// The size is read once, so rows inserted later by expanding an item are not
            	// visited in this pass.
            	int nsize = m_listItem.size();
            	for(int i=0; i<nsize && m_bTRun ;i++) {
            		clsNewsItem ns = m_listItem.get(i);
            		if(ns.Get_ImgURL().length() > 10 && ns.Get_Pic() == null) {
            			try {
                    		Bitmap bmRet = null;
                    		ByteArrayOutputStream dataStream = null;
            				URL url = new URL(ns.Get_ImgURL());
            				
            				URLConnection conn = url.openConnection();
                        	conn.connect();
                            final int nLen = conn.getContentLength();
                        	// An unknown (-1) or zero content length skips the download. bmRet
                        	// then stays null, which skips the item at the check below.
                        	if(nLen > 0) {
        	                InputStream is = conn.getInputStream();
        	                // The buffer is presized to the announced length and filled in 8 KB
        	                // reads until end of stream.
        	                dataStream =  new ByteArrayOutputStream( nLen );	
                            byte[] b= new byte[8*1024];
                            while(true) {
                                    int read=is.read(b);
                                    if (read==-1) {
                                            break;
                                    }
                                    dataStream.write(b, 0, read);
                            }
                            dataStream.flush();
                            is.close();
                        	}
                            
                        	if(dataStream != null && dataStream.size() > 0) {
                        	    Bitmap bm = BitmapFactory.decodeByteArray(dataStream.toByteArray(), 0, dataStream.size());
                       		 
                        	    if(bm != null) {
                        	    	// The bitmap is stretched to 60x60 without keeping its aspect
                        	    	// ratio. The unscaled downloaded bytes, not this bitmap, are
                        	    	// what go to disk.
                        	    	bmRet = Bitmap.createScaledBitmap(bm, 60, 60, false);
                        	    }
                        	}
                        	
            				// The pass ends if a stop was requested during the download or if the
            				// list shrank below index i. The section is then not marked done, so
            				// the next fnTimer call starts again from the top. An item that gave
            				// no bitmap is skipped and the pass goes on.
            				if(!m_bTRun || m_listItem.size() <= i) return; 
            				if(bmRet == null) continue;
                        	ns.Set_Pic(bmRet);
                        	// Rows may have moved since i was read (an expanded row above it), so
                        	// the item's current position is looked up.
                        	int nPos = m_listItem.indexOf(ns);
                        	if(nPos != -1)
                        		m_listItem.set(nPos, ns);
                        		
                        	// The file is written only when fnIsInFolder confirms its canonical
                        	// path lies inside the image folder; otherwise just the in-memory
                        	// thumbnail is kept.
                        	String strImgName = m_strImgFolder + "/" + ns.Get_ArtNum() + ".img";
                        	if(fnIsInFolder(m_strImgFolder + "/", strImgName)) {
        						FileOutputStream fos = new FileOutputStream(strImgName);
        						fos.write(dataStream.toByteArray(),0,dataStream.size());
        						fos.flush();
        						fos.close();
                        	}
        						
        					dataStream.close();
        						
        					// The adapter must be notified on the UI thread, so the refresh is
        					// posted.
        					m_Handler.post(new Runnable() {
        	    	    		public void run() {
        	    	    			m_myArrayAdt.notifyDataSetChanged();
        	    	    		}
        				    });
            			   
            			} catch (FileNotFoundException e) {
            				e.printStackTrace();
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
            		// Reaching the last index marks the section done, even if some items were
            		// skipped for short URLs. Example: with nsize 30 this happens at i = 29.
            		if(nsize == i+1)
            			m_bTCheckAllImg[m_niNewsDBIndex] = true;
            	}
            }
        });
        m_thread.start();
	}
	
	
	/**
	 * Compares canonical paths, which resolves "..", so strFile counts only if it lies under
	 * strFolder. The separator is appended so a sibling such as "/a/raldenor2/x" does not match
	 * the base "/a/raldenor". IOException from getCanonicalPath reaches the image thread's
	 * handler.
	 */
	private static boolean fnIsInFolder(String strFolder, String strFile) throws IOException {
		String strBase = new File(strFolder).getCanonicalPath();
		if(!strBase.endsWith(File.separator))
			strBase += File.separator;
		return new File(strFile).getCanonicalPath().startsWith(strBase);
	}
	
	/**
	 * Stores the selected item as a scrap, then clears the selection.
	 */
	void fnScrap_Add() {
		m_dbFile.fnScrap_Add(m_nsCurClickItem);
		m_nsCurClickItem = null;
	}

	/**
	 * nGB 0 deletes every scrap and empties the list, and nGB 1 deletes the selected scrap and its
	 * row at m_nCurPosition. Any other value only clears the selection.
	 */
	void fnScrap_Remove(int nGB) {
		if(nGB == 0) {
			m_dbFile.fnScrap_Del(0, m_nsCurClickItem);
			m_listItem.clear();
			m_myArrayAdt.notifyDataSetChanged();
			Toast.makeText(this, "스크랩기사가 모두 삭제  되었습니다.", Toast.LENGTH_SHORT).show();
		} else if(nGB == 1) {
			m_dbFile.fnScrap_Del(1, m_nsCurClickItem);
			m_listItem.remove(m_nCurPosition);
			m_myArrayAdt.notifyDataSetChanged();
			Toast.makeText(this, "선택된 스크랩기사 가 삭제  되었습니다.", Toast.LENGTH_SHORT).show();					
		}
		m_nsCurClickItem = null;
	}
	
	/**
	 * Records action 2 and opens a send intent with a fixed recipient, a fixed subject and an
	 * empty HTML body.
	 */
	void fnMail_SendInform() {
		m_nActionGB = 2;
		if(m_bTFirstload || !fnIsConnection3G(false)) {
			String strContent = "";
			String strTitle = "기사를 제보합니다";
			Intent actIntent = new Intent("android.intent.action.SEND"); 
			actIntent.setType("text/html"); 
			actIntent.putExtra("android.intent.extra.EMAIL", new String[] {"inform@newsdesk.example"}); 
			actIntent.putExtra("android.intent.extra.SUBJECT",strTitle);
			actIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strContent));
			startActivity(actIntent);
		}
	}

	/**
	 * Records action 3, then fetches the article page on a worker thread and reads it as EUC-KR.
	 * It scrapes the date line and the body, builds an HTML summary with a link, and opens a send
	 * intent with no recipient on the UI thread.
	 */
	void fnMail_SendNews() {
		m_nActionGB = 3;
		if(m_bTFirstload || !fnIsConnection3G(false)) {
			// The item is taken now, as the selection may change while the page downloads.
			final clsNewsItem ns = m_nsCurClickItem;
			new Thread() {
				public void run() {
					URL xmlURL = null;
					String strTime = ""; 
					String strBody = ""; 
			
					try {
						xmlURL = new URL(ns.strURL);
						try {
							InputStream is = (InputStream)xmlURL.getContent();

							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "euc-kr"));
							boolean btfind = false;
							String line; 
							// Any line with the date span becomes strTime, and the last such line wins.
							// After the marker line, lines are appended to the body up to and including
							// the first one that contains </div>.
							while((line = reader.readLine())!=null) {
								if(line.indexOf("<span class=\"date\">") != -1)
									strTime = line;
						
								if(btfind) {
									strBody += line;
									if(line.indexOf("</div>") != -1)
										break;
								} 
								else {
									if(line.indexOf("<BR clear=\"all\"/>") != -1)
										btfind = true;
								}
							}
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();			
						}
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
			
					// Removes a fixed label from the scraped date line.
					strTime = strTime.replace("기사입력", "");
					strTime = strTime.trim();
					strBody = strBody.trim();

					// The title may hold HTML markup: the subject uses its plain text while the body
					// embeds the raw markup.
					Spanned sp = Html.fromHtml(ns.Get_Title());
			
					String strTitle = "[RaldeNor] " + sp.toString();
					String strContent = "<br>";
					strContent += "<b> 출처 :</b> 프레시안";
					strContent += "<br>";
					strContent += "<br>";
					strContent += "<b>제목 :</b> ";
					strContent += ns.Get_Title();
					strContent += "<br>";
					strContent += "<br>";
					strContent += "<b>시간:</b> ";
					strContent += strTime;
					strContent += "<br>";
					strContent += "<br>";
					strContent += "<a href=\"";
					strContent += ns.strURL;
					strContent += "\"> 기사원문 보러가기 </a>";
					strContent += "<br>";
					strContent += "<br> <b>본문내용 :</b> <br>";
					strContent += strBody;
		
					final Intent actIntent = new Intent("android.intent.action.SEND"); 
					actIntent.setType("text/html"); 
					actIntent.putExtra("android.intent.extra.SUBJECT",strTitle);
					actIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strContent));
					// The send intent is started on the UI thread.
					m_Handler.post(new Runnable() {
						public void run() {
							startActivity(actIntent);
						}
					});
				}
			}.start();
		}
	}
	
	
	 /**
	  * Records action 4 and posts the selected item's title and article number through z_twitter.
	  */
	 public void fnSendNewsToTwitter() {
		 m_nActionGB = 4;
		 if(m_bTFirstload || !fnIsConnection3G(false)) {
			 m_twit.fnSendNewsToTwitter(m_nsCurClickItem.Get_Title(), m_nsCurClickItem.Get_ArtNum());
		 }
	 }
	 
 	 

	/**
	 * Records action 1. The single device model named here opens the URL in the browser. Other
	 * devices open x_contentActivity with the article data and Twitter credentials under request
	 * code 11. Both paths then mark the item read in storage.
	 */
	void fnNewActivity(String strURL) {
		m_nActionGB = 1;
		if(m_bTFirstload || !fnIsConnection3G(false)) {
			
			if(Build.MODEL.equals("SHW-M110S")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		          startActivity(i);
			}
			else {
				Intent intent = new Intent(this, x_contentActivity.class);
		        intent.putExtra("URL", strURL);
		        intent.putExtra("ARTICLENUM", m_nsCurClickItem.Get_ArtNum());
		        intent.putExtra("SECTION", m_niNewsDBIndex);
		        intent.putExtra("INDEXNUM", m_nsCurClickItem.Get_Index());
		        intent.putExtra("TWID", m_twit.m_strTwitterID);
		        intent.putExtra("IWPWD", m_twit.m_strTwitterPWD);
		        intent.putExtra("t", m_nsCurClickItem.Get_Title());
		        intent.putExtra("s", m_nsCurClickItem.Get_Sub());
		        startActivityForResult(intent, 11);
			}
			
			fnUpdate_Read();
		}
	}
	
	
	/**
	 * Only a successful return from request 11 is handled. The credentials are updated only when
	 * the returned ID is longer than one character.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 11) {
			String strID = data.getStringExtra("TWID");
			String strPWD = data.getStringExtra("IWPWD");
			
			if(strID.length() > 1)
				m_twit.fnSetIDPWD(strID, strPWD);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * The Activity builds each id once and reuses it until removeDialog is called, which is why
	 * ids 1 and 10 are removed after use. Ids 1 and 10 are progress dialogs, 2 to 4 are menus, 5
	 * to 8 are network notices and 9 confirms a reset.
	 */
	@Override
     protected Dialog onCreateDialog(int id) {
     	Dialog dlg = null;
	
     	// Not cancelable, so the list cannot be used while a download runs. The text is fixed at
     	// creation from the section name current at that moment.
     	if(id == 1) {  
     		m_progdlg = new ProgressDialog(this);
         	String strText = m_strCurrentSectionName + "뉴스 다운로드 중입니다.\n잠시만 기다려 주십시오" ;
         	m_progdlg.setMessage(strText);    
         	m_progdlg.setIndeterminate(true);
         	m_progdlg.setCancelable(false);
         	dlg = m_progdlg;
     	} else if(id == 2) {
     		dlg = new AlertDialog.Builder(this)
     			.setTitle("기사분류")
            	.setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
                 	public void onClick(DialogInterface dialog, int which) {
                 		// Maps menu positions 0 to 6 onto section indexes 1 to 7, for example
                 		// position 3 to section 4. Positions beyond 6 pass through unchanged.
                 		if (which == 0 ) which = 1; 
                 		else if (which == 1 ) which = 2; 
                 		else if (which == 2 ) which = 3; 
                 		else if (which == 3 ) which = 4; 
                 		else if (which == 4 ) which = 5; 
                 		else if (which == 5 ) which = 6; 
                 		else if (which == 6 ) which = 7; 
                 		fnSetNews(which);
                  	}
             	}).create();
     	} else if(id == 3) {
     		dlg = new AlertDialog.Builder(this)
     			.setTitle("메뉴")
            	.setItems(R.array.select_longclick_items, new DialogInterface.OnClickListener() {
                 	public void onClick(DialogInterface dialog, int which) {
                  		// Long-press menu for normal sections: scrap, mail or tweet the selected
                  		// item.
                  		if (which == 0 ) fnScrap_Add();
                 		else if (which == 1 ) fnMail_SendNews();
                 		else if (which == 2 ) fnSendNewsToTwitter(); 
                 	}
             	}).create();
     	} else if(id == 4) {
     		dlg = new AlertDialog.Builder(this)
     			.setTitle("메뉴")
            	.setItems(R.array.select_longclick_scrap_items, new DialogInterface.OnClickListener() {
                 	public void onClick(DialogInterface dialog, int which) {
                 		// Long-press menu in the scrap view, where the first entry deletes the
                 		// selected scrap.
                 		if (which == 0 ) 	fnScrap_Remove(1);
                 		else if (which == 1 ) 	fnMail_SendNews();
                 		else if (which == 2 ) 	fnSendNewsToTwitter();
                 	}
             	}).create();
     	} else if(id == 5) { // wifi 3g
     		// Startup on mobile data. Connect loads the current section and cancel closes the
     		// activity; it is not cancelable, so one button must be chosen.
     		LayoutInflater layout = getLayoutInflater();
     		View v = layout.inflate(R.layout.dlgviewclose, null);
 		    
  		    AlertDialog.Builder dlgb = new AlertDialog.Builder(this);
 		    dlgb.setTitle("알림");
 		    dlgb.setCancelable(false);
  		    dlgb.setView(v);
  		    dlgb.setPositiveButton("연결",
  		    		new DialogInterface.OnClickListener()  {
 	 			public void onClick(DialogInterface dialog, int which)
 	 			{
 	 				dialog.dismiss();
 	 				fnSetNews(m_niNewsDBIndex);
 	 			}
  		    });
  		    
 		    dlgb.setNegativeButton("취소",
 		    		new DialogInterface.OnClickListener()  {
 	 			public void onClick(DialogInterface dialog, int which)
 	 			{
 	 				dialog.dismiss();
 	 				finish();
 	 			}
  		    });
 		    dlg = dlgb.create();
     	} else if(id == 6) { // network
     		
     		// No network at startup; confirming closes the activity.
     		LayoutInflater layout = getLayoutInflater();
     		View v = layout.inflate(R.layout.dlgviewconnectclose, null);
 		    
  		    AlertDialog.Builder dlgb = new AlertDialog.Builder(this);
 		    dlgb.setTitle("알림");
  		    dlgb.setView(v);
  		    dlgb.setPositiveButton("확인",
  		    		new DialogInterface.OnClickListener()  {
 	 			public void onClick(DialogInterface dialog, int which)
 	 			{
 	 				dialog.dismiss();
 	 				finish();
 	 			}
  		    });
  		    
 		    dlg = dlgb.create();
     	 } else if(id == 7) { // 3g -> wifi 
     		// First network action on mobile data. Connect replays the held-back action from
     		// m_nActionGB, which passes its check because m_bTConnect3G is already true.
     		LayoutInflater layout = getLayoutInflater();
      		View v = layout.inflate(R.layout.dlgviewclose, null);
  		    
   		    AlertDialog.Builder dlgb = new AlertDialog.Builder(this);
  		    dlgb.setTitle("알림");
  		    dlgb.setCancelable(false);
   		    dlgb.setView(v);
   		    dlgb.setPositiveButton("연결",
   		    		new DialogInterface.OnClickListener()  {
  	 			public void onClick(DialogInterface dialog, int which)
  	 			{
  	 				dialog.dismiss();
  	 				if(m_nActionGB == 0) fnSetNews(m_nActionNewsDBIndex);
  	 				else if(m_nActionGB == 1) fnNewActivity(m_strContentURL);
  	 				else if(m_nActionGB == 2) fnMail_SendInform();
  	 				else if(m_nActionGB == 3) fnMail_SendNews();
  	 				else if(m_nActionGB == 4) fnSendNewsToTwitter();
  	 			}
   		    });
   		    
  		    dlgb.setNegativeButton("취소",
  		    		new DialogInterface.OnClickListener()  {
  	 			public void onClick(DialogInterface dialog, int which)
  	 			{
  	 				dialog.dismiss();
  	 				// The flag was set to true just before this dialog was shown, so toggling it
  	 				// makes the next network action warn again.
  	 				m_bTConnect3G = !m_bTConnect3G;
  	 			}
   		    });
  		    dlg = dlgb.create();
     	} else if(id == 8) { // network
     		// No network for an action; the dialog only informs and the action is dropped.
     		LayoutInflater layout = getLayoutInflater();
      		View v = layout.inflate(R.layout.dlgviewconnectclose, null);
  		    
   		    AlertDialog.Builder dlgb = new AlertDialog.Builder(this);
  		    dlgb.setTitle("알림");
   		    dlgb.setView(v);
   		    dlgb.setPositiveButton("확인",
   		    		new DialogInterface.OnClickListener()  {
  	 			public void onClick(DialogInterface dialog, int which)
  	 			{
  	 				dialog.dismiss();
  	 			}
   		    });
 		    dlg = dlgb.create();
     	} else if(id == 9) { // data reset - confirm
     		// Confirming a reset runs fnDelAll.
     		View v = getLayoutInflater().inflate(R.layout.dlgviewinit, null);
     		AlertDialog.Builder dlgb = new AlertDialog.Builder(this);
     		dlgb.setTitle("초기화 알림");
     		dlgb.setView(v);
     		dlgb.setPositiveButton("진행",
 					new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog, int whichButton) {
 							dialog.dismiss();
 							fnDelAll();
 						}
 					});
     		dlgb.setNegativeButton("취소",
 					new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog,int whichButton) {
 							dialog.dismiss();
 						}
 					});
     		
     		dlg = dlgb.create();
     	} 
     	else if(id == 10) { // data reset - progress
     		// fnDelAll replaces the maximum of 100 with the actual step count once the dialog is
     		// shown.
     		mProgressDialog = new ProgressDialog(this);
     		mProgressDialog.setTitle("초기화 진행중...");
     		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     		mProgressDialog.setMax(100);
     		mProgressDialog.setProgress(0);
     		mProgressDialog.setCancelable(false);
     		dlg = mProgressDialog;
     	}

     	return dlg;
	}     
	
     
    /**
     * Repeats onCreate's orientation layout using the current V/H drawable sets, so the
     * highlighted section survives rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	m_vertical = false;
        	m_vwLogo.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
         	m_vwLogo.setBackgroundResource(R.drawable.bgh);
 	        findViewById(R.id.btnBar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 4f));
 	        m_listBtn.get(0).setBackgroundResource(m_btn01ImgH);
 			m_listBtn.get(1).setBackgroundResource(m_btn02ImgH);
 			m_listBtn.get(2).setBackgroundResource(m_btn03ImgH);
 			m_listBtn.get(3).setBackgroundResource(m_btn04ImgH);
         }
         if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {       	 
        	 float mScale = getResources().getDisplayMetrics().density; // 0.75, 1.0, 1.5
        	 // The logo height is 40 dp converted to pixels, for example 60 px at density 1.5.
        	 final int nHeight =  Math.round(mScale * 40);
        	 
        	 m_vertical = true;
        	 m_vwLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, nHeight));
         	 findViewById(R.id.btnBar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 7f));
         	 m_listBtn.get(0).setBackgroundResource(m_btn01ImgV);
 	         m_listBtn.get(1).setBackgroundResource(m_btn02ImgV);
 	     	 m_listBtn.get(2).setBackgroundResource(m_btn03ImgV);
 	     	 m_listBtn.get(3).setBackgroundResource(m_btn04ImgV);
         }
        
         super.onConfigurationChanged(newConfig);
    } 
	
	
    private final static int MENU_SCRAP	= Menu.FIRST;
 	/**
 	 * Offset by 10 so it cannot clash with the other item IDs at offsets 0 to 3.
 	 */
 	private final static int MENU_R_SCRAP	= Menu.FIRST + 10;
 	private final static int MENU_REPORT = Menu.FIRST + 1;
 	private final static int MENU_TWIT_SETTING = Menu.FIRST + 2;
 	private final static int MENU_INITIALIZE = Menu.FIRST + 3;
     
 	
 	/**
 	 * Rebuilt every time the menu opens. The scrap view replaces "view scraps" and "reset data"
 	 * with a single "delete all scraps" entry.
 	 */
 	@Override
 	public boolean onPrepareOptionsMenu(Menu menu) {
 		menu.clear();

 		if(m_niNewsDBIndex != m_dbFile.TABLE_NUM_SCRAP) {  // not SCRAP
 			menu.add(0, MENU_SCRAP, 1, "스크랩 보기").setIcon(R.drawable.scrap_view);
            menu.add(0, MENU_REPORT, 2, "제보하기").setIcon(R.drawable.report);
            menu.add(0, MENU_TWIT_SETTING, 3, "트위터 설정").setIcon(R.drawable.twit_setting);
            menu.add(0, MENU_INITIALIZE, 4, "데이타 초기화").setIcon(R.drawable.icon_data_initialize);
        } else {
        	menu.add(0, MENU_R_SCRAP, 1, "스크랩모두삭제").setIcon(R.drawable.scrap_del01);
            menu.add(0, MENU_REPORT, 2, "제보하기").setIcon(R.drawable.report);
            menu.add(0, MENU_TWIT_SETTING, 3, "트위터 설정").setIcon(R.drawable.twit_setting);
        }

 		return super.onPrepareOptionsMenu(menu);
 	} 
 	
	@Override
     public boolean onOptionsItemSelected(MenuItem item) 
     {
          switch (item.getItemId()) 
          {
          case MENU_SCRAP:
          		// Opening the scrap view is just a section switch to the scrap table.
          		fnSetNews(m_dbFile.TABLE_NUM_SCRAP);
               break;
          case MENU_REPORT:
        	  	fnMail_SendInform();
        	  	break;
          case MENU_TWIT_SETTING:
         		m_twit.fnCreateDialog(1);
         		break;
          case MENU_INITIALIZE:
  	  			// The thumbnail thread is stopped before the reset prompt, so nothing writes into
  	  			// the image folder while fnDelAll may be deleting it. If the user cancels,
  	  			// thumbnails resume only at the next list load.
  	  			fnThread_ImgDownStop();
         		showDialog(9);
         		break;
          case MENU_R_SCRAP:
          		fnScrap_Remove(0);
          		break;
          }
          return super.onOptionsItemSelected(item);
     }
	
	
   /** * back button. */
    @Override
    public void onBackPressed() 
    {
    	// Stops any thumbnail work, clears the application cache and ends the process.
    	mHandlerProgress.removeMessages(1);
    	fnThread_ImgDownStop();
    	
    	m_util.fnClearApplicationCache(null);
    	System.exit(1);
    	super.onBackPressed();
    }

    /**
     * Writes the read flag for the selected item in the current section on a background thread,
     * reading both fields when the thread runs.
     */
    void fnUpdate_Read() {
    	new Thread() {
    		public void run() {
    			m_dbFile.fnUpdate_read(m_niNewsDBIndex, m_nsCurClickItem);
    		}
    	}.start();
    }
    
    /**
     * Shows dialog 10 and sets its maximum to the table count plus the file counts of both image
     * folders, plus one. Example: 10 tables, 5 scrap files and 20 images give a maximum of 36. A
     * worker then clears the tables and folders, passing mHandlerProgress so each step can send
     * message 2.
     */
    void fnDelAll() {
		showDialog(10);

    	int nTot = m_dbFile.strTable.length;
    	nTot += m_util.fnFolder_GetFileCnt(m_strImgFolder + "/scrap"); // img CNT
    	nTot += m_util.fnFolder_GetFileCnt(m_strImgFolder); // img CNT

    	// The bar's maximum is set only if the dialog is already showing.
    	if(mProgressDialog != null && mProgressDialog.isShowing())
    		mProgressDialog.setMax(nTot+1);
    	
		new Thread() {
	        public void run() {
	        	m_dbFile.fnRemove(mHandlerProgress);
	        	m_util.fnFolder_DeleteAll(m_strImgFolder + "/scrap", mHandlerProgress);
	        	m_util.fnFolder_DeleteAll(m_strImgFolder, mHandlerProgress);
	        	// On the UI thread, message 3 fills the bar, the list is emptied and the dialog is
	        	// removed so it is rebuilt next time.
	        	m_Handler.post(new Runnable() {
        			public void run() {
        				mHandlerProgress.sendEmptyMessage(3);
        				
        				m_listItem.clear();
             			m_myArrayAdt.notifyDataSetChanged();
             			
             			removeDialog(10);
             			// Recreated so the scrap folder exists after the wipe.
             			m_util.fnFolder_Create("raldenor/scrap");
             			
             			// In the first-run wipe this finishes init exactly as fnInit would,
             			// closing the intro if its timer has already fired.
             			if(m_bTStartDel) { 
             				m_bTStartDel = false;
             				m_bTFinishInit = true;
	    					if(m_bTFinishIntro) {
	    						finishActivity(1001);
		    					fnIsConnection3G(true);
	    					}
             			}
    				}
    			});
	        }
		}.start();
    }

    @Override
     protected void onDestroy()
     {
          // Releases the banner before the activity is destroyed.
          if(adView != null)
               adView.destroyAd();

          super.onDestroy();
     }
    
    /**
     * Handles a tap on a main row's arrow. Collapsing removes the non-main rows that follow, at
     * most 10 and stopping at the next main row or the list end. Expanding inserts listItemRe
     * right after the row; for example, a main row at 4 with 3 related items places them at 5, 6
     * and 7.
     */
    public final View.OnClickListener OnClick_imageView = new View.OnClickListener() {
         public void onClick(View v) {
          		ImageView imgView = (ImageView)v;
          		// The row position comes from the clsRViewItem tag that getView refreshes each
          		// time the row is bound.
          		clsRViewItem rvi = (clsRViewItem)imgView.getTag();
           		
          		final int nPos = rvi.get_position();
          		clsNewsItem ns = m_listItem.get(nPos);

          		// Arrow taps on related rows change nothing.
          		if(ns.Get_Main()) {
          			if(ns.Get_Expand()) {
          				ns.Set_Expand(false);
          				m_listItem.set(nPos, ns); // arrow, padding change...
          				
          				for(int nS = 0 ; nS < 10 ; nS++) {
          					if(nPos + 1 < m_listItem.size()) {
              					ns = m_listItem.get(nPos + 1);
              					if(ns.Get_Main()) 
              						break;
              					else
              						m_listItem.remove(nPos+1);
          					}
          					else break;
          				}
          			} else {
          				ns.Set_Expand(true);
          				m_listItem.set(nPos, ns); // arrow, padding change...
          				
          				if(ns.listItemRe != null) {
              				final int nCnt = ns.listItemRe.size();
              				for(int i = 0 ; i < nCnt ; i++)   {
              					clsNewsItem nsRel = ns.listItemRe.get(i);
              					m_listItem.add(nPos+1+i , nsRel);
              				}
          				}
          			}
          			
          			m_myArrayAdt.notifyDataSetChanged();
          			m_vwList.setSelection(nPos);
          		}
          }
     };     
      
     /**
      * Marks the row read in memory at once and records it and its URL, then opens the article.
      * The stored read flag is updated only if the network check lets fnNewActivity proceed.
      */
     private final AdapterView.OnItemClickListener OnClickItem_AdapterView = new AdapterView.OnItemClickListener() {
     	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent == m_vwList) {
				m_listItem.get(position).Set_Read(true);
				clsNewsItem ns = m_listItem.get(position);
				m_nsCurClickItem = ns;
				m_strContentURL =  ns.Get_URL();
				m_myArrayAdt.notifyDataSetChanged();
				fnNewActivity(m_strContentURL);
			}
    	 }
     };
     
     /**
      * Records the row and its position, then shows the menu for normal sections or for scraps.
      * Returning true consumes the event, so no normal click follows.
      */
     private final AdapterView.OnItemLongClickListener OnClickItemLong_AdapterView = new AdapterView.OnItemLongClickListener() {
    	 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent == m_vwList) {
				m_nCurPosition = position;
				m_nsCurClickItem = m_listItem.get(position);

				if(m_niNewsDBIndex != m_dbFile.TABLE_NUM_SCRAP)
					showDialog(3);
				else
					showDialog(4);
			}
 			return true;
    	 }
     };
         
     /**
      * Sets the "ov" drawable for the pressed button in both orientation sets. The first three
      * buttons load sections 0, 8 and 9; the fourth is highlighted at once and opens the category
      * dialog. The set matching m_vertical is then applied to all four buttons.
      */
     private final View.OnClickListener OnClick_btns = new View.OnClickListener() {
          public void onClick(View v)  {
         	 if(v.equals(m_listBtn.get(0))) {
         		 m_btn01ImgV = R.drawable.btnv01ov;m_btn02ImgV = R.drawable.btnv02; m_btn03ImgV = R.drawable.btnv03; m_btn04ImgV = R.drawable.btnv04;
                 m_btn01ImgH = R.drawable.btnh01ov;m_btn02ImgH = R.drawable.btnh02; m_btn03ImgH = R.drawable.btnh03; m_btn04ImgH = R.drawable.btnh04;
                 fnSetNews(0);
         	 } else if(v.equals(m_listBtn.get(1))) {
         		 m_btn01ImgV = R.drawable.btnv01; m_btn02ImgV = R.drawable.btnv02ov; m_btn03ImgV = R.drawable.btnv03;	 m_btn04ImgV = R.drawable.btnv04;
                 m_btn01ImgH = R.drawable.btnh01; m_btn02ImgH = R.drawable.btnh02ov; m_btn03ImgH = R.drawable.btnh03;	m_btn04ImgH = R.drawable.btnh04;
                 fnSetNews(8);
         	 } else if(v.equals(m_listBtn.get(2))) {
         		 m_btn01ImgV = R.drawable.btnv01;m_btn02ImgV = R.drawable.btnv02;m_btn03ImgV = R.drawable.btnv03ov; m_btn04ImgV = R.drawable.btnv04;
                 m_btn01ImgH = R.drawable.btnh01;m_btn02ImgH = R.drawable.btnh02;m_btn03ImgH = R.drawable.btnh03ov;m_btn04ImgH = R.drawable.btnh04;
                 fnSetNews(9);
         	 } else if(v.equals(m_listBtn.get(3))) {
         		m_btn01ImgV = R.drawable.btnv01;m_btn02ImgV = R.drawable.btnv02;m_btn03ImgV = R.drawable.btnv03; m_btn04ImgV = R.drawable.btnv04ov;
                 m_btn01ImgH = R.drawable.btnh01;m_btn02ImgH = R.drawable.btnh02;m_btn03ImgH = R.drawable.btnh03; m_btn04ImgH = R.drawable.btnh04ov;
                 showDialog(2);
         	 }
         	 
         	if(m_vertical) { 
         		m_btn01Img = m_btn01ImgV ; 
         		m_btn02Img = m_btn02ImgV ; 
         		m_btn03Img = m_btn03ImgV ; 
         		m_btn04Img = m_btn04ImgV ;
         	} else {
         		m_btn01Img = m_btn01ImgH ; 
         		m_btn02Img = m_btn02ImgH ; 
         		m_btn03Img = m_btn03ImgH ; 
         		m_btn04Img = m_btn04ImgH ;
         	}
         	
            m_listBtn.get(0).setBackgroundResource(m_btn01Img);
            m_listBtn.get(1).setBackgroundResource(m_btn02Img);
            m_listBtn.get(2).setBackgroundResource(m_btn03Img);
            m_listBtn.get(3).setBackgroundResource(m_btn04Img);
          }
     };
     
  
    /** * ListView Adapter. */
     public class listAdapter extends ArrayAdapter
     {
			clsViewWrapper wrapper = null;
			Context context;
          listAdapter(Context context, ArrayList<clsNewsItem> lstTitle)
          {
               super(context, R.layout.row, lstTitle);
               this.context = context;
          }
          @Override
          public View getView(int position, View convertView, ViewGroup parent) 
          {
               View row = convertView;
               // A row is inflated only when none is recycled; its wrapper is stored in the tag
               // and reused afterwards.
               if(row == null) {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(R.layout.row, null);
                    wrapper = new clsViewWrapper(row);
                    row.setTag(wrapper);
               }
               else 
                    wrapper = (clsViewWrapper)row.getTag();

               // Read items are drawn in grey.
               if(m_listItem.get(position).Get_Read()) {
            	   wrapper.get_tvwTitle().setTextColor(Color.rgb(140, 140, 140));
                   wrapper.get_tvwSub().setTextColor(Color.rgb(140, 140, 140));
               } else {
            	   wrapper.get_tvwTitle().setTextColor(Color.rgb(214, 214, 214));
            	   wrapper.get_tvwSub().setTextColor(Color.rgb(169, 169, 169));
               }
               
				// Paddings are in dp times density. For example, 70 dp at density 1.5 gives a 105
				// px right padding, which leaves room for the 60x60 thumbnail.
				float mScale = getResources().getDisplayMetrics().density; // 0.75, 1.0, 1.5
				
				if(m_listItem.get(position).Get_Pic() == null) {
            	   	wrapper.niTRight = Math.round(mScale * 5);
               		wrapper.niSRight = Math.round(mScale * 5);
               		wrapper.Set_ShowPic(false);
               } else {
            		wrapper.niTRight = Math.round(mScale * 70);
               		wrapper.niSRight = Math.round(mScale * 70);
            		wrapper.Set_ShowPic(true);
            		wrapper.get_ivwPic().setImageBitmap(m_listItem.get(position).Get_Pic());
            	}
               
               // Recycled rows move between positions, so the arrow's position tag is refreshed on
               // every bind.
               wrapper.set_ivwRPic_Pos(position);
               	
               // A main row with children shows arrow2 when expanded or arrow1 when collapsed,
               // with a 45 dp subtitle indent. A main row without children hides the arrow. A
               // related row is indented 20 dp and shows arrow3.
               if(m_listItem.get(position).Get_Main()) {
            	   if(m_listItem.get(position).fnHaveChild()) {
            		   wrapper.niTLeft = Math.round(mScale * 5);
            		   wrapper.niSLeft = Math.round(mScale * 45);
            		   wrapper.Set_ShowRPic(true);
            		   if(m_listItem.get(position).Get_Expand())
            			   wrapper.get_ivwRPic().setImageResource(R.drawable.arrow2);
            		   else
            			   wrapper.get_ivwRPic().setImageResource(R.drawable.arrow1);
            	   } else {
            		   wrapper.niTLeft = Math.round(mScale * 5);
            		   wrapper.niSLeft = Math.round(mScale * 5);
            		   wrapper.Set_ShowRPic(false);
            	   }
               } else {
            	   wrapper.niTLeft = Math.round(mScale * 20);
            	   wrapper.niSLeft = Math.round(mScale * 45);
               	   wrapper.Set_ShowRPic2(true);
               	   wrapper.get_ivwRPic().setImageResource(R.drawable.arrow3);
               }
               
               wrapper.Set_Padding();
              
               // Title and subtitle are shown only when longer than three characters; otherwise the
               // view is cleared, so a recycled row keeps no text of its previous item.
               if(m_listItem.get(position).Get_Title().length() > 3)
            	   wrapper.get_tvwTitle().setText(android.text.Html.fromHtml(m_listItem.get(position).Get_Title()));
               else
            	   wrapper.get_tvwTitle().setText("");
               	
               if(m_listItem.get(position).Get_Sub().length() > 3)
            	   wrapper.get_tvwSub().setText(android.text.Html.fromHtml(m_listItem.get(position).Get_Sub()));
               else
            	   wrapper.get_tvwSub().setText("");
 
               return row;
          }             
     }
     
    /**
     * Looks up each child view of a row only once. getView sets the four padding fields and
     * Set_Padding applies them to the title and subtitle.
     */
    class clsViewWrapper { 
		ImageView ivwPic = null;
		ImageView ivwRPic = null;
    	TextView tvwTitle = null;
    	TextView tvwSub = null;
    	View base;
    	int niTLeft = 0;
    	int niTRight = 0;
    	int niSLeft = 0;
    	int niSRight = 0;
		
    	clsViewWrapper(View base) {
			this.base = base;
		}
		
		TextView get_tvwTitle() {
			if(tvwTitle == null)
				tvwTitle = (TextView)base.findViewById(R.id.vwTitle);
			return tvwTitle;
		}

		TextView get_tvwSub() {
			if(tvwSub == null)
				tvwSub = (TextView)base.findViewById(R.id.vwSub);
			return tvwSub;
		}		

		ImageView get_ivwPic() {
			if(ivwPic == null)
				ivwPic = (ImageView)base.findViewById(R.id.vwPic);
			return ivwPic;
		}		
		
		/**
		 * The arrow's click listener is attached only on the first lookup for each row view.
		 */
		ImageView get_ivwRPic() {
			if(ivwRPic == null) {
				ivwRPic = (ImageView)base.findViewById(R.id.vwRPic);
				ivwRPic.setOnClickListener(OnClick_imageView);
			}
			return ivwRPic;
		}
		
		/**
		 * Reuses the row's existing tag object when there is one, so the same clsRViewItem is
		 * updated rather than replaced.
		 */
		void set_ivwRPic_Pos(int position) {
			clsRViewItem rvi = (clsRViewItem) get_ivwRPic().getTag();
			if(rvi == null)
				rvi = new clsRViewItem();
			
			rvi.set_position(position);
			get_ivwRPic().setTag(rvi);
		}

		/**
		 * INVISIBLE rather than GONE keeps the picture's space in the row layout.
		 */
		void Set_ShowPic(Boolean bTShow) {
			if(bTShow)
				get_ivwPic().setVisibility(View.VISIBLE);
			else 
				get_ivwPic().setVisibility(View.INVISIBLE);
		}
		
		void Set_ShowRPic(Boolean bTShow) {	// has children
			if(bTShow)
				get_ivwRPic().setVisibility(View.VISIBLE);
			else 
				get_ivwRPic().setVisibility(View.INVISIBLE);
		}
		void Set_ShowRPic2(Boolean bTShow) { // related item
			if(bTShow)
				get_ivwRPic().setVisibility(View.VISIBLE);
			else 
				get_ivwRPic().setVisibility(View.INVISIBLE);
		}
		
		void Set_Padding() {
			get_tvwTitle().setPadding(niTLeft, 0, niTRight, 0);
			get_tvwSub().setPadding(niSLeft, 0, niSRight, 0);
		}
    }    
    
    /**
     * Handler used for thumbnail start-up and reset progress. Message 1 waits for the previous
     * image thread to end, checking every 500 ms, and then starts a new one. Message 2 advances
     * the reset bar by one and message 3 fills it.
     */
    private Handler mHandlerProgress = new Handler() {
    	public void handleMessage(Message msg) {
    		if (msg.what == 1) { // down img stop
    			if(m_thread != null && m_thread.isAlive()) { // wait until the running download stops
    				m_bTRun = false;
    				// The flag is cleared again on each poll so the old thread is sure to see it.
    				mHandlerProgress.sendEmptyMessageDelayed(1, 500);
    			} else {
    				// Pending duplicates are dropped so that only one new thread starts.
    				removeMessages(1);
    				fnThread_ImgDownBegin(); // down image
    			}
    		} else if(msg.what == 2) { // data reset step
    			if(mProgressDialog != null && mProgressDialog.isShowing())
    				mProgressDialog.setProgress(mProgressDialog.getProgress() + 1);
    		} else if(msg.what == 3) { // data reset finished
    			if(mProgressDialog != null && mProgressDialog.isShowing())
    				mProgressDialog.setProgress(mProgressDialog.getMax());
    		}
    	}
    };
    
	/**
	 * Failures are only logged. A loaded interstitial starts the banner and adds it to the
	 * adViewArea layout.
	 */
	private final AdInterstitialListener mAdListener = new AdInterstitialListener() {
		@Override public void onAdFailed(AdInterstitialListener.ErrorCode arg0) {
			Log.i("raldenor", "T AD erorr : " + arg0);
		}
		@Override public void onAdClosed() {}
		@Override public void onAdLoaded() {
			adView.startAd();
			((LinearLayout)findViewById(R.id.adViewArea)).addView(adView);
		}
		@Override public void onAdReceived() {}
		@Override public void onAdWillLoad() {}
		@Override public void onAdWillReceive() {}
	};
}
