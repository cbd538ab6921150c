/*
 * Stores news article lists for each section in Android SharedPreferences files, one file per
 * entry of strTable plus a "master" file for flags and titles, and keeps article thumbnails as
 * ".img" files under an image folder. fnWrite lays each list out as numbered slots between BEGIN
 * and END with a MNUMLIST of main-article slots, and fnRead walks the same slots back into main
 * items with their children attached. Scrapped articles use a different layout keyed by article
 * number, listed in ARTNUMLIST, with images copied into a "scrap" subfolder. fnSetImagePath must
 * be called before any method that builds image paths, or paths start with "/".
 */
package com.raldenor.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class z_dbFile {
	private String m_strImageFolder = "";
	private Context context;
	/**
	 * Filled by the constructor for indices 0 to strTable.length-1, so the section index passed to
	 * the other methods must stay below that.
	 */
	private SharedPreferences[] m_pref = new SharedPreferences[12];
	private SharedPreferences m_prefMaster;	

	/**
	 * Row 0 holds display names and row 1 section codes, column for column in the same order as
	 * strTable.
	 */
	public String[][] m_strSection = {{"퀵뷰", "세계", "경제", "정치", "사회","문화", "미디어", "스포츠/연예", "Editor's Choice", "Best CLICK", "스크랩기사"},
									{"00", "05", "02", "01", "03", "04", "06", "08", "70", "71", "99"}};	
	
	public String[] strTable = {"qui", "wor", "eco", "pol", "soc", "cul", "med", "ent", "edi", "bes", "scrap"};
	//index(1번...)/ArtNum/Title/Sub/ImgUrl/URL/TMain(true:대표)/Read(true:읽음)/Child(true:하위기사존재)/imgpath

	public String[] strFieldKey = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

	/**
	 * Positions into strFieldKey, not stored values; each picks the one-character suffix of a slot
	 * key.
	 */
	public int nArtNum = 0;
	public int nNDate = 1;
	public int nTitle = 2;
	public int nSub = 3;
	public int nImgUrl = 4;
	public int nURL = 5;
	public int nTMain = 6;
	public int nRead = 7;
	public int nChild = 8;
	public int nImgPath = 9;
	/**
	 * Index of the "scrap" entry in strTable, whose file uses the article-number layout instead of
	 * slots.
	 */
	public int TABLE_NUM_SCRAP = 10;
	
	//생성자
	public z_dbFile(Context _context)
	{
		context = _context;
		
		for (int i=0;i<strTable.length;i++)
			m_pref[i] = context.getSharedPreferences(strTable[i], Context.MODE_PRIVATE);
		
		m_prefMaster = context.getSharedPreferences("master", Context.MODE_PRIVATE);

	}

	
	boolean fnIsFirstTime()
	{
		// A missing key counts as first time, and it is set to false right away, so only the first
		// call on a fresh install returns true.
		boolean btFirst = m_prefMaster.getBoolean("1", true);
		if (btFirst == true) {
			Editor editor = m_prefMaster.edit();
			editor.putBoolean("1", false);
			editor.commit();
		}
		return btFirst;
	}
	
	void fnSetImagePath(String strImageFolder)
	{
		m_strImageFolder = strImageFolder;
	}
	
	//뉴스 list 쓰기
	void fnWrite(int nIndex, ArrayList<clsNewsItem> listItem)
	{
		if (listItem.size() == 0)
			return;
		
		// Most main articles kept per section: 30 by default, 10 for index 8 and 9 for index 9.
		int NEWSMAXCOUNT = 30;
		if (nIndex == 8)//Editor's Choice
			NEWSMAXCOUNT = 10;		
		if (nIndex == 9)//Best CLICK
			NEWSMAXCOUNT = 9;		

		
		int i, k;
		String strLatestTime = "";
		
		// Slot numbers only grow between trims: BEGIN is the oldest live slot and END the last one
		// written, so an empty section reads as BEGIN 1, END 0.
		long nlBNum = m_pref[nIndex].getLong("BEGIN", 1);					
		long nlENum = m_pref[nIndex].getLong("END", 0);
		
		// Slash-separated slot numbers of main articles only, oldest first, e.g. "3/7/9/"; child
		// slots are never listed here.
		String strMNumList = m_pref[nIndex].getString("MNUMLIST", "");
		
		Editor editor = m_pref[nIndex].edit();
		

		//listItem.size()가 기사의 최대 개수 이상이면 clear하고 begin=1, end=0
		if (listItem.size() >= NEWSMAXCOUNT)
		{
			// A list at least as long as the limit replaces the section entirely;
			// SharedPreferences applies clear() before the puts on commit, so the new items still
			// land.
			editor.clear();
			
			nlBNum = 1;
			nlENum = 0;
			strMNumList = "";
		}
				
		for (i=0;i<listItem.size();i++)
		{
			clsNewsItem ns = listItem.get(i);
			// Items with a missing or one-character article number or title take no slot, so END
			// grows only for kept items.
			if (ns.strArtNum==null || ns.strTitle==null || ns.strArtNum.length()<=1 || ns.strTitle.length()<=1)				
				continue;
			
			nlENum++;

			String strNum = String.valueOf(nlENum);
			
			strMNumList += (strNum + "/");
			// Keys are the running slot number followed by a one-character field code from
			// strFieldKey. Slot 12 with the title field (index 2) gives the key "123".
			editor.putString(strNum+strFieldKey[nArtNum], ns.strArtNum);
			editor.putString(strNum+strFieldKey[nTitle], ns.strTitle);
			editor.putString(strNum+strFieldKey[nSub], ns.strSub);
			editor.putString(strNum+strFieldKey[nImgUrl], ns.strImgUrl);
			editor.putString(strNum+strFieldKey[nURL], ns.strURL);
			// The main flag is written true here and false for children, which is how fnRead tells
			// them apart.
			editor.putBoolean(strNum+strFieldKey[nTMain], true);
			
			// Ends as the date of the last kept main item, which becomes the section's TIMESTAMP.
			strLatestTime = ns.strNDate;

			//child
			if (ns.fnHaveChild() == true)
			{
				editor.putBoolean(strNum+strFieldKey[nChild], true);	//child
																										
				for (k=0;k<ns.listItemRe.size();k++)
				{
					clsNewsItem nsChild = ns.listItemRe.get(k);
					if (nsChild.strArtNum==null || nsChild.strTitle==null || nsChild.strArtNum.length()<=1 || nsChild.strTitle.length()<=1)				
						continue;
					
					// Children take the slots right after their main, so the range from one listed
					// main to the next covers a main and all its children.
					nlENum++;
					strNum = String.valueOf(nlENum);
					
					editor.putString(strNum+strFieldKey[nArtNum], nsChild.strArtNum);
					editor.putString(strNum+strFieldKey[nTitle], nsChild.strTitle);
					editor.putString(strNum+strFieldKey[nSub], nsChild.strSub);
					editor.putString(strNum+strFieldKey[nURL], nsChild.strURL);
					editor.putBoolean(strNum+strFieldKey[nTMain], false);					
					
				}								
			}						
		}		
		
		
		///////////////////////////////////////////////////////////////////////////
		//mNumList 정리
		String[] strMNum = strMNumList.split("/");
		// Oldest entries are trimmed once more than NEWSMAXCOUNT main articles are listed. nSize
		// is how many to drop, and strMNum[nSize] is the first main number that is kept. Every
		// slot from BEGIN up to just before that number is removed, which also drops the children
		// of the dropped mains. Example: limit 30 with 32 mains gives nSize 2, so mains 0 and 1
		// are dropped and 30 remain.
		if (strMNum.length > NEWSMAXCOUNT)
		{
			int nSize = strMNum.length-NEWSMAXCOUNT;
			long nEnd = Long.parseLong(strMNum[nSize]);
			for (long nl=nlBNum;nl<nEnd;nl++)
			{
				String strNum = String.valueOf(nl);
				String strArtNum;
				
				strArtNum = m_pref[nIndex].getString(strNum+strFieldKey[nArtNum], "");
				
				if (strArtNum!=null && strArtNum.length()>1)
				{
					// Thumbnails are named by article number, so a trimmed slot's image file goes
					// with it.
					strArtNum = (m_strImageFolder + "/" + strArtNum + ".img");
					File f = new File(strArtNum);
					if (f.exists() == true)					
						f.delete();					
				}
					
				editor.remove(strNum+strFieldKey[nArtNum]);
				editor.remove(strNum+strFieldKey[nTitle]);
				editor.remove(strNum+strFieldKey[nSub]);
				editor.remove(strNum+strFieldKey[nImgUrl]);
				editor.remove(strNum+strFieldKey[nURL]);
				editor.remove(strNum+strFieldKey[nTMain]);
				editor.remove(strNum+strFieldKey[nRead]);
				editor.remove(strNum+strFieldKey[nChild]);
				editor.remove(strNum+strFieldKey[nImgPath]);					
			}
			
			// The first kept main becomes the new BEGIN, and the list is rebuilt from that entry
			// onward.
			nlBNum = nEnd;							
			strMNumList = "";
			for (k=nSize;k<strMNum.length;k++)
				strMNumList += (strMNum[k]+"/");
		}		
		editor.putString("MNUMLIST", strMNumList);
		editor.putLong("BEGIN", nlBNum);							
		editor.putLong("END", nlENum);
		
		// Sections 8 and 9 store a fixed constant instead of the latest item date.
		if (nIndex == 9 || nIndex == 8)
			editor.putString("TIMESTAMP", "2010-12-01 00:00:00");
		else
			editor.putString("TIMESTAMP", strLatestTime);
		
	    editor.commit();
	}	
	

	//뉴스 리스트 읽기
	public ArrayList<clsNewsItem> fnRead(int nIndex)
	{
		ArrayList<clsNewsItem> listItem = new ArrayList<clsNewsItem>();
		clsNewsItem ns = null;
		
		long nlBNum = m_pref[nIndex].getLong("BEGIN", 1);					
		long nlENum = m_pref[nIndex].getLong("END", 0);

		// Slots are visited oldest first and each item is inserted at the front, so the returned
		// list and each child list come out newest first.
		for (long i = nlBNum; i <= nlENum; i++)
		{
			String strNum = String.valueOf(i);

			// A missing main flag defaults to true, so a slot without it is read as a main
			// article.
			Boolean btMain = m_pref[nIndex].getBoolean(strNum+strFieldKey[nTMain], true);
			if (btMain == true) {
				ns = new clsNewsItem();
				
				// The slot number is kept as the item's index; fnUpdate_read uses it to find the
				// slot again.
				ns.Set_Index(strNum);
				ns.Set_ArtNum(m_pref[nIndex].getString(strNum+strFieldKey[nArtNum], ""));
				ns.Set_Title(m_pref[nIndex].getString(strNum+strFieldKey[nTitle], ""));
				ns.Set_Sub(m_pref[nIndex].getString(strNum+strFieldKey[nSub], ""));																											
				ns.Set_ImgUrl(m_pref[nIndex].getString(strNum+strFieldKey[nImgUrl], ""));
				ns.Set_Url(m_pref[nIndex].getString(strNum+strFieldKey[nURL], ""));
				ns.Set_Main(true);
				ns.Set_Read(m_pref[nIndex].getBoolean(strNum+strFieldKey[nRead], false));
				ns.Set_Expand(false);
				
				if (m_pref[nIndex].getBoolean(strNum+strFieldKey[nChild], false) == true)
					ns.listItemRe = new ArrayList<clsNewsItem>();
				
				String strImgPath = ns.Get_ImgURL();
				// A thumbnail is loaded only for items that had an image URL, from the file named
				// by article number, and scaled to 60 by 60.
				if (strImgPath != null && strImgPath.length() > 1)
				{
					strImgPath = m_strImageFolder + "/" + ns.Get_ArtNum() + ".img";
					File f = new File(strImgPath);						
					if (f.exists() == true) {
						Bitmap bm = BitmapFactory.decodeFile(strImgPath);
						if (bm != null)
						{
							Bitmap bmp = Bitmap.createScaledBitmap(bm, 60, 60, true);
							if (bmp != null)
								ns.Set_Pic(bmp);
						}
					}
				}
				
				listItem.add(0, ns);						
			}
			else 
			{
				clsNewsItem nsChild = new clsNewsItem();
				nsChild.Set_Index(strNum);
				nsChild.Set_ArtNum(m_pref[nIndex].getString(strNum+strFieldKey[nArtNum], ""));
				nsChild.Set_Title(m_pref[nIndex].getString(strNum+strFieldKey[nTitle], ""));
				nsChild.Set_Sub(m_pref[nIndex].getString(strNum+strFieldKey[nSub], ""));						
				nsChild.Set_Url(m_pref[nIndex].getString(strNum+strFieldKey[nURL], ""));
				nsChild.Set_Main(false);
				nsChild.Set_Read(m_pref[nIndex].getBoolean(strNum+strFieldKey[nRead], false));
																																	
				// A child joins the most recently read main article, and only if that main had its
				// child flag set.
				if (ns!=null && ns.listItemRe!=null)
					ns.listItemRe.add(0, nsChild);
			}
		}
		return listItem;
	}


	//뉴스 리스트 읽기(스크랩기사)
	public ArrayList<clsNewsItem> fnRead_Scrap()
	{
		ArrayList<clsNewsItem> listItem = new ArrayList<clsNewsItem>();
		
		listItem.clear();
		
		// Scrap entries have no slots; each field key is the article number followed by the field
		// code.
		String[] strList = m_pref[TABLE_NUM_SCRAP].getString("ARTNUMLIST", "").split("/");
		
		for (int i=0;i<strList.length;i++)
		{
			String strArtNum = strList[i];
			
			// Entries shorter than three characters, including the empty piece of an empty list,
			// are skipped.
			if (strArtNum.length() < 3)
				continue;
			
			clsNewsItem ns = new clsNewsItem();
			
			ns.Set_ArtNum(strArtNum);
			ns.Set_Title(m_pref[TABLE_NUM_SCRAP].getString(strArtNum+strFieldKey[nTitle], ""));
			ns.Set_Sub(m_pref[TABLE_NUM_SCRAP].getString(strArtNum+strFieldKey[nSub], ""));																											
			ns.Set_Url(m_pref[TABLE_NUM_SCRAP].getString(strArtNum+strFieldKey[nURL], ""));
			ns.Set_Main(true);
			ns.Set_Read(m_pref[TABLE_NUM_SCRAP].getBoolean(strArtNum+strFieldKey[nRead], false));
			ns.Set_Expand(false);

			if (strArtNum != null && strArtNum.length() > 1)
			{
				String strImgPath = m_strImageFolder + "/scrap/" + strArtNum + ".img";
				File f = new File(strImgPath);						
				if (f.exists() == true) {
					Bitmap bm = BitmapFactory.decodeFile(strImgPath);
					if (bm != null)
					{
						Bitmap bmp = Bitmap.createScaledBitmap(bm, 60, 60, true);
						if (bmp != null)
							ns.Set_Pic(bmp);
					}
				}
			}
			
			// Entries are appended to ARTNUMLIST in scrap order, so inserting at the front lists
			// the latest scrap first.
			listItem.add(0, ns);															
		}
		
		return listItem;
	}	
	
	
	//리스트 읽을 때 timestamp
	String fnGetLatestNewsTime(int nIndex)
	{
		// Returns the value fnWrite stored for the section, or an empty string before any write.
		return m_pref[nIndex].getString("TIMESTAMP", "");
	}
	
	
	//scrap_add
	void fnScrap_Add(clsNewsItem ns)
	{
		String strArtNumList = m_pref[TABLE_NUM_SCRAP].getString("ARTNUMLIST", "");
		// The list is "num/num/", so the number is matched whole between slashes.
		if (("/" + strArtNumList).indexOf("/" + ns.Get_ArtNum() + "/") != -1)
		{
			Toast.makeText(context,"선택된 기사는 이미 스크랩되어 있습니다.", Toast.LENGTH_SHORT).show();						
			return;
		}

		Editor editor = m_pref[TABLE_NUM_SCRAP].edit();

		String strArtNum = ns.Get_ArtNum();
		// The article number is appended with a trailing slash so the list keeps the "num/num/"
		// form that the duplicate check and delete rely on.
		strArtNumList += (ns.Get_ArtNum() + "/");
		editor.putString(strArtNum+strFieldKey[nTitle], ns.strTitle);
		editor.putString(strArtNum+strFieldKey[nSub], ns.strSub);
		editor.putString(strArtNum+strFieldKey[nURL], ns.strURL);
		editor.putString("ARTNUMLIST", strArtNumList);
		
	    editor.commit();

		//이미지 복사(이미지 있으면)
	    if (strArtNum!=null && strArtNum.length()>1)
	    {
	    	// The thumbnail is copied from the section image folder into the scrap subfolder, so
	    	// it outlives trimming of the section it came from.
	    	String strImg1 = m_strImageFolder+"/"+strArtNum+".img";
	    	String strImg2 = m_strImageFolder+"/scrap/"+strArtNum+".img";
	    	
			File f = new File(strImg1);
			if (f.exists() == true)					
			{
				CommonUtil cu = new CommonUtil(null);
				cu.fnFile_Copy(strImg1, strImg2);
			}
	    }
	    
		Toast.makeText(context,"스크랩이 완료었습니다.", Toast.LENGTH_SHORT).show();						
	}		
	

	//scrap_delete
	void fnScrap_Del(int nGB, clsNewsItem ns)
	{
		// nGB 0 removes every scrap and the scrap image folder, 1 removes only the given article,
		// and any other value does nothing.
		if (nGB == 0)
		{
			//전체삭제
			Editor editor = m_pref[TABLE_NUM_SCRAP].edit();
			editor.clear();
		    editor.commit();
		    
		    CommonUtil cu = new CommonUtil(null);
		    cu.fnFolder_DeleteAll(m_strImageFolder + "/scrap", null);		    
		}
		else if (nGB == 1)
		{
			//개별삭제
			String strArtNum = ns.Get_ArtNum();
			String strArtNumList = m_pref[TABLE_NUM_SCRAP].getString("ARTNUMLIST", "");

			// The number is matched whole between slashes, so a longer number ending in it stays.
			strArtNumList = ("/" + strArtNumList).replace("/"+strArtNum+"/", "/").substring(1);

			Editor editor = m_pref[TABLE_NUM_SCRAP].edit();

			editor.remove(strArtNum+strFieldKey[nArtNum]);
			editor.remove(strArtNum+strFieldKey[nTitle]);
			editor.remove(strArtNum+strFieldKey[nSub]);
			editor.remove(strArtNum+strFieldKey[nImgUrl]);
			editor.remove(strArtNum+strFieldKey[nURL]);
			editor.remove(strArtNum+strFieldKey[nTMain]);
			editor.remove(strArtNum+strFieldKey[nRead]);
			editor.remove(strArtNum+strFieldKey[nChild]);
			editor.remove(strArtNum+strFieldKey[nImgPath]);					

			editor.putString("ARTNUMLIST", strArtNumList);							
			editor.commit();
			
			//이미지 삭제
		    if (strArtNum!=null && strArtNum.length()>1)
		    {
		    	String strImg = m_strImageFolder+"/scrap/"+strArtNum+".img";
				File f = new File(strImg);
				if (f.exists() == true)					
					f.delete();
		    }
		}

	}
		
	
	//Read 업데이트
	void fnUpdate_read(int nIndex, clsNewsItem ns)
	{
		// Scrap entries are keyed by article number, while section entries are keyed by the slot
		// index fnRead stored in the item.
		if (nIndex == TABLE_NUM_SCRAP)
		{
			String strKey = ns.Get_ArtNum();

			// The flag is written only when it is not already true, so reopening a read article
			// does not commit again.
			if (m_pref[nIndex].getBoolean(strKey+strFieldKey[nRead], false) == false)
			{
				Editor editor = m_pref[TABLE_NUM_SCRAP].edit();
				editor.putBoolean(strKey+strFieldKey[nRead], true);
			    editor.commit();				
			}
		}
		else
		{
			String strKey = ns.Get_Index();

			if (m_pref[nIndex].getBoolean(strKey+strFieldKey[nRead], false) == false)
			{
				Editor editor = m_pref[nIndex].edit();
				editor.putBoolean(strKey+strFieldKey[nRead], true);
			    editor.commit();
			}			
		}		
	}
	
	
	String fnGetTitle(String strKey)
	{
		// Shares the master file with the first-run flag under key "1".
		return m_prefMaster.getString(strKey, "");
	}
	

	void fnSetTitle(String strKey, String str)
	{
		Editor editor = m_prefMaster.edit();
		
		editor.putString(strKey, str);
	    editor.commit();
	}
	
	
	//전체 삭제
	void fnRemove(Handler hand)
	{
		// Only the section files are cleared; the master file and image files stay.
		for (int i=0;i<strTable.length;i++)
		{
			Editor editor = m_pref[i].edit();
			editor.clear();
			editor.commit();
		    
			// The handler gets message 2 once per cleared table, so eleven times for the tables
			// shown.
			if (hand != null)
				hand.sendEmptyMessage(2);
		}		
	}
}
