/*
 * Twitter account and posting. The account comes from z_dbFile's master store when the settings
 * dialog kept it; fnSendNewsToTwitter posts an article's title and link to the status-update call
 * with basic auth, off the UI thread, and tells the result with a toast.
 */
package com.raldenor.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class z_twitter {
	private static final String TWITTER_UPDATE_URL = "http://twitter.com/statuses/update.xml";
	// 기사 링크 (피드의 link와 같은 페이지)
	private static final String NEWS_URL = "http://www.newsfeed.example/news/article.asp?article_num=";
	private static final String KEY_ID = "TWITTERID";
	private static final String KEY_PWD = "TWITTERPWD";

	private Context m_context;
	private z_dbFile m_dbFile;
	public String m_strTwitterID;
	public String m_strTwitterPWD;

	public z_twitter(Context context) {
		m_context = context;
		m_dbFile = new z_dbFile(context);
		fnSetIDPWD(m_dbFile.fnGetTitle(KEY_ID), m_dbFile.fnGetTitle(KEY_PWD));
	}

	void fnSetIDPWD(String strID, String strPWD) {
		m_strTwitterID = (strID == null) ? "" : strID;
		m_strTwitterPWD = (strPWD == null) ? "" : strPWD;
	}

	/**
	 * 1: 트위터 설정. OK takes the entered account; each checked box keeps its value in the master
	 * store for the next start, an unchecked one clears it.
	 */
	void fnCreateDialog(int nID) {
		if(nID != 1)
			return;

		final Dialog dlg = new Dialog(m_context);
		dlg.setTitle("트위터 설정");
		dlg.setContentView(R.layout.dlgtwitterconfig);

		final EditText txtID = (EditText)dlg.findViewById(R.id.txtID);
		final EditText txtPWD = (EditText)dlg.findViewById(R.id.txtPassword);
		final CheckBox chkID = (CheckBox)dlg.findViewById(R.id.chksaveID);
		final CheckBox chkPWD = (CheckBox)dlg.findViewById(R.id.chksavePWD);

		txtID.setText(m_strTwitterID);
		txtPWD.setText(m_strTwitterPWD);
		chkID.setChecked(m_dbFile.fnGetTitle(KEY_ID).length() != 0);
		chkPWD.setChecked(m_dbFile.fnGetTitle(KEY_PWD).length() != 0);

		dlg.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fnSetIDPWD(txtID.getText().toString().trim(), txtPWD.getText().toString());
				m_dbFile.fnSetTitle(KEY_ID, chkID.isChecked() ? m_strTwitterID : "");
				m_dbFile.fnSetTitle(KEY_PWD, chkPWD.isChecked() ? m_strTwitterPWD : "");
				dlg.dismiss();
			}
		});
		dlg.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * With no account the settings dialog opens instead. The status is the title's plain text and
	 * the article's link.
	 */
	void fnSendNewsToTwitter(String strTitle, String strArtNum) {
		if(m_strTwitterID.length() <= 1) {
			fnCreateDialog(1);
			return;
		}

		final String strStatus = Html.fromHtml(strTitle).toString() + " " + NEWS_URL + strArtNum;
		final String strAuth = Base64.encodeToString((m_strTwitterID + ":" + m_strTwitterPWD).getBytes(), Base64.NO_WRAP);

		new Thread() {
			public void run() {
				boolean bTSent = false;
				try {
					HttpURLConnection conn = (HttpURLConnection)new URL(TWITTER_UPDATE_URL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Authorization", "Basic " + strAuth);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					OutputStream os = conn.getOutputStream();
					os.write(("status=" + URLEncoder.encode(strStatus, "UTF-8")).getBytes("UTF-8"));
					os.close();

					bTSent = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}

				final String strMsg = bTSent ? "트위터로 기사를 보냈습니다." : "트위터로 보내지 못했습니다. ID와 비밀번호를 확인해 주십시오.";
				((Activity)m_context).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(m_context, strMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
