/*
 * Robolectric tests for z_dbFile's news tables, read flags and scrap store, using a plain Activity
 * as context. Before each test the raldenor image folder and its scrap subfolder are created and
 * set as the image path, so image files can be placed beside the table rows. fnNews builds one
 * main item with numbered related items, and fnBatch builds consecutive mains whose minute equals
 * their number.
 */
package com.raldenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DbFileTest {
	private Activity m_act;
	private z_dbFile m_db;
	private String m_strImg;

	@Before
	public void fnSetUp() {
		m_act = Robolectric.buildActivity(Activity.class).create().get();
		m_db = new z_dbFile(m_act);
		CommonUtil cu = new CommonUtil(m_act);
		m_strImg = cu.fnFolder_Create("raldenor");
		cu.fnFolder_Create("raldenor/scrap");
		m_db.fnSetImagePath(m_strImg);
	}

	private static clsNewsItem fnNews(String strArtNum, String strDate, int nRelated) {
		clsNewsItem ns = new clsNewsItem();
		ns.Set_ArtNum(strArtNum); ns.Set_Title("title " + strArtNum); ns.Set_Date(strDate);
		ns.Set_Url("http://www.newsfeed.example/news/article.asp?article_num=" + strArtNum);
		ns.Set_ImgUrl("http://www.newsfeed.example/news/images/" + strArtNum + ".png");
		for (int i = 1; i <= nRelated; i++) {
			// The related list is made only when needed, so an item built with nRelated 0 keeps
			// listItemRe null.
			if (ns.listItemRe == null)
				ns.listItemRe = new ArrayList<clsNewsItem>();
			clsNewsItem r = fnNews(strArtNum + "r" + i, strDate, 0);
			r.Set_Main(false);
			ns.listItemRe.add(r);
		}
		return ns;
	}

	/** nCount mains, oldest first as the parser hands them on, numbered from nFrom */
	private static ArrayList<clsNewsItem> fnBatch(int nFrom, int nCount, int nRelated) {
		ArrayList<clsNewsItem> list = new ArrayList<>();
		// For example, fnBatch(20, 12, 1) gives A020 dated 10:20 through A031 dated 10:31, each
		// with one related item such as A020r1.
		for (int i = nFrom; i < nFrom + nCount; i++)
			list.add(fnNews(String.format("A%03d", i), String.format("2011-02-18 10:%02d:00", i), nRelated));
		return list;
	}

	private void fnTouch(String strPath) throws IOException {
		new FileOutputStream(strPath).close();
	}

	@Test
	public void tableKeepsNewestThirtyMainsAndDropsTheOldestWithTheirRelatedAndImages() throws IOException {
		m_db.fnWrite(0, fnBatch(0, 20, 1));
		// A000's image exists only to show that dropping a main also deletes its image file.
		fnTouch(m_strImg + "/A000.img");
		// That makes 32 mains against a cap of 30, so the two oldest, A000 and A001, go and the
		// list runs from A031 at index 0 down to A002 at index 29.
		m_db.fnWrite(0, fnBatch(20, 12, 1));

		ArrayList<clsNewsItem> list = m_db.fnRead(0);
		assertEquals(30, list.size());
		assertEquals("A031", list.get(0).Get_ArtNum());
		assertEquals("A002", list.get(29).Get_ArtNum());
		for (clsNewsItem ns : list)
			assertEquals(ns.Get_ArtNum() + "r1", ns.listItemRe.get(0).Get_ArtNum());
		assertFalse(new File(m_strImg + "/A000.img").exists());
		// The latest time is the date of the newest kept main, A031 at 10:31.
		assertEquals("2011-02-18 10:31:00", m_db.fnGetLatestNewsTime(0));
	}

	@Test
	public void editorsChoiceAndBestClickKeepTheirCapsAndAFixedTimestamp() {
		// 12 written to table 8 leaves 10, with A011 first.
		m_db.fnWrite(8, fnBatch(0, 12, 0));
		assertEquals(10, m_db.fnRead(8).size());
		assertEquals("A011", m_db.fnRead(8).get(0).Get_ArtNum());
		m_db.fnWrite(9, fnBatch(0, 9, 0));
		// 9 and then 3 more into table 9 still leaves 9, so the oldest three drop and index 8
		// holds A003.
		m_db.fnWrite(9, fnBatch(9, 3, 0));
		assertEquals(9, m_db.fnRead(9).size());
		assertEquals("A003", m_db.fnRead(9).get(8).Get_ArtNum());
		// Table 9's latest time is a fixed value, not taken from the 2011 dates of its items.
		assertEquals("2010-12-01 00:00:00", m_db.fnGetLatestNewsTime(9));
	}

	@Test
	public void relatedItemsComeBackUnderTheirMainInOrder() {
		ArrayList<clsNewsItem> batch = fnBatch(0, 1, 2);
		batch.add(0, fnNews("X", "2011-02-18 09:00:00", 0)); // too short: skipped
		m_db.fnWrite(1, batch);
		// Only A000 is stored, and its related items come back with the later one first, A000r2
		// then A000r1, each flagged as not main.
		ArrayList<clsNewsItem> list = m_db.fnRead(1);
		assertEquals(1, list.size());
		assertEquals("A000r2", list.get(0).listItemRe.get(0).Get_ArtNum());
		assertEquals("A000r1", list.get(0).listItemRe.get(1).Get_ArtNum());
		assertFalse(list.get(0).listItemRe.get(0).Get_Main());
	}

	@Test
	public void readFlagsAreKeptBySlotAndForScrapsByArticle() {
		m_db.fnWrite(2, fnBatch(0, 3, 0));
		// The flag follows the row's position in table 2: index 1 is read and index 0 stays
		// unread.
		m_db.fnUpdate_read(2, m_db.fnRead(2).get(1));
		ArrayList<clsNewsItem> list = m_db.fnRead(2);
		assertTrue(list.get(1).Get_Read());
		assertFalse(list.get(0).Get_Read());

		m_db.fnScrap_Add(fnNews("S001", "", 0));
		// For the scrap table, a freshly built item with the same article number is enough, so
		// that flag is matched by article number.
		m_db.fnUpdate_read(m_db.TABLE_NUM_SCRAP, fnNews("S001", "", 0));
		assertTrue(m_db.fnRead_Scrap().get(0).Get_Read());
	}

	@Test
	public void scrapAddCopiesImageRefusesDuplicateAndDeletesOneOrAll() throws IOException {
		// Only S001 has a cached image, and adding it to the scraps copies the file into the scrap
		// folder.
		fnTouch(m_strImg + "/S001.img");
		m_db.fnScrap_Add(fnNews("S001", "", 0));
		m_db.fnScrap_Add(fnNews("S002", "", 0));
		assertTrue(new File(m_strImg + "/scrap/S001.img").exists());
		// A second add of S001 shows a toast and leaves the count at 2.
		m_db.fnScrap_Add(fnNews("S001", "", 0));
		assertEquals("선택된 기사는 이미 스크랩되어 있습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, m_db.fnRead_Scrap().size());

		// With 1 and an item, only that article and its scrap image are deleted; with 0 and null,
		// every scrap goes and the scrap folder is emptied.
		m_db.fnScrap_Del(1, fnNews("S001", "", 0));
		assertEquals("S002", m_db.fnRead_Scrap().get(0).Get_ArtNum());
		assertEquals(1, m_db.fnRead_Scrap().size());
		assertFalse(new File(m_strImg + "/scrap/S001.img").exists());

		m_db.fnScrap_Add(fnNews("S001", "", 0));
		m_db.fnScrap_Del(0, null);
		assertEquals(0, m_db.fnRead_Scrap().size());
		assertEquals(0, new File(m_strImg + "/scrap").list().length);
	}
}
