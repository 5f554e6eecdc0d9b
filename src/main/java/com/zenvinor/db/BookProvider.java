/*
 * Reads a book file's text through FileUtil; the two-argument form returns an empty string unless
 * position is positive.
 */
package com.zenvinor.db;

import com.zenvinor.utils.FileUtil;

public class BookProvider {
	
	public String loadBookText(int position, String path){
		String result = "";
		if(position>0){
			result = FileUtil.getStringFromFile(path);
		}
		return result;
	}
	
	public String loadBookText(String path){
		return FileUtil.getStringFromFile(path);
	}
}
