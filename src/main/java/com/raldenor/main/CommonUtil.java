/*
 * Provides file and folder helpers: copying, deleting, counting and creating folders under
 * external storage. It also downloads URLs into memory, into a Bitmap or into a file. Each
 * download succeeds only when the bytes received match the advertised Content-Length. Images wider
 * than 450 pixels are scaled down to 450 pixels wide. fnserialize and fndeserialize turn
 * Java-serialized objects into letter strings and back through encodeBytes and decodeBytes. The
 * stored Context is used only to find the cache directory that fnClearApplicationCache empties.
 */
package com.raldenor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class CommonUtil{
	/**
	 * Read only by fnClearApplicationCache, when it is called with a null directory.
	 */
	private Context context;
	
	public CommonUtil(Context c){
		context = c;
	}
	
	/**
	 * Copies in 8 KB chunks and overwrites the destination. A missing source does nothing. I/O
	 * errors are only printed, so the caller cannot tell whether the copy finished.
	 */
	public void fnFile_Copy(String strSrcFile,String strDesFile){
		File f=new File(strSrcFile);
		if(f.exists()){
			byte[] b = new byte[8*1024];
			int nIdx;
			FileInputStream ins;
			FileOutputStream fos;
			try {
				ins = new FileInputStream(strSrcFile);
				fos = new FileOutputStream(strDesFile);
				while( (nIdx=ins.read(b))!=-1){
					fos.write(b,0,nIdx);
				}
				ins.close();
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void fnFolder_DeleteAll(String strFolderPath,Handler hand){
		try {
			File f=new File(strFolderPath);
			if(f.exists()){
				// Deletes direct entries only, and File.delete fails on a non-empty subdirectory.
				// A path that is not a directory gives a null array, and the NullPointerException
				// that follows is swallowed.
				File[] ff=f.listFiles();
				int nSize=ff.length;
				for(int k=0;k<nSize;k++){
					ff[k].delete();
					if(hand!=null){
						// Sends an empty message with what=2 once per entry, whether or not the
						// delete worked.
						hand.sendEmptyMessage(2);
					}
				}
			}
		} catch (java.lang.NullPointerException e) {
		}
	}
	
	public int fnFolder_GetFileCnt(String strFolderPath){
		try {
			File f=new File(strFolderPath);
			if(f.exists()){
				File[] ff=f.listFiles();
				// Subdirectories are counted along with files.
				return ff.length;
			}else{
				return 0;
			}
		} catch (java.lang.NullPointerException e) {
			return 0;
		}
	}
	
	public String fnFolder_Create(String strPath) {
		// The folder is made under the external storage root. mkdir creates only the last level,
		// so the parent must exist. The path is returned even if creation failed.
		String strImgFolder=Environment.getExternalStorageDirectory().getAbsolutePath();
		strImgFolder+="/"+strPath;		
		File dir = new File(strImgFolder);
        if(!dir.exists()) {
        	if(!dir.mkdir()) {
	        	dir.mkdir();
	        }
        }
		return strImgFolder;
	}	
	
	public boolean fnFileAndFolder_Exist(String strPath){
		File dir = new File(strPath);
		return dir.exists();
	}
	
	public void fnFile_Delete(String strFilePath){
		File f=new File(strFilePath);
		if(f.exists()){
			f.delete();
		}
	}
	
	protected ByteArrayOutputStream fnDownloadFile_ByteArray(String fileUrl,boolean bTFixSize) {
		ByteArrayOutputStream dataStream=null;
		if(fileUrl.length()==0){
			return dataStream;
		}
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.connect();

			// The length is -1 when the server sends none; then nothing is read and null is
			// returned.
			int nLen=conn.getContentLength();
			 // 파일 길이를 얻음
			if(nLen>0){
				InputStream is = conn.getInputStream(); // 입력 스트림을 구함
				dataStream = new ByteArrayOutputStream(nLen);
				
				byte[] b = new byte[8*1024]; //8KB				
				int nIdx;
				
				while( (nIdx=is.read(b))!=-1){
					dataStream.write(b,0,nIdx);
				}
				
				dataStream.flush();
				is.close(); //입력 스트림 닫음
			}
			// A body shorter or longer than the advertised length counts as a failed download and
			// gives null.
			if(dataStream==null || nLen!=dataStream.size()){ 
				dataStream=null;
				return dataStream;
			}
			
			if(nLen==dataStream.size()){
				Bitmap bm = BitmapFactory.decodeByteArray(dataStream.toByteArray(), 0, dataStream.size());
				if(bm==null){
					// Data that does not decode as an image is returned unchanged.
					return dataStream;
				}else{
					if(bTFixSize){
						// Scales to a fixed 105x75 without keeping the aspect ratio, then
						// re-encodes as JPEG at quality 100.
						bm=Bitmap.createScaledBitmap(bm,105,75,true);
						if(bm!=null){
							dataStream.close(); 
							dataStream = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG,100,dataStream);
						}
						return dataStream;						
					}else{						
						float nH=bm.getHeight();
						float nW=bm.getWidth();
						
						if(nW>450){
							// Shrinks height by the same factor as width. For 900x600: nH = 600 -
							// (450/900)*600 = 300, giving 450x300.
							nH=nH-(nW-450)/nW*nH;
							nW=450;
							
							bm=Bitmap.createScaledBitmap(bm,(int)nW,(int)nH,true);
							if(bm!=null){
								dataStream.close(); 
								dataStream = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.JPEG,100,dataStream);
								return dataStream;
							}
						}else{
							return dataStream;
						}
					}										
				}
				// Reached only when scaling a wide image returned null; the raw bytes are returned
				// then.
				return dataStream;				
			}else{
				return dataStream;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataStream;
	}
	
	protected Bitmap fnDownloadFile_Bitmap(String fileUrl) {
		Bitmap bitmap=null;
		if(fileUrl.length()==0){
			return(bitmap);
		}
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.connect();

			int nLen=conn.getContentLength(); // 파일 길이를 얻음
			
			if(nLen>0){
				InputStream is = conn.getInputStream(); // 입력 스트림을 구함
				
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream(nLen);
				
				byte[] b = new byte[8*1024]; //8KB				
				int nIdx;
				
				while( (nIdx=is.read(b))!=-1){
					dataStream.write(b,0,nIdx);
				}
				
				dataStream.flush();
				is.close(); //입력 스트림 닫음
				
				// Decodes only when exactly the advertised byte count arrived. Otherwise, and on
				// unknown length or an I/O error, the result is null.
				if(nLen==dataStream.size()){
					bitmap = BitmapFactory.decodeByteArray(dataStream.toByteArray(), 0, dataStream.size());
				}				
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
		
	protected String fnDownloadFile_Save(String fileUrl,String strFilePath) {
		// Returns the saved path on success. An empty string means unknown length, a short body or
		// an I/O error.
		String strImgName="";
		if(fileUrl.length()==0){
			return(strImgName);
		}
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.connect();

			int nLen=conn.getContentLength(); // 파일 길이를 얻음
			
			if(nLen>0){
				InputStream is = conn.getInputStream(); // 입력 스트림을 구함			
				byte[] b = new byte[8*1024];
				int nIdx;
				int nTot=0;					
				FileOutputStream fos = new FileOutputStream(strFilePath);
				while( (nIdx=is.read(b))!=-1){					
					fos.write(b,0,nIdx);
					nTot+=nIdx;
				}
				is.close(); //입력 스트림 닫음								
								
				fos.flush();
				fos.close();
				
				if(nLen==nTot){
					strImgName=strFilePath;
				}else{
					// incomplete download: remove the partial file
					File f=new File(strFilePath);
					if(f.exists()){
						f.delete();
					}
				}
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strImgName;
	}
	
	public Bitmap fnImgResize(Bitmap bm){
		float nH=bm.getHeight();
		float nW=bm.getWidth();
		
		// Uses the same width-450 rule as the download path. A width of 450 or less returns null,
		// not the input, so callers keep their own bitmap.
		if(nW>450){
			nH=nH-(nW-450)/nW*nH;
			nW=450;
			
			return Bitmap.createScaledBitmap(bm,(int)nW,(int)nH,true);			
		}
		return null;
	}
	
	public String fnserialize(Object obj) throws IOException {
	    try {
	    	// null and any serialization failure, such as a non-Serializable object, both give an
	    	// empty string. fndeserialize turns that back into null.
	    	if(obj==null){
	    		return("");
	    	}
	        ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
	        ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
	        objStream.writeObject(obj);
	        objStream.close();
	        return encodeBytes(serialObj.toByteArray());
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	}
	
	/**
	 * Inverse of fnserialize. An empty string, or one that cannot be read back, gives null.
	 */
	public Object fndeserialize(String str) throws IOException {
	    try {
	    	if(str==null || str.length()==0){
	    		return null;
	    	}
	    	
	        ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
	        ObjectInputStream objStream = new ObjectInputStream(serialObj);
	        return objStream.readObject();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public String encodeBytes(byte[] bytes) {
	    StringBuffer strBuf = new StringBuffer();
	    
	    for (int i = 0; i < bytes.length; i++) {
	        // Each byte becomes two letters from a to p, high nibble first. For example, 0x3C
	        // gives 'd' (3) then 'm' (12). The 0xF mask drops sign extension for negative bytes.
	        strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
	        strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
	    }
	    
	    return strBuf.toString();
	}
	
	public byte[] decodeBytes(String str) {
	    // Expects an even-length string of letters a to p, as encodeBytes writes. For example,
	    // 'd','m' gives (3<<4)+12 = 0x3C; byte arithmetic wraps for values above 0x7F.
	    byte[] bytes = new byte[str.length() / 2];
	    for (int i = 0; i < str.length(); i+=2)
	    {
	        char c = str.charAt(i);
	        bytes[i/2] = (byte) ((c - 'a') << 4);
	        c = str.charAt(i+1);
	        bytes[i/2] += (c - 'a');
	    }
	    return bytes;
	}
	
	public void fnClearApplicationCache(File dir){  
		  if(dir==null){
		   // A null argument starts the sweep at the app cache directory.
		   dir = context.getCacheDir();
		  }
		      
		  if(dir==null) return;
		      
		  File[] children = dir.listFiles();
		  try{
		   // Recurses into subdirectories and deletes only files, so the folders stay. A null
		   // listing throws, and the swallowed exception ends that level.
		   for(int i=0;i<children.length;i++)
		    if(children[i].isDirectory()){
		     fnClearApplicationCache(children[i]);
		     }else{
		      children[i].delete();
		     }
		  }catch(Exception e){}   
	 }
}
