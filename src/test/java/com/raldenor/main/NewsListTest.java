/*
 * Tests of the list screen: section buttons and the category dialog, incremental fetches against
 * stored items, thumbnails and their cache, related-row expansion and opening an article.
 * fnWaitSection waits until the status shows the section's name, the list has the expected row
 * count and dialog 1 is gone. Two tests change how the feed is served. One points http.proxyPort
 * at its own FeedServer, and the other hooks s_onRequest to hold one image request while the list
 * changes.
 */
package com.raldenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsfeed.FeedServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewsListTest extends x_appTestBase {
	private void fnWaitSection(String strName, int nRows) {
		fnWaitFor(() -> fnStatus().equals(strName)
			&& fnList().getAdapter().getCount() == nRows && shadowOf(m_act).getDialogById(1) == null);
	}

	@Test
	public void sectionButtonsAndCategoryDialogLoadTheirSections() {
		fnLaunch(true);
		m_act.findViewById(R.id.menuBtn2).performClick();
		fnWaitSection("Editor's Choice", 10);
		// Only the pressed button takes its highlighted drawable, and the quick-view button
		// returns to its plain one.
		assertEquals(R.drawable.btnv02ov, fnBackground(R.id.menuBtn2));
		assertEquals(R.drawable.btnv01, fnBackground(R.id.menuBtn1));

		m_act.findViewById(R.id.menuBtn3).performClick();
		fnWaitSection("Best CLICK", 9);

		m_act.findViewById(R.id.menuBtn4).performClick();
		assertEquals(R.drawable.btnv04ov, fnBackground(R.id.menuBtn4));
		// Button 4 opens category dialog 2, and its item 1 loads a section with two rows, newest
		// 1102180202 first.
		shadowOf((AlertDialog)shadowOf(m_act).getDialogById(2)).clickOnItem(1);
		fnWaitSection("경제", 2);
		assertEquals("1102180202", fnItem(0).Get_ArtNum());
	}

	@Test
	public void secondFetchSendsStoredTimestampAndKeepsStoredItems() {
		z_dbFile db = new z_dbFile(RuntimeEnvironment.getApplication());
		// With an item dated 10:00 stored, the launch shows three fetched items, 1102180005 to
		// 1102180003, above the stored one instead of all five. The table's latest time then moves
		// to the newest fetched date.
		db.fnIsFirstTime();
		clsNewsItem ns = new clsNewsItem();
		ns.Set_ArtNum("1102170099"); ns.Set_Title("지난 기사"); ns.Set_Date("2011-02-18 10:00:00");
		List<clsNewsItem> list = new ArrayList<>();
		list.add(ns);
		db.fnWrite(0, new ArrayList<>(list));

		fnLaunch(true);
		fnWaitSection("퀵뷰", 4);
		assertEquals("1102180005", fnItem(0).Get_ArtNum());
		assertEquals("1102180003", fnItem(2).Get_ArtNum());
		assertEquals("1102170099", fnItem(3).Get_ArtNum());
		assertEquals("2011-02-18 11:00:00", db.fnGetLatestNewsTime(0));
		// the stored item has no subtitle: a recycled row keeps none of the previous item's
		View row = fnRow(0);
		// Position 3 is the stored item drawn into the row view of position 0, which had a
		// subtitle.
		assertEquals("", ((TextView)fnList().getAdapter().getView(3, row, fnList()).findViewById(R.id.vwSub)).getText().toString());
	}

	@Test
	public void thumbnailsShowAndAreReadBackFromTheCache() {
		fnLaunch(true);
		fnWaitThumbnails();
		int nPos = fnPosition("1102180005");
		// Thumbnails are 60 px wide, and the cached copy reads back as 60 px high.
		assertEquals(60, fnItem(nPos).Get_Pic().getWidth());
		assertEquals(View.VISIBLE, fnRow(nPos).findViewById(R.id.vwPic).getVisibility());
		// an empty <image> leaves no address and no picture
		int nNoImg = fnPosition("1102180004");
		assertEquals("", fnItem(nNoImg).Get_ImgURL());
		assertEquals(View.INVISIBLE, fnRow(nNoImg).findViewById(R.id.vwPic).getVisibility());

		// Each thumbnail is cached as the article number plus .img in the image folder, and a new
		// z_dbFile given that path loads it back with the row.
		assertTrue(new File(fnImgFolder() + "/1102180005.img").isFile());
		z_dbFile db = new z_dbFile(m_act);
		db.fnSetImagePath(fnImgFolder());
		for (clsNewsItem ns : db.fnRead(0))
			if (ns.Get_ArtNum().equals("1102180005"))
				assertEquals(60, ns.Get_Pic().getHeight());
	}

	/** an empty image file is sent without a length */
	@Test
	public void anImageWithoutLengthIsSkippedAndTheNextStillLoads() throws IOException {
		File dir = Files.createTempDirectory("feed").toFile();
		Files.writeString(new File(dir, "articles.txt").toPath(),
			"00\t1102190001\t2011-02-19 10:00:00\t길이 없는 이미지\t부제목\t본문\n"
			+ "00\t1102190002\t2011-02-19 09:00:00\t이미지 있는 기사\t부제목\t본문\n");
		// This empty file is served without a length, so its download fails while the second
		// article's real PNG still loads.
		new File(dir, "1102190001.png").createNewFile();
		Files.copy(new File("stubs/feed/sample/1102180001.png").toPath(), new File(dir, "1102190002.png").toPath());
		FeedServer server = new FeedServer(0, new File(dir, "articles.txt"));
		// Routes the app's requests through this server for this test only, and the finally block
		// points them back at the shared server.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			fnLaunch(true);
			fnWaitFor(() -> fnItem(fnPosition("1102190002")).Get_Pic() != null);
			assertNull(fnItem(fnPosition("1102190001")).Get_Pic());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(s_server.getPort()));
			server.stop();
		}
	}

	/** the image thread is held at the last thumbnail while a row above it expands */
	@Test
	public void thumbnailArrivingAfterAnExpandGoesToItsOwnRow() {
		CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
		// Holds the request for the last thumbnail until go opens, for at most 20 seconds.
		s_onRequest = uri -> {
			if (uri.getPath().endsWith("/1102180001.png")) {
				reached.countDown();
				try { go.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
		};
		fnLaunch(true);
		fnWaitFor(() -> reached.getCount() == 0);
		// While the image request waits, expanding 1102180003 inserts its related row 1102180013
		// below it, which moves 1102180001 from index 4 to 5.
		fnRow(fnPosition("1102180003")).findViewById(R.id.vwRPic).performClick();
		go.countDown();
		fnWaitThumbnails();
		// The late thumbnail must not shift or replace rows, so the order is the expanded list
		// with 1102180013 at index 3.
		String[] strArtNum = {"1102180005", "1102180004", "1102180003", "1102180013", "1102180002", "1102180001"};
		for (int i = 0; i < strArtNum.length; i++)
			assertEquals(strArtNum[i], fnItem(i).Get_ArtNum());
	}

	@Test
	public void arrowExpandsRelatedRowsInFeedOrderAndCollapsesThem() {
		fnLaunch(true);
		// 1102180005 has no related items, so its arrow is hidden.
		assertEquals(View.INVISIBLE, fnRow(fnPosition("1102180005")).findViewById(R.id.vwRPic).getVisibility());
		int nPos = fnPosition("1102180001");
		fnRow(nPos).findViewById(R.id.vwRPic).performClick();
		// 1102180001's two related rows are inserted right below it in feed order and not marked
		// main, taking 5 rows to 7; a second click removes them.
		assertEquals(7, fnList().getAdapter().getCount());
		assertEquals("1102180011", fnItem(nPos + 1).Get_ArtNum());
		assertEquals("1102180012", fnItem(nPos + 2).Get_ArtNum());
		assertFalse(fnItem(nPos + 1).Get_Main());

		fnRow(nPos).findViewById(R.id.vwRPic).performClick();
		assertEquals(5, fnList().getAdapter().getCount());
	}

	@Test
	public void tapOpensArticleAndMarksRowRead() {
		fnLaunch(true);
		int nPos = fnPosition("1102180004");
		shadowOf(fnList()).performItemClick(nPos);
		Intent intent = fnLastStarted();
		assertEquals(x_contentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1102180004", intent.getStringExtra("ARTICLENUM"));
		// The title turns grey, 140 on each channel, once the row is read.
		assertEquals(Color.rgb(140, 140, 140), ((TextView)fnRow(nPos).findViewById(R.id.vwTitle)).getCurrentTextColor());

		x_contentActivity content = Robolectric.buildActivity(x_contentActivity.class, intent).setup().get();
		// The article screen loads the URL extra as handed over, and that URL ends with the
		// article number.
		assertEquals(intent.getStringExtra("URL"), shadowOf((android.webkit.WebView)content.findViewById(R.id.WebNews)).getLastLoadedUrl());
		assertTrue(intent.getStringExtra("URL").endsWith("article_num=1102180004"));

		z_dbFile db = new z_dbFile(m_act);
		// The read flag is written to table 0 at the row's position and may land after the click
		// returns, so the test waits for it.
		fnWaitFor(() -> db.fnRead(0).get(nPos).Get_Read());
	}
}
