/*
 * Contract each table follows: create its schema, migrate from an older version, clear its rows.
 */
package com.nh.tadu.databases.tables;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable
{
	void create(SQLiteDatabase db);
	void migrate(SQLiteDatabase db, int oldVersion);
	void clear();
}
