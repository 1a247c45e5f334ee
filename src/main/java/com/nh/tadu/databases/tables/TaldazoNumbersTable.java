/*
 * Keeps one profile row per number, holding display name, forename, surname, phone, email, postal
 * address and photo bytes, keyed by the number column rather than the row id. Most setters first
 * query the row with getTaldazoNumber and close that cursor; they update the row when it exists
 * and otherwise insert a new row carrying the number and a photo. Readers such as getMyprofile,
 * getAddressFormated and getDisplayname open a cursor, read the first row through the column
 * getters and close it. The manager passed to the constructor supplies the database for the
 * instance methods, and the constructor also publishes the object as the static instance.
 */
package com.nh.tadu.databases.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;
import com.nh.tadu.entity.MyProfile;
import com.nh.tadu.utils.TaldazoStringUtils;

public class TaldazoNumbersTable extends AbstractTaldazoTable{
	public static final String TABLE_NAME = "cloudcallnumbers";

	public static final String ID_KEY = "_id";
	public static final String NUMBER_KEY = "number";
	
	public final static String SURNAME_KEY="sur_name";
	public final static String FORENAME_KEY="fore_name";
	public final static String NAME_KEY="display_name";
	public final static String PHONE_KEY="phone";
	public final static String EMAIL_KEY="email";
	public final static String ADDRESS_LINE1_KEY="address_line1";
	public final static String COUNTRY_KEY="country";
	public final static String CITY_KEY="city";
	public final static String STATE_KEY="state";
	public final static String POSTAL_CODE_KEY="postal_code";
	public final static String PHOTO_KEY="photo";
	
	/**
	 * Projection used by getTaldazoNumber, so every column getter below can find its column in the
	 * cursors it returns.
	 */
	private final String[] columns = new String[]{ID_KEY,NUMBER_KEY,SURNAME_KEY,FORENAME_KEY,NAME_KEY,PHONE_KEY,EMAIL_KEY,ADDRESS_LINE1_KEY
			,COUNTRY_KEY,CITY_KEY,STATE_KEY,POSTAL_CODE_KEY,PHOTO_KEY};
	private static TaldazoNumbersTable instance;
	private DatabaseTaldazoManager manager;

	public TaldazoNumbersTable(DatabaseTaldazoManager manager) {
		super();
		this.manager = manager;
		instance = this;
	}

	public static TaldazoNumbersTable getInstance() {
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// Only _id, number and photo carry a type or constraint; the other columns are declared
		// without a type. photo is not null, which is why most insert paths here supply at least
		// an empty byte array.
		String sql = "CREATE TABLE " + TABLE_NAME
				+ " (" + ID_KEY
				+ " integer primary key autoincrement, "
				+ NUMBER_KEY + " text not null, "+FORENAME_KEY+", "+SURNAME_KEY+", "+NAME_KEY+", "+EMAIL_KEY+", "+PHONE_KEY+", "+ADDRESS_LINE1_KEY+", "+COUNTRY_KEY+", "+STATE_KEY+","+CITY_KEY+","+POSTAL_CODE_KEY+", "+PHOTO_KEY+" text not null)";				
		db.execSQL(sql);
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected String getListOrder() {
		return null;
	}

	@Override
	protected String[] getProjection() {
		return columns;
	}

	/**
	 * Only non-null arguments are written. For an existing number it returns the updated row
	 * count, or -1 when all four arguments were null and there is nothing to change. For a new
	 * number it returns the inserted row id cast to int, or -1 if the insert fails.
	 */
	public int newOrUpdatePrfile(String cloudcallnumber, String displayname,String email, String phonenumber,byte[] photo) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if(displayname!=null)values.put(NAME_KEY, displayname);
		if(email!=null)values.put(EMAIL_KEY, email);
		if(photo!=null)values.put(PHOTO_KEY, photo);
		if(phonenumber!=null)values.put(PHONE_KEY, phonenumber);
		
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			if(values.size()>0)return database.update(TABLE_NAME, values, NUMBER_KEY
					+ "=?", new String[] { cloudcallnumber });
			else return -1;
		} else if(cursor!=null)cursor.close();
		// number is added only on insert, since an update already selects the row by number.
		values.put(NUMBER_KEY, cloudcallnumber);	
		// An empty array satisfies the not-null photo column when no photo is given.
		if (photo==null)values.put(PHOTO_KEY, new byte[0]);				
		return (int)database.insert(TABLE_NAME, null, values);
	}
	/**
	 * Null parts are stored as empty strings, so this always overwrites all five address columns.
	 * The return value is the row count on update and the row id on insert, as in
	 * newOrUpdatePrfile.
	 */
	public int setAddress(String cloudcallnumber, String street,String city,String state,String postal_code,String country) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if(street!=null)values.put(ADDRESS_LINE1_KEY, street);else values.put(ADDRESS_LINE1_KEY,"");
		if(city!=null)values.put(CITY_KEY, city);else values.put(CITY_KEY,"");
		if(state!=null)values.put(STATE_KEY, state);else values.put(STATE_KEY,"");
		if(postal_code!=null)values.put(POSTAL_CODE_KEY, postal_code);else values.put(POSTAL_CODE_KEY,"");
		if(country!=null)values.put(COUNTRY_KEY, country);else values.put(COUNTRY_KEY,"");
		
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);	
		values.put(PHOTO_KEY, new byte[0]);	
		return (int)database.insert(TABLE_NAME, null, values);
	}
	/**
	 * Only null parts are skipped; an empty string still adds its ", " separator. Example: street
	 * "1 Main", city null, state "CA" and country "US" give "1 Main, CA, US". Returns "" when no
	 * row exists, and postal code is never part of the result.
	 */
	public String getAddressFormated(String number) {
		Cursor cursor=getTaldazoNumber(number);
		if (cursor!=null) {
			if(cursor.moveToFirst()) {
				String street=getAddressLine1(cursor);
				String city=getCity(cursor);
				String state=getState(cursor);
				String country=getCountry(cursor);
				String address=(street==null?"":street+", ")+(city==null?"":city+", ")+(state==null?"":state+", ")+(country==null?"":country+"");
				cursor.close();
				return address;
			} else cursor.close();
		}
		return "";
	}
	public String getCountry(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COUNTRY_KEY));
	}
	public String getCity(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(CITY_KEY));
	}
	public String getState(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(STATE_KEY));
	}
	public String getPostalCode(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(POSTAL_CODE_KEY));
	}
	/**
	 * Every column except number is overwritten, with "" or an empty photo standing for null
	 * arguments.
	 */
	public int setAllInfo(String cloudcallnumber,String firstName,String lastName, String displayname,String street,String country,String city,String state,String postal_code,byte[] photo) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if(lastName!=null)values.put(SURNAME_KEY, lastName);else values.put(SURNAME_KEY,"");
		// ContentValues keeps only the last put for a key, so display_name ends up as displayname
		// or "" from the NAME_KEY line below.
		if(lastName!=null)values.put(NAME_KEY, lastName);else values.put(NAME_KEY,"");
		if(firstName!=null)values.put(FORENAME_KEY, firstName);else values.put(FORENAME_KEY,"");
		if(displayname!=null)values.put(NAME_KEY, displayname);else values.put(NAME_KEY,"");
		if(street!=null)values.put(ADDRESS_LINE1_KEY, street);else values.put(ADDRESS_LINE1_KEY,"");
		if(country!=null)values.put(COUNTRY_KEY, country);else values.put(COUNTRY_KEY,"");
		if(city!=null)values.put(CITY_KEY, city);else values.put(CITY_KEY,"");
		if(state!=null)values.put(STATE_KEY, state);else values.put(STATE_KEY,"");
		if(photo!=null)values.put(PHOTO_KEY, photo);else values.put(PHOTO_KEY,new byte[0]);
		if(postal_code!=null)values.put(POSTAL_CODE_KEY, postal_code);else values.put(POSTAL_CODE_KEY,"");
		
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);	
		if (photo==null)values.put(PHOTO_KEY, new byte[0]);	
		return (int)database.insert(TABLE_NAME, null, values);
	}
	/**
	 * Overwrites only the street line; a missing row is created with that street and an empty
	 * photo.
	 */
	public int setAddress(String cloudcallnumber, String value) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(value!=null)values.put(ADDRESS_LINE1_KEY, value);else values.put(ADDRESS_LINE1_KEY,"");
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);	
		values.put(PHOTO_KEY, new byte[0]);	
		return (int)database.insert(TABLE_NAME, null, values);
	}
	/**
	 * Unlike the other setters, setDisplayname and setPhone only update: a number without a row is
	 * left alone and the call returns 0.
	 */
	public int setDisplayname(String cloudcallnumber, String value) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NAME_KEY, value);
		return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { String.valueOf(cloudcallnumber) });
	}
	public int setPhone(String cloudcallnumber, String value) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PHONE_KEY, value);
		return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { String.valueOf(cloudcallnumber) });
	}	
	/**
	 * Email may be null here and is stored as given; a new row gets the number and an empty photo.
	 */
	public int setEmail(String cloudcallnumber, String email) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(EMAIL_KEY, email);
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);	
		values.put(PHOTO_KEY, new byte[0]);	
		return (int)database.insert(TABLE_NAME, null, values);
	}
	/**
	 * Unlike the other insert paths, no empty-array default is added here, so the stored photo is
	 * exactly imageInByte.
	 */
	public long setAvatar(String cloudcallnumber, byte[] imageInByte) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PHOTO_KEY, imageInByte);
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);
		return (int)database.insert(TABLE_NAME, null, values);
	}	
	/**
	 * name is written as given, even when null, while null address parts become "".
	 */
	public int setShipInfo(String cloudcallnumber, String name,String street, String city,String postal_code,String state,String country) {
		SQLiteDatabase database = manager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NAME_KEY, name);
		if(street!=null)values.put(ADDRESS_LINE1_KEY, street);else values.put(ADDRESS_LINE1_KEY,"");
		if(country!=null)values.put(COUNTRY_KEY, country);else values.put(COUNTRY_KEY,"");
		if(city!=null)values.put(CITY_KEY, city);else values.put(CITY_KEY,"");
		if(state!=null)values.put(STATE_KEY, state);else values.put(STATE_KEY,"");
		if(postal_code!=null)values.put(POSTAL_CODE_KEY, postal_code);else values.put(POSTAL_CODE_KEY,"");
		Cursor cursor = getTaldazoNumber(cloudcallnumber);
		if (cursor!=null&&cursor.getCount() != 0) {
			cursor.close();
			return database.update(TABLE_NAME, values, NUMBER_KEY+ "=?", new String[] { cloudcallnumber });
		} else if(cursor!=null)cursor.close();
		values.put(NUMBER_KEY, cloudcallnumber);	
		values.put(PHOTO_KEY, new byte[0]);	
		return (int)database.insert(TABLE_NAME, null, values);
	}	
	/**
	 * Projects only the number column, so getNumber is the only getter that works on this cursor.
	 */
	public Cursor getAllTaldazoNumbers(){
		SQLiteDatabase database = manager.getWritableDatabase();
		return database.query(TABLE_NAME,new String[]{NUMBER_KEY},null,null, null, null, null);
	}	
	/**
	 * The lookup is exact text equality on number; an empty cursor means there is no profile for
	 * it.
	 */
	public Cursor getTaldazoNumber(String cloudcallnumber) {
		SQLiteDatabase database = manager.getWritableDatabase();
		String selection = NUMBER_KEY+"=?";
		String[] arg = new String[] { cloudcallnumber };
		return database.query(TABLE_NAME, columns, selection, arg, null, null, null);
	}		
	public String getNumber(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(NUMBER_KEY));
	}
	/**
	 * Anything after an "@" is dropped first, e.g. "1001@host" looks up "1001". Falls back to the
	 * stripped number when no row exists, or when both the display name and the forename are null.
	 */
	public String getDisplayname(String number, boolean profile) {
		if(number.contains("@"))number=number.split("@")[0];
		Cursor cursor=getTaldazoNumber(number);
		if (cursor!=null) {
			if(cursor.moveToFirst()) {
				String name=getDisplayName(cursor);
				cursor.close();
				return (name==null)?number:name;
			} else cursor.close();
		}		
		return number;
	}
	public String getForename(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(FORENAME_KEY));
	}
	public String getSurname(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(SURNAME_KEY));
	}
	public String getAddressLine1(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(ADDRESS_LINE1_KEY));
	}
	/**
	 * A null or empty display_name falls back to the forename, which may itself be null.
	 */
	public String getDisplayName(Cursor cursor) {
		String name=cursor.getString(cursor.getColumnIndex(NAME_KEY));
		if (name==null||name.isEmpty()){
			name=getForename(cursor);
		}
		return name;
	}
	public String getPhone(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(PHONE_KEY));
	}
	public String getEmail(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(EMAIL_KEY));
	}	
	/**
	 * Returns null when the number has no row; otherwise the profile is filled from the first row,
	 * with the display name already given the forename fallback.
	 */
	public MyProfile getMyprofile(String number) {
		MyProfile profile=null;
		Cursor cursor=getTaldazoNumber(number);
		if (cursor!=null) {
			if(cursor.moveToFirst()) {
				profile=new MyProfile();
				profile.setCloudcallnumber(number);
				profile.setDisplayname(getDisplayName(cursor));
				profile.setFirstname(getForename(cursor));
				profile.setLastname(getSurname(cursor));
				profile.setEmail(getEmail(cursor));
				profile.setPhonenumber(getPhone(cursor));
				profile.setStreet(getAddressLine1(cursor));
				profile.setCity(getCity(cursor));
				profile.setState(getState(cursor));
				profile.setPostal_code(getPostalCode(cursor));
				profile.setCountry(getCountry(cursor));
				profile.setPhoto(getPhoto(cursor));
			}
			cursor.close();
		}
		return profile;
	}
	public byte[] getPhoto(String cloudcallnumber){
		// The number is normalised with removeNoneNumber before the lookup, so stored numbers must
		// be in the same form to match.
		cloudcallnumber=TaldazoStringUtils.removeNoneNumber(cloudcallnumber,true);
		Cursor cursor=getInstance().getTaldazoNumber(cloudcallnumber);
		if (cursor!=null) {
			if(cursor.moveToFirst()) {
				byte[] avatar=getPhoto(cursor);
				cursor.close();
				return avatar;
			} else cursor.close();
		}
		return null;
	}	
	
	/**
	 * Rows created through the paths that default the photo hold an empty array here.
	 */
	public byte[] getPhoto(Cursor cursor) {
		return cursor.getBlob(cursor.getColumnIndex(PHOTO_KEY));
	}
}
