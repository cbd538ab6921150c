/*
 * Plain holder for an article's number, index, titles, URL and strTwiID/strTwiPWD.
 */
package com.raldenor.main;

class clsActivity {
	int nDBIndex;
	String strArtNum;
	String strIndex;
	String strTitle;
	String strTitleSub;
	String strURL;
	
	String strTwiID;
	String strTwiPWD;
	
	/**
	 * Leaves nDBIndex unchanged.
	 */
	void fnClear(){
		strURL="";strArtNum="";strIndex="";strTitle="";strTitleSub="";strTwiID="";strTwiPWD="";
	}
}
