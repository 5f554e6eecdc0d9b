/*
 * Records text files by path and file name in the txt table of the DBHelper database. It can also
 * check whether a name is already recorded, list every row, and delete rows by name. Unlike
 * DBManager, it asks DBHelper for a database handle on each call rather than keeping one open.
 * Lookups and deletes match on file name alone, so two files with the same name in different
 * folders count as the same entry.
 */
package com.zenvinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenvinor.activity.ListFileFromSDCardActivity.TxtFile;

import java.util.ArrayList;
import java.util.List;

public class TxtFileDataHelper {
	
	 private DBHelper mDbHelper;
	 
	 public static final class TxtFileInfo implements BaseColumns{
		 public static final String TABLE_NAME="txt";
		 public static final String TABLE_SQL="create table if not exists txt(_id integer primary key autoincrement,path text,filename text)";
		 public static final String PATH="path";
		 public static final String FILE_NAME="filename";
		 /**
		  * The private constructor prevents instances, so the class only holds constants;
		  * BaseColumns adds the _ID name for the autoincrement key.
		  */
		 private TxtFileInfo(){
			 
		 }
	 }
	 
	 public TxtFileDataHelper(Context context){
		 mDbHelper=new DBHelper(context);
	 }
	 
	 /**
	  * Inserts without checking for an existing row, so a caller that wants one row per name must
	  * test queryTxtFile first.
	  */
	 public void addTxtFile(TxtFile txtFile){
		 SQLiteDatabase sqLiteDatabase=mDbHelper.getWritableDatabase();
		 sqLiteDatabase.beginTransaction();
		 try{
			 ContentValues contentValues=new ContentValues();
			 contentValues.put(TxtFileInfo.PATH, txtFile.getPath());
			 contentValues.put(TxtFileInfo.FILE_NAME, txtFile.getFileName());
			 sqLiteDatabase.insert(TxtFileInfo.TABLE_NAME, null, contentValues);
			 sqLiteDatabase.setTransactionSuccessful();
		 }finally{
			 sqLiteDatabase.endTransaction();
		 }
	 }
	 
	 public boolean queryTxtFile(TxtFile txtFile){
		 boolean exists = false;
		 SQLiteDatabase sqLiteDatabase=mDbHelper.getReadableDatabase();
		 Cursor cursor=sqLiteDatabase.query(TxtFileInfo.TABLE_NAME, null, TxtFileInfo.FILE_NAME+"=?", new String[]{txtFile.getFileName()}, null, null, null);
		 // True for one or more rows with that name, and false for none.
		 if(cursor.getCount()>0){
			 exists = true;
		 }
		 cursor.close();
		 return exists;
	 }
	 
	 public List<TxtFile> queryTxtFileList(){
		 List<TxtFile> txtFiles = new ArrayList<TxtFile>();
		 SQLiteDatabase sqLiteDatabase=mDbHelper.getReadableDatabase();
		 Cursor cursor=sqLiteDatabase.query(TxtFileInfo.TABLE_NAME, null, null, null, null, null, null);
		 while(cursor.moveToNext()){
			 String path=cursor.getString(cursor.getColumnIndex(TxtFileInfo.PATH));
			 String filename=cursor.getString(cursor.getColumnIndex(TxtFileInfo.FILE_NAME));
			 // The TxtFile constructor takes the name first and then the path, which is the
			 // reverse of the column order read above.
			 TxtFile txtFile=new TxtFile(filename,path);
			 txtFiles.add(txtFile);
		 }
		 cursor.close();
		 return txtFiles;
	 }
	 
	 /**
	  * delete txt file from track by name
	  * @param fileName
	  */
	 public void deleteItem(String fileName){
		 SQLiteDatabase sqLiteDatabase=mDbHelper.getReadableDatabase();
		 // Removes every row with this exact name; if nothing matches, the call changes nothing.
		 sqLiteDatabase.delete(TxtFileInfo.TABLE_NAME, TxtFileInfo.FILE_NAME+"=?", new String[]{fileName});
	 }
}
