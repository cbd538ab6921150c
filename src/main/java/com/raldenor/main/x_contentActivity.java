/*
 * Shows one article page in a WebView, with a horizontal progress dialog that follows page-load
 * progress and closes when a page finishes. onCreate reads the URL, titles, article and index
 * numbers, section and a pair of credentials from Intent extras into fields. The options menu then
 * uses those fields to save a scrap through z_dbFile, to build and send a mail with ACTION_SEND,
 * or to hand the title and article number to m_twit. The mail path downloads the page a second
 * time and pulls the date line and body out of its HTML. When the user presses back, the
 * credentials held by m_twit are returned as the activity result.
 */
package com.raldenor.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class x_contentActivity extends Activity {
	private z_dbFile m_dbFile = null; 
	private z_twitter 	m_twit	  = null;
	private WebView vwWeb;
	private String m_strURL;
	private String m_strTitle, m_strTitleSub, m_strArtNum, m_strIndex;
	private int m_nSectionNum;
	private Button m_btnHome;
	/**
	 * WebChromeClient reports progress from 0 to 100, so its values map straight onto the bar.
	 */
	private static final int MAX_PROGRESS = 100;
	/**
	 * Set only in onCreateDialog for id 1, which showDialog(1) at the end of onCreate triggers, so
	 * progress callbacks can arrive while it is still null.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // Must run before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.x_content);
	    
	    // 홈으로 이동.
	    m_btnHome = (Button)findViewById(R.id.btnHome);
	    m_btnHome.setOnClickListener(btnGoOnClick);

	    vwWeb = (WebView)findViewById(R.id.WebNews);
	    vwWeb.getSettings().setJavaScriptEnabled(true);	// 자바 스크립트 사용.	 
	    m_dbFile = new z_dbFile(this);
	    m_twit   = new z_twitter(this);

	    // Get URL  
	    Intent intent = getIntent();		
		m_strURL = intent.getStringExtra("URL");
		m_strTitle = intent.getStringExtra("t");
		m_strTitleSub = intent.getStringExtra("s");
		m_strArtNum = intent.getStringExtra("ARTICLENUM");
		// Becomes -1 when the caller passes no section.
		m_nSectionNum = intent.getIntExtra("SECTION", -1);
		m_strIndex = intent.getStringExtra("INDEXNUM");

		String strID = intent.getStringExtra("TWID");
		String strPWD = intent.getStringExtra("IWPWD");
		// onBackPressed later reads these back from m_twit to return them to the caller.
		m_twit.fnSetIDPWD(strID, strPWD);

	    vwWeb.setWebViewClient(new y_webview());
	    vwWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress updates are dropped before the dialog exists and after onPageFinished
                // has removed it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(progress);
                }
            }
        });

	    if(m_strURL.length() != 0)
	    	vwWeb.loadUrl(m_strURL);

	    m_btnHome.setText("프레시안 홈으로 이동");

        // After onPageFinished calls removeDialog(1), a later showDialog(1) builds a new dialog.
        showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    // Any other id gets null, so no dialog is shown.
	    if (id == 1) {
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setTitle("기사본문 로딩중...");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setMax(MAX_PROGRESS);
	        dialog = mProgressDialog;
	    }
	    return dialog;
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The item ids 1 to 3 are the cases matched in onOptionsItemSelected.
	    menu.add(Menu.NONE, 1, 1, "스크랩 하기").setIcon(R.drawable.scrap);
	    menu.add(Menu.NONE, 2, 2, "메일보내기").setIcon(R.drawable.mail_send);
	    menu.add(Menu.NONE, 3, 3, "트위터로 보내기").setIcon(R.drawable.twit);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 1:
	        	fnAddScrap();
	            break;
	        case 2:
	        	fnMail_SendNews();
	            break;
	        case 3:
	        	m_twit.fnSendNewsToTwitter(m_strTitle, m_strArtNum);
	        	break;
	        default:
	            break;
	    }
	    // The chosen action runs first, and the superclass result is returned in every case.
	    return super.onOptionsItemSelected(item);
	}

	// 메일로 보내기. 기사제목, URL, 내용을 보낸다. 
	void fnMail_SendNews() {
		// The page is fetched on a worker thread; the send intent is started on the UI thread.
		new Thread() {
			public void run() {
				String strTime = "";
				String strBody = "";
				try {
					URL xmlURL = new URL(m_strURL);
					try {
						InputStream is = (InputStream) xmlURL.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "euc-kr"));
						boolean btfind = false;
						while (true) {
							String line = reader.readLine();

							if (line == null)
								break;
					
							// The last line holding the date span is kept, whole and with its markup.
							if (line.indexOf("<span class=\"date\">") != -1)
								strTime = line;

							// The body starts on the line after the first clear-all break and ends at the
							// first line containing a closing div, which is included. For example, "text"
							// followed by "x</div>" gives "textx</div>", because lines are joined without
							// separators.
							if (btfind == false) {
								if (line.indexOf("<BR clear=\"all\"/>") != -1)
									btfind = true;
							} else {
								strBody = strBody + line;
								if (line.indexOf("</div>") != -1)
									break;
							}
						}
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				strTime = strTime.trim();
				strBody = strBody.trim();

				// Converting the HTML title to plain text keeps the subject tag-free, while the body below
				// keeps the raw title.
				Spanned sp = Html.fromHtml(m_strTitle);

				String strTitle = "Raldenor News : " + sp.toString();
				String strContent = "<br>";

				strContent += "출처 : 프레시안" + "<br><br>";
				strContent += "제목 : " + m_strTitle + "<br><br>";
				strContent += "시간: " + strTime + "<br><br>";
				strContent += "<a href=\"" + m_strURL + "\"> 기사원문 보러가기 </a>";
				strContent += "<br><br> 본문내용 : ";
				strContent += strBody;

				final Intent actIntent = new Intent(android.content.Intent.ACTION_SEND);

				actIntent.setType("text/html");
				actIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strTitle);
				// Passing the HTML as a Spanned carries the link and the line breaks as styled text.
				actIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strContent));
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(actIntent);
					}
				});
			}
		}.start();
	}

	void fnAddScrap() {
		// A fresh z_dbFile is used here instead of m_dbFile, and its image path is set before the
		// scrap is added.
		z_dbFile dbFile = new z_dbFile(this);
		CommonUtil util = new CommonUtil(this);

		String strImgFolder = util.fnFolder_Create("raldenor");
		dbFile.fnSetImagePath(strImgFolder);

		clsNewsItem cs = new clsNewsItem();
		cs.Set_Index(m_strIndex);
		cs.Set_ArtNum(m_strArtNum);
		cs.Set_Sub(m_strTitleSub);
		cs.Set_Title(m_strTitle);
		cs.Set_Url(m_strURL);

		dbFile.fnScrap_Add(cs);	
	}

	// 읽음으로 설정.
	// 기사 링크를 통해서 기사본문을 읽었음.
	void fnUpdate_Read() {
		new Thread() {
			public void run()  {
				clsNewsItem cs = new clsNewsItem();
				
				cs.Set_ArtNum(m_strArtNum);
				cs.Set_Index(m_strIndex);
				m_dbFile.fnUpdate_read(m_nSectionNum, cs);
			}
		}.start();
	}

	private final View.OnClickListener btnGoOnClick = new View.OnClickListener(){
		public void onClick(View view) {
			// Closing with finish() bypasses onBackPressed, so no credentials result is set on
			// this path.
			finish();
		}				
	};

	public class y_webview extends WebViewClient {
	 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.setScrollbarFadingEnabled(false);      
			view.loadUrl(url);        
			return true;
	    }
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, not only the first.
			mProgressDialog.setProgress(MAX_PROGRESS);
	        x_contentActivity.this.removeDialog(1);
	    }
	}

    @Override
    public void onBackPressed(){
    	// The result is set only when the ID is longer than one character; otherwise the caller
    	// gets the default cancelled result.
    	if(m_twit.m_strTwitterID.length() > 1 ){
	    	Intent i = new Intent();
	    	
	    	i.putExtra("TWID", m_twit.m_strTwitterID);
	    	i.putExtra("IWPWD", m_twit.m_strTwitterPWD);
	    	
	    	// This must come before super.onBackPressed finishes the activity, so that the caller
	    	// receives the result.
	    	setResult(RESULT_OK, i);
    	}
    	
    	super.onBackPressed();    	 
    }

}
