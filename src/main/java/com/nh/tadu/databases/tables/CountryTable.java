/*
 * Stores the list of countries in SQLite. create builds the table and seeds three rows,
 * writeCountry and UpdateCountryTable write Country entities, and the query methods return cursors
 * that the column getters read. Each instance registers itself as the static instance when
 * constructed, so getInstance returns null until one has been built. Cursors returned here belong
 * to the caller, who must close them.
 */
package com.nh.tadu.databases.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;
import com.nh.tadu.entity.Country;

import java.util.List;

public class CountryTable extends AbstractTaldazoTable
{
	public static final String TABLE_NAME = "countries";	

	public static final String ID = "_id";
	public static final String NAME_KEY = "name";
	public static final String CODE_KEY = "code";

	private final String[] columns = new String[] { ID, NAME_KEY, CODE_KEY };
	private static CountryTable instance;

	public CountryTable()
	{
		super();
		// The most recently constructed object wins: a second construction replaces the one that
		// getInstance hands out.
		instance = this;
	}

	public static CountryTable getInstance()
	{
		return instance;
	}

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected String[] getProjection()
	{
		return columns;
	}

	@Override
	public void create(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE countries";
		sql += " (";
		sql += ID + " INTEGER "+" NOT NULL PRIMARY KEY AUTOINCREMENT,";
		sql += NAME_KEY + " NVARCHAR(255) " + " NULL,";
		sql += CODE_KEY + " NVARCHAR(20) " + " NULL";
		sql += ")";
		DatabaseTaldazoManager.execSQL(db, sql);
		//insert 3 default countries
		try{
			ContentValues values = new ContentValues();
			values.put(NAME_KEY, "United States");
			values.put(CODE_KEY, "US");
			db.insert(TABLE_NAME, NAME_KEY, values);
			
			values = new ContentValues();
			values.put(NAME_KEY, "Việt Nam");
			values.put(CODE_KEY, "VN");
			db.insert(TABLE_NAME, NAME_KEY, values);	
			
			values = new ContentValues();
			values.put(NAME_KEY, "Australia");
			values.put(CODE_KEY, "AU");
			db.insert(TABLE_NAME, NAME_KEY, values);			
		}catch (Exception e) {
		}
	}
	
	/**
	 * Returns the new row id for a country without an id, or the country's own id after an edit.
	 * insert returns -1 when the row cannot be written.
	 */
	public long writeCountry(Country country)
	{
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();		
		values.put(NAME_KEY, country.getCountryName());
		values.put(CODE_KEY, country.getCountryId());
		//insert
		if (country.getId() == null)
		{
			return database.insert(TABLE_NAME, NAME_KEY, values);	
		}
		//edit
		else
		{
			// A country whose row is gone (UpdateCountryTable clears the table first) is written
			// back under its own id.
			if (database.update(TABLE_NAME, values, ID + " = ?" , new String[] { String.valueOf(country.getId())}) == 0)
			{
				// Putting ID into the values makes the insert reuse the given key instead of
				// taking the next autoincrement value.
				values.put(ID, country.getId());
				database.insert(TABLE_NAME, NAME_KEY, values);
			}
			return country.getId();
		}
		
		
	}
	
	//Delete all record in table.
	@Override
	public void clear(){
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
	}	
	
	public void UpdateCountryTable(List<Country> countries)
	{
		//Delete all record in table.
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
		// Countries with a null id get fresh ids; those with an id are recreated under it through
		// the update-then-insert path in writeCountry.
		for (Country country: countries)
		{
			this.writeCountry(country);
		}
	}

	public Cursor getCountries(){
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		return database.query(TABLE_NAME, columns, null,
				null, null, null, null);
	}
	
	/**
	 * Matches on the code column, e.g. "VN" for the seeded Việt Nam row; the cursor is empty when
	 * no row has that code.
	 */
	public Cursor getCountry(String countryCode){
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		return database.query(TABLE_NAME, columns, CODE_KEY + " = ?",
										new String[]{countryCode}, null, null, null);
	}
	
	/**
	 * getColumnIndex returns -1 if the cursor lacks the column, so these getters expect a cursor
	 * from the queries above, already positioned on a row.
	 */
	public int getId(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(ID));
	}

	public String getName(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(NAME_KEY));
	}
	
	public String getCountryCode(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(CODE_KEY));
	}

	@Override
	public void migrate(SQLiteDatabase db, int oldVersion) {
	}
}
