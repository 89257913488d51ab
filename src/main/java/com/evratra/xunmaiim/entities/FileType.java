/*
 * Maps a file name to one of the integer type codes declared here, going only by the text after
 * the last dot. The extension is lowercased first, so "photo.JPG" and "photo.jpg" both give
 * FILE_IMAGE. Names whose extension is not in any list give FILE_UNKNOW. So does any input that
 * makes the parsing throw.
 */
package com.evratra.xunmaiim.entities;

import android.text.TextUtils;

public class FileType {
	public static final int FILE_DOC = 0;
	public static final int FILE_TXT = 1;
	public static final int FILE_HTML = 2;
	public static final int FILE_MP3 = 3;
	public static final int FILE_ZIP = 4;
	public static final int FILE_PPT = 5;
	public static final int FILE_IMAGE = 6;
	public static final int FILE_PDF = 7;
	public static final int FILE_XLS = 8;
	public static final int FILE_UNKNOW = 9;
	public static final int FILE_NO_FILE = 10;
	public static final int FILE_VIDEO = 11;
	public static final int FILE_APK = 12;
	

	/**
	 * Traces: "report.pdf" gives FILE_PDF. "readme", with no dot, uses the whole name as the
	 * extension and gives FILE_UNKNOW. "" splits to [""] and gives FILE_NO_FILE. "." splits to an
	 * empty array, so the index below throws, the exception is caught and the result is
	 * FILE_UNKNOW.
	 */
	public static int getFileType(String file_name){
		int file_type = FILE_UNKNOW;
		
		try{
			// String.split drops trailing empty strings, so for "a." the last element is "a", not
			// an empty extension.
			String []array = file_name.split("\\."); 
			String temp_end = array[array.length - 1];
			String end = temp_end.toLowerCase();
			// Only reached with an empty extension when the whole input is the empty string.
			if(TextUtils.isEmpty(end)) {
				return FILE_NO_FILE;
			}
			if(end.equals("ppt") || end.equals("pptx")){
				file_type = FILE_PPT;
			} else if(end.equals("txt")){
				file_type = FILE_TXT;
			} else if(end.equals("doc") || end.equals("docx")){
				file_type = FILE_DOC;
			} else if(end.equals("html")){
				file_type = FILE_HTML;
			} else if(end.equals("jpg") || end.equals("gif") || 
					end.equals("png") || end.equals("jpeg") || 
					end.equals("bmp") || end.equals("wbmp") || 
					end.equals("ico") || end.equals("jpe")){
				file_type = FILE_IMAGE;
			} else if(end.equals("pdf")){
				file_type = FILE_PDF;
			} else if(end.equals("zip") || end.equals("rar")){
				file_type = FILE_ZIP;
			} else if(end.equals("xls") || end.equals("xlsx")){
				file_type = FILE_XLS;
			} else if(end.equals("mp3") || end.equals("amr") || end.equals("m4a")){
				file_type = FILE_MP3;
				
			} else if(end.equals("mp4") || end.equals("mov") || end.equals("mv")){
				file_type = FILE_VIDEO;
				
			} else if(end.equals("apk")){
				file_type = FILE_APK;
			}
		}catch(Exception e){
			
		}
		// Stays FILE_UNKNOW when no branch matched or when an exception was swallowed above.
		return file_type;
	}
}
