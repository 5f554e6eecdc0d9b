/*
 * Keeps one writable SQLite handle, opened in the constructor and held until close, for saving and
 * listing recent search keywords and cached news rows. Each insert runs in its own transaction.
 * Each query walks a cursor into a new list and closes the cursor before returning, so an empty
 * table yields an empty list. The object cannot be used after close, because every method reuses
 * the one handle that close shuts.
 */
package com.zenvinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvinor.model.News;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper mDbHelper;
	private SQLiteDatabase mSqLiteDatabase;

	public DBManager(Context context) {
		mDbHelper = new DBHelper(context);
		// Opens or creates the file, running DBHelper.onCreate on first use; this throws
		// SQLiteException if the database cannot be opened.
		mSqLiteDatabase = mDbHelper.getWritableDatabase();
	}

	public void add(String keyword) {
		mSqLiteDatabase.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DBHelper.RecentKeywordTable.KEYWORD_COLUMN,keyword);
			mSqLiteDatabase.insert(DBHelper.RecentKeywordTable.RECENT_KEYWORD_TABLE, null,
					contentValues);
			// Without this mark, endTransaction in the finally block rolls the insert back, and so
			// does an exception thrown before it.
			mSqLiteDatabase.setTransactionSuccessful();
		} finally {
			mSqLiteDatabase.endTransaction();
		}
	}
	
	
	public void addNews(int node_id,String title,String cover_image,long created,int seed_id){
		mSqLiteDatabase.beginTransaction();
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put(DBHelper.SubScribeItemTable.COLUNM_NODE_ID, node_id);
			contentValues.put(DBHelper.SubScribeItemTable.COLUNM_TITLE, title);
			contentValues.put(DBHelper.SubScribeItemTable.COLUNM_COVER_IMAGE, cover_image);
			// Goes into a column declared real; queryNews reads it back with getLong.
			contentValues.put(DBHelper.SubScribeItemTable.COLUNM_CREATED, created);
			contentValues.put(DBHelper.SubScribeItemTable.COLUNM_SEED_ID, seed_id);
			mSqLiteDatabase.insert(DBHelper.SubScribeItemTable.NEWS_TABLE, null,
					contentValues);
			mSqLiteDatabase.setTransactionSuccessful();
		}finally{
			mSqLiteDatabase.endTransaction();
		}
	}
	
	public List<News> queryNews(int seed_id){
		List<News> mNews=new ArrayList<News>();
		// seed_id is bound as text, and the column's integer affinity lets '7' match a stored 7,
		// so seed 7 returns every row saved with seed_id 7.
		Cursor cursor=mSqLiteDatabase.query(DBHelper.SubScribeItemTable.NEWS_TABLE, null, DBHelper.SubScribeItemTable.COLUNM_SEED_ID+"=?", new String[]{seed_id+""}, null, null, null);
		while(cursor.moveToNext()){
			  int node_id=cursor.getInt(cursor.getColumnIndex(DBHelper.SubScribeItemTable.COLUNM_NODE_ID));
			  String title=cursor.getString(cursor.getColumnIndex(DBHelper.SubScribeItemTable.COLUNM_TITLE));
			  String cover_image=cursor.getString(cursor.getColumnIndex(DBHelper.SubScribeItemTable.COLUNM_COVER_IMAGE));
			  long lontime=cursor.getLong(cursor.getColumnIndex(DBHelper.SubScribeItemTable.COLUNM_CREATED));
			  // Only node_id, title, created and cover_image come from the row; the other
			  // constructor arguments are fixed 0 or empty values.
			  News news=new News(node_id, 0, title, lontime, "", 0, cover_image);
			  System.out.println(news);
			  mNews.add(news);
		}
		cursor.close();
		return mNews;
	}
	
	
	public List<String> query() {
		List<String> keywords = new ArrayList<String>();
		Cursor cursor = mSqLiteDatabase.query(DBHelper.RecentKeywordTable.RECENT_KEYWORD_TABLE,
				new String[]{DBHelper.RecentKeywordTable.KEYWORD_COLUMN}, null, null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			String keyword = cursor.getString(cursor.getColumnIndex(DBHelper.RecentKeywordTable.KEYWORD_COLUMN));
			keywords.add(keyword);
		}
		cursor.close();
		return keywords;
	}

	public void close() {
		mSqLiteDatabase.close();
	}
}
