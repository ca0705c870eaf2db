/*
 * Builds a MyBook from JSON with Gson, reading the JSON from a file path or taking it as a string.
 */
package com.renvevik.android.json;

import com.google.gson.Gson;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.utils.MyFileUtils;

import java.io.File;

public class JsonParser {

	
	//如果数据存在本地，把数据放回mybook里面，再执行查询等操作
	public static MyBook  parseMyBook(String filePath) {
		
		MyBook myBook = null;
		File file = new File( filePath);
		// A missing file returns null before anything is read.
		if(!file.exists()){
			return null;
		}
		
		//读取文件内容
		String jsonStr=MyFileUtils.file2String(filePath);
		
		//解析成mybook 结构
		myBook = new MyBook();
		myBook = new Gson().fromJson(jsonStr, MyBook.class);
		return myBook;
		
	}
	
	
	//把json字符串解析成mybook，字符串为null时返回null
	public static MyBook  parseMyBookByString(String jsonStr) {
		
		MyBook myBook = null;
		// Only null input is skipped; malformed JSON lets the Gson exception propagate.
		if(jsonStr!=null){
			//解析成mybook 结构
			myBook = new MyBook();
			myBook = new Gson().fromJson(jsonStr, MyBook.class);
		}
		return myBook;
		
	}
}
