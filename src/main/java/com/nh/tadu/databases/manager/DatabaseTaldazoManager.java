package com.nh.tadu.databases.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nh.LogManager;
import com.nh.tadu.databases.tables.DatabaseTable;

import java.util.ArrayList;

/**
 * The app's own database. Tables are added before the database is first opened; onCreate builds
 * each of them and onUpgrade hands each the old version to migrate from.
 */
public class DatabaseTaldazoManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "taldazo.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseTaldazoManager instance;

	private final ArrayList<DatabaseTable> registeredTables = new ArrayList<DatabaseTable>();

	/**
	 * The most recently constructed manager becomes the shared instance. getInstance returns
	 * null before any construction.
	 */
	public DatabaseTaldazoManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	public static DatabaseTaldazoManager getInstance() {
		return instance;
	}

	/**
	 * Only tables added before the database is first opened take part in onCreate / onUpgrade.
	 */
	public void addTable(DatabaseTable table) {
		registeredTables.add(table);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DatabaseTable table : registeredTables) {
			table.create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogManager.i(this, "Upgrade database from " + oldVersion + " to " + newVersion);
		for (DatabaseTable table : registeredTables) {
			table.migrate(db, oldVersion);
		}
	}

	/**
	 * Runs one statement, logged first. A failing statement throws SQLException to the caller.
	 */
	public static void execSQL(SQLiteDatabase db, String sql) {
		LogManager.i(DatabaseTaldazoManager.class.getSimpleName(), sql);
		db.execSQL(sql);
	}
}
