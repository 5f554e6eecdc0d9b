/*
 * Opens the app's SQLite file Zenvinor.db at schema version 1 and, the first time it is created,
 * builds three tables: recent search keywords, cached news rows and tracked text files. The nested
 * classes hold the table and column names plus their create statements, and DBManager uses these
 * names to build its inserts and cursor lookups.
 */
package com.zenvinor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	  private static final String DB_NAME="Zenvinor.db";
	  
	  /**
	   * DBManager reads cursor columns by these names, so each constant must match the column
	   * spelled in CREATE_NEWS_TABLE_SQL.
	   */
	  public static final class SubScribeItemTable {
	    	public static final String NEWS_TABLE="news";
	    	public static final String CREATE_NEWS_TABLE_SQL = "create table if not exists news(_id integer primary key autoincrement,node_id integer,title text,cover_image text,created real,seed_id integer)";//created 占真实值的8个字节 
	    	public static final String COLUNM_TITLE="title";
	    	public static final String COLUNM_COVER_IMAGE="cover_image";
	    	public static final String COLUNM_CREATED="created";
	    	public static final String COLUNM_NODE_ID="node_id";
	    	public static final String COLUNM_SEED_ID="seed_id";
	    }
	    
	    
	    public static final class RecentKeywordTable {
	    	public static final String RECENT_KEYWORD_TABLE="recent_keyword";
	    	public static final String CREATE_RECENT_KEYWORD_TABLE_SQL = "create table if not exists recent_keyword(_id integer primary key autoincrement,keyword varchar(30))";
	    	public static final String KEYWORD_COLUMN="keyword";
	    }
	    
	  /**
	   * Raising VERSION makes SQLiteOpenHelper call onUpgrade with the old and new numbers instead
	   * of onCreate for an existing file.
	   */
	  private static final int VERSION=1;
	  
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(RecentKeywordTable.CREATE_RECENT_KEYWORD_TABLE_SQL);
		db.execSQL(SubScribeItemTable.CREATE_NEWS_TABLE_SQL);
		// The txt table's statement comes from TxtFileDataHelper, so all three tables share this
		// one file; "if not exists" keeps each statement from failing on a table that already
		// exists.
		db.execSQL(TxtFileDataHelper.TxtFileInfo.TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	
}
