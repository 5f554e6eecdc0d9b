/*
 * Holds a single package-private table name field.
 */
package com.zenvinor.utils;

public class SQLiteTable {
	String mTableName;
}
