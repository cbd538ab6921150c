/*
 * Holds one news list entry: trimmed text fields, flags for main display, read and expanded state,
 * an optional picture, and listItemRe, a list of child entries of the same type. The fields are
 * public, so they can be set directly as well as through the Set_ methods.
 */
package com.raldenor.main;

import android.graphics.Bitmap;

import java.util.ArrayList;

class clsNewsItem{
	public Bitmap bmpPic=null;
	
	public String strArtNum="";//현재 기사번호	
	public String strNDate="";//등록일	
	public String strTitle="";//제목	
	public String strSub="";// 소제목	
	public String strURL="";//URL주소	
	public String strImgUrl="";//이미지 URL	
	
	public Boolean bTMain=true;//메인 표시 여부 0:화면표시 X 1:화면표시O
	public Boolean bTExpand=false;
	public Boolean bTRelationNews=false;//연관기사 여부
	public Boolean bRead=false;//읽음/읽지않음 0:읽지않음 1:읽음
	
	public String strIndex="";//화면 표시순서
	
	public ArrayList<clsNewsItem> listItemRe=null;
	
	/**
	 * Each Set_ string setter trims surrounding whitespace. A null argument throws a
	 * NullPointerException.
	 */
	void Set_Index(String _nid){
		strIndex=_nid.trim();
	}
	
	void Set_ArtNum(String _strArtNum){
		strArtNum=_strArtNum.trim();
	}
	
	void Set_Date(String date){
		strNDate=date.trim();
	}
	
	void Set_Title(String title){
		strTitle=title.trim();
	}
	
	void Set_Sub(String sub){
		strSub=sub.trim();
	}
	
	void Set_Url(String url){
		strURL=url.trim();
	}
	
	void Set_ImgUrl(String imgUrl){
		strImgUrl=imgUrl.trim();
	}
	
	void Set_Main(boolean bTMain){
		this.bTMain=bTMain;
	}
	
	void Set_Read(boolean bRead){
		this.bRead=bRead;
	}
	
	void Set_Expand(boolean expand){
		this.bTExpand=expand;
	}
	
	void Set_Pic(Bitmap bmp){
		bmpPic=bmp;
	}
	
	String Get_Index(){
		return strIndex;
	}
	
	String Get_ArtNum(){
		return strArtNum;
	}
	
	String Get_NDate(){
		return strNDate;
	}
	
	String Get_Title(){
		return strTitle;
	}
	
	String Get_Sub(){
		return strSub;
	}
	
	String Get_URL(){
		return strURL;
	}
	
	String Get_ImgURL(){
		return strImgUrl;
	}
	
	Bitmap Get_Pic(){
		return bmpPic;
	}
	
	/**
	 * The boxed Boolean fields start non-null and only primitive values are assigned to them, so
	 * unboxing here cannot fail.
	 */
	boolean Get_Main(){
		return bTMain;
	}
	
	boolean Get_Read(){
		return bRead;
	}
	
	boolean Get_Expand(){
		return bTExpand;
	}
	
	/**
	 * Returns true whenever listItemRe is set, even if the list is empty.
	 */
	Boolean fnHaveChild(){
		return (listItemRe==null)?false:true;
	}
}
