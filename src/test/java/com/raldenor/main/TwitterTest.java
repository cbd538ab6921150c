/*
 * Tests of z_twitter through the list and article screens, checked against the tweets recorded by
 * the shared feed server. fnWaitTweet waits for the success toast, then compares the newest
 * recorded tweet, its account as id:password and its status text. Item 2 of long-press dialog 3
 * and the article screen's menu item 3 both tweet.
 */
package com.raldenor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TwitterTest extends x_appTestBase {
	private void fnWaitTweet(String strAccount, String strStatus) {
		fnWaitFor(() -> "트위터로 기사를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] {strAccount, strStatus}, s_server.m_listTweet.get(s_server.m_listTweet.size() - 1));
	}

	@Test
	public void settingsDialogKeepsCheckedAccountForNextStart() {
		fnLaunch(true);
		shadowOf(m_act).clickMenuItem(3); // 트위터 설정
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText)dlg.findViewById(R.id.txtID)).setText("reader");
		((EditText)dlg.findViewById(R.id.txtPassword)).setText("secret");
		((CheckBox)dlg.findViewById(R.id.chksaveID)).setChecked(true);
		dlg.findViewById(R.id.btnOK).performClick();
		// The password stays in memory for this session even though its box was unchecked.
		assertEquals("secret", m_act.m_twit.m_strTwitterPWD);

		// A new object reads only what was kept: the checked ID, and an empty password.
		z_twitter twit = new z_twitter(m_act);
		assertEquals("reader", twit.m_strTwitterID);
		assertEquals("", twit.m_strTwitterPWD);
	}

	@Test
	public void longPressTweetPostsPlainTitleAndLinkWithTheAccount() {
		fnLaunch(true);
		m_act.m_twit.fnSetIDPWD("reader", "secret");
		fnLongClick(fnPosition("1102180001"));
		shadowOf((AlertDialog)shadowOf(m_act).getDialogById(3)).clickOnItem(2);
		// The status is the title's plain text, one space and the article link.
		fnWaitTweet("reader:secret", "정부, 올해 물가 대책 발표 " + LINK + "1102180001");
	}

	@Test
	public void tweetWithoutAccountOpensSettingsDialog() {
		fnLaunch(true);
		int nTweets = s_server.m_listTweet.size();
		// No account is set, so tweeting opens the settings dialog and the server records nothing
		// new.
		fnLongClick(0);
		shadowOf((AlertDialog)shadowOf(m_act).getDialogById(3)).clickOnItem(2);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtID));
		assertEquals(nTweets, s_server.m_listTweet.size());
	}

	@Test
	public void articleScreenTweetsAndHandsAccountBackToTheList() {
		fnLaunch(true);
		m_act.m_twit.fnSetIDPWD("reader", "secret");
		shadowOf(fnList()).performItemClick(0);
		Intent intent = fnLastStarted();
		x_contentActivity content = Robolectric.buildActivity(x_contentActivity.class, intent).setup().get();
		shadowOf(content).clickMenuItem(3);
		fnWaitTweet("reader:secret", "프로야구 시범경기 일정 확정 " + LINK + "1102180005");

		// The list's account is cleared so that only the article screen's result can bring it
		// back.
		m_act.m_twit.fnSetIDPWD("", "");
		content.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
		// Feeding the article screen's result back to the list copies its account into the list's
		// z_twitter.
		shadowOf(m_act).receiveResult(intent, Activity.RESULT_OK, shadowOf(content).getResultIntent());
		assertEquals("reader", m_act.m_twit.m_strTwitterID);
		assertEquals("secret", m_act.m_twit.m_strTwitterPWD);
	}
}
