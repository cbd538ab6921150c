/*
 * Tests of scraps, mail, the report mail and data reset. fnLongMenu long-presses a row and picks
 * an item from its long-press dialog, which is dialog 3 on the news list and dialog 4 in the scrap
 * view; on dialog 3, item 0 scraps and item 1 mails. fnOpenArticle taps a row and builds the
 * article screen from the intent it started; that screen's menu item 1 scraps and item 2 mails.
 */
package com.raldenor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScrapMailTest extends x_appTestBase {
	private void fnLongMenu(String strArtNum, int nDialog, int nItem) {
		fnLongClick(fnPosition(strArtNum));
		shadowOf((AlertDialog)shadowOf(m_act).getDialogById(nDialog)).clickOnItem(nItem);
	}

	private x_contentActivity fnOpenArticle(String strArtNum) {
		shadowOf(fnList()).performItemClick(fnPosition(strArtNum));
		return Robolectric.buildActivity(x_contentActivity.class, fnLastStarted()).setup().get();
	}

	@Test
	public void scrapFromListAndArticleScreenCopiesImageAndRefusesSecond() {
		fnLaunch(true);
		fnWaitThumbnails();
		// Thumbnails are waited for first, so the image file exists for the scrap to copy.
		fnLongMenu("1102180005", 3, 0);
		assertEquals("스크랩이 완료었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(fnImgFolder() + "/scrap/1102180005.img").isFile());
		fnLongMenu("1102180005", 3, 0);
		assertEquals("선택된 기사는 이미 스크랩되어 있습니다.", ShadowToast.getTextOfLatestToast());

		shadowOf(fnOpenArticle("1102180004")).clickMenuItem(1);
		// The scrap made from the article screen is stored too, giving two in total.
		assertEquals(2, new z_dbFile(m_act).fnRead_Scrap().size());
	}

	@Test
	public void scrapViewListsScrapsAndDeletesOneThenAll() {
		fnLaunch(true);
		fnWaitThumbnails();
		fnLongMenu("1102180005", 3, 0);
		fnLongMenu("1102180004", 3, 0);
		shadowOf(m_act).clickMenuItem(1); // 스크랩 보기
		fnWaitFor(() -> fnStatus().equals("스크랩기사")
			&& fnList().getAdapter().getCount() == 2);
		// Scrap rows come back with their pictures.
		assertNotNull(fnItem(fnPosition("1102180005")).Get_Pic());

		// Deleting from the scrap view removes the row, the scrap record and the copied image.
		fnLongMenu("1102180005", 4, 0);
		assertEquals(1, fnList().getAdapter().getCount());
		assertEquals("1102180004", new z_dbFile(m_act).fnRead_Scrap().get(0).Get_ArtNum());
		assertFalse(new File(fnImgFolder() + "/scrap/1102180005.img").exists());

		shadowOf(m_act).clickMenuItem(11); // 스크랩모두삭제
		assertEquals(0, fnList().getAdapter().getCount());
		assertEquals(0, new z_dbFile(m_act).fnRead_Scrap().size());
	}

	@Test
	public void mailFromListAndArticleScreenCarriesDateBodyAndLink() {
		fnLaunch(true);
		boolean[] bTOnUi = {false};
		// Records whether the article page is ever fetched on the main thread, and the flag must
		// stay false through both mails.
		s_onRequest = uri -> bTOnUi[0] |= uri.getPath().endsWith("article.asp") && Looper.myLooper() == Looper.getMainLooper();
		fnLongMenu("1102180001", 3, 1);
		Intent mail = fnWaitStarted(m_act, Intent.ACTION_SEND);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// From the list the subject is the bracketed app tag plus the title; from the article
		// screen it uses another prefix.
		assertEquals("[RaldeNor] 정부, 올해 물가 대책 발표", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned text = (Spanned)mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(text.toString().contains("시간: 2011-02-18 09:10:00"));
		assertTrue(text.toString().contains("농산물 비축 물량을 두 배로 늘린다."));
		// The body is HTML carrying the date, the article text and a link span to the article.
		assertEquals(LINK + "1102180001", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());

		x_contentActivity content = fnOpenArticle("1102180003");
		shadowOf(content).clickMenuItem(2);
		mail = fnWaitStarted(content, Intent.ACTION_SEND);
		assertEquals("Raldenor News : 중동 시위 확산, 유가 급등", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("국제 유가가 크게 올랐다."));
		assertFalse("page fetched on the UI thread", bTOnUi[0]);
	}

	@Test
	public void reportOpensMailToTheNewsroom() {
		fnLaunch(true);
		shadowOf(m_act).clickMenuItem(2); // 제보하기
		Intent mail = fnLastStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"inform@newsdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void dataResetClearsTablesImagesAndScraps() {
		fnLaunch(true);
		fnWaitThumbnails();
		fnLongMenu("1102180005", 3, 0);
		shadowOf(m_act).clickMenuItem(4); // 데이타 초기화
		((AlertDialog)shadowOf(m_act).getDialogById(9)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset confirmed on dialog 9 runs behind a progress dialog, and the wait ends once
		// that dialog has shown and dialog 10 is gone.
		fnWaitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && shadowOf(m_act).getDialogById(10) == null);

		assertEquals(0, fnList().getAdapter().getCount());
		z_dbFile db = new z_dbFile(m_act);
		assertEquals(0, db.fnRead(0).size());
		assertEquals(0, db.fnRead_Scrap().size());
		// Only the empty scrap folder remains in the image folder, so cached thumbnails and scrap
		// copies are all deleted.
		assertArrayEquals(new String[] {"scrap"}, new File(fnImgFolder()).list());
		assertEquals(0, new File(fnImgFolder() + "/scrap").list().length);
	}
}
