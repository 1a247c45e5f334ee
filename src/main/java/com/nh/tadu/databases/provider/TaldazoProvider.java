/*
 * Exposes SQLite tables (call history, countries, cloud call numbers, blacklist and whitelist) to
 * other components through content URIs under a single authority. A static UriMatcher turns each
 * path, bare or followed by a numeric id, into an int code. The delete, insert, query and update
 * methods switch on that code to pick a table and, for id URIs, to add an "_id=<id>" condition.
 * onCreate registers the tables with DatabaseTaldazoManager and stores the writable handle in a
 * field that every other method reads, so it must finish before any of them is called. delete and
 * update notify the resolver on the request URI, while insert notifies on the new row's URI.
 */
package com.nh.tadu.databases.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;
import com.nh.tadu.databases.tables.BlackListTable;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.databases.tables.TaldazoNumbersTable;
import com.nh.tadu.databases.tables.CountryTable;
import com.nh.tadu.databases.tables.WhiteListTable;

/**
 * Every operation dispatches on uriMatcher and works on the database handle opened in onCreate.
 */
public class TaldazoProvider extends ContentProvider {

    // Provider ID
    public static final String AUTHORITY = "com.nh.tadu.databases.provider";
    /**
     * Each path here must equal a pattern registered in the static block, or the URI fails to
     * match and the call throws IllegalArgumentException.
     */
    public static final Uri CONTENT_URI_PHONEBOOK = Uri.parse("content://" + AUTHORITY + "/phonebookcontactprovider");
    public static final Uri CONTENT_URI_RAWCONTACT = Uri.parse("content://" + AUTHORITY + "/rawcontactprovider");
    public static final Uri CONTENT_URI_HISTORY = Uri.parse("content://" + AUTHORITY + "/historyprovider");
    public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://" + AUTHORITY + "/countryprovider");
    public static final Uri CONTENT_URI_LOCAL = Uri.parse("content://" + AUTHORITY + "/localsprovider");
    public static final Uri CONTENT_URI_CF_NUMBER = Uri.parse("content://" + AUTHORITY + "/cloudcallnumberprovider");
    public static final Uri CONTENT_URI_GROUPS = Uri.parse("content://" + AUTHORITY + "/groupsprovider");
    public static final Uri CONTENT_URI_BLACKLIST = Uri.parse("content://" + AUTHORITY + "/blacklistprovider");
    public static final Uri CONTENT_URI_WHITELIST = Uri.parse("content://" + AUTHORITY + "/whitelistprovider");
    public static final Uri CONTENT_URI_GROUPMEMBERSHIP = Uri.parse("content://" + AUTHORITY + "/groupmembership");
    public static final Uri CONTENT_URI_PHONEBOOKDATA = Uri.parse("content://" + AUTHORITY + "/phonebookdata");
    public static final Uri CONTENT_URI_WALLET_TRANSFER_HISTORY = Uri.parse("content://" + AUTHORITY + "/wallettransferhistory");

    // Provider ID base for dispatching incoming query.
    private static final int PHONEBOOK = 1;
    private static final int RAWCONTACT = 2;
    private static final int HISTORY = 3;
    private static final int COUNTRIES = 4;
    private static final int LOCALS = 5;
    private static final int CF_NUMBERS = 6;
    private static final int GROUPS = 7;
    private static final int BLACKLIST = 8;
    private static final int WHITELIST = 9;
    /**
     * UriMatcher returns one int per pattern, so every code must be unique across both groups,
     * because each switch below relies on that.
     */
    private static final int GROUPMEMBERSHIP = 100;
    private static final int PHONEBOOKDATA = 102;
    private static final int WALLET_TRANS_HISTORY = 104;

    /**
     * Item codes repeat the digit of their collection code (3 becomes 33). The 100-series instead
     * uses the collection code plus one (100 becomes 101). Each item code is paired with the "#"
     * pattern of the same path.
     */
    private static final int PHONEBOOK_ID = 11;
    private static final int RAWCONTACT_ID = 22;
    private static final int HISTORY_ID = 33;
    private static final int COUNTRIES_ID = 44;
    private static final int LOCALS_ID = 55;
    private static final int CF_NUMBERS_ID = 66;
    private static final int GROUP_ID = 77;
    private static final int BLACKLIST_ID = 88;
    private static final int WHITELIST_ID = 99;
    private static final int GROUPMEMBERSHIP_ID = 101;
    private static final int PHONEBOOKDATA_ID = 103;
    private static final int WALLET_TRANS_HISTORY_ID = 105;

    /**
     * uriMatcher.match returns NO_MATCH (-1) for any unregistered URI, which lands in the default
     * branch of each switch.
     */
    static final UriMatcher uriMatcher;
    
    /**
     * Set once in onCreate and shared by all CRUD methods and by getDbHandle; it stays null until
     * onCreate has run.
     */
    private SQLiteDatabase database;


    static {
        // NO_MATCH as the root code means the bare authority with no path matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "phonebookcontactprovider", PHONEBOOK);
        // "#" accepts only a numeric segment: "phonebookcontactprovider/5" yields PHONEBOOK_ID,
        // while "phonebookcontactprovider/abc" yields NO_MATCH.
        uriMatcher.addURI(AUTHORITY, "phonebookcontactprovider/#", PHONEBOOK_ID);
        uriMatcher.addURI(AUTHORITY, "rawcontactprovider", RAWCONTACT);
        uriMatcher.addURI(AUTHORITY, "rawcontactprovider/#", RAWCONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "historyprovider", HISTORY);
        uriMatcher.addURI(AUTHORITY, "historyprovider/#", HISTORY_ID);
        uriMatcher.addURI(AUTHORITY, "countryprovider", COUNTRIES);
        uriMatcher.addURI(AUTHORITY, "countryprovider/#", COUNTRIES_ID);
        uriMatcher.addURI(AUTHORITY, "localsprovider", LOCALS);
        uriMatcher.addURI(AUTHORITY, "localsprovider/#", LOCALS_ID);
        uriMatcher.addURI(AUTHORITY, "cloudcallnumberprovider", CF_NUMBERS);
        uriMatcher.addURI(AUTHORITY, "cloudcallnumberprovider/#", CF_NUMBERS_ID);

        uriMatcher.addURI(AUTHORITY, "groupsprovider",GROUPS);
        uriMatcher.addURI(AUTHORITY, "groupsprovider/#",GROUP_ID);

        uriMatcher.addURI(AUTHORITY, "blacklistprovider",BLACKLIST);
        uriMatcher.addURI(AUTHORITY, "blacklistprovider/#",BLACKLIST_ID);

        uriMatcher.addURI(AUTHORITY, "whitelistprovider",WHITELIST);
        uriMatcher.addURI(AUTHORITY, "whitelistprovider/#",WHITELIST_ID);

        uriMatcher.addURI(AUTHORITY, "groupmembership",GROUPMEMBERSHIP);
        uriMatcher.addURI(AUTHORITY, "groupmembership/#",GROUPMEMBERSHIP_ID);

        uriMatcher.addURI(AUTHORITY, "phonebookdata",PHONEBOOKDATA);
        uriMatcher.addURI(AUTHORITY, "phonebookdata/#",PHONEBOOKDATA_ID);

        uriMatcher.addURI(AUTHORITY, "wallettransferhistory", WALLET_TRANS_HISTORY);
        uriMatcher.addURI(AUTHORITY, "wallettransferhistory/#",WALLET_TRANS_HISTORY_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for codes that leave the table untouched, and that 0 is what the caller
        // receives.
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case CF_NUMBERS:
                // A collection URI deletes whatever the caller's selection matches.
                // SQLiteDatabase.delete returns the number of rows removed.
                count = database.delete("cloudcallnumbers", selection, selectionArgs);
                break;

        case BLACKLIST:
            count = database.delete(BlackListTable.TABLE_NAME, selection, selectionArgs);
            break;

        case WHITELIST:
            count = database.delete(WhiteListTable.TABLE_NAME, selection, selectionArgs);
            break;

        case HISTORY_ID:
            // getLastPathSegment is the numeric id accepted by the "#" pattern, such as "7" for
            // historyprovider/7.
            String historyId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.delete("callhistory", "_id=" + historyId, null);
            } else {
                // The id condition is combined with the caller's selection. For historyprovider/7
                // with selection "type=?" the clause becomes "_id=7 AND type=?", and selectionArgs
                // still bind only the "?" from the caller's part.
                count = database.delete("callhistory", "_id=" + historyId + " AND " + selection, selectionArgs);
            } 
            break;

        case CF_NUMBERS_ID:
            String cfNumbersId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.delete("cloudcallnumbers", "_id=" + cfNumbersId, null);
            } else {
                count = database.delete("cloudcallnumbers", "_id=" + cfNumbersId + " AND " + selection, selectionArgs);
            } 
            break;


        case BLACKLIST_ID:
            String blackListId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                // The id column is taken from BlackListTable.ID, while the string-named tables use
                // the literal "_id".
                count = database.delete(BlackListTable.TABLE_NAME, BlackListTable.ID + "=" + blackListId, null);
            } else {
                count = database.delete(BlackListTable.TABLE_NAME, BlackListTable.ID + "=" + blackListId + " AND " + selection, selectionArgs);
            } 
            break;

        case WHITELIST_ID:
            String whiteListId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.delete(WhiteListTable.TABLE_NAME, WhiteListTable.ID + "=" + whiteListId, null);
            } else {
                count = database.delete(WhiteListTable.TABLE_NAME, WhiteListTable.ID + "=" + whiteListId + " AND " + selection, selectionArgs);
            } 
            break;
      // These codes are matched so they do not throw, but they return 0 without touching the
      // database.
      case GROUPMEMBERSHIP:
      case GROUPMEMBERSHIP_ID:
        break;
      case WALLET_TRANS_HISTORY:
      case WALLET_TRANS_HISTORY_ID:
          break;
        case COUNTRIES:
            count = database.delete("countries", selection, selectionArgs);
            break;
        case LOCALS:
        case LOCALS_ID:
            break;
        case COUNTRIES_ID:
            String countryId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.delete("countries", "_id=" + countryId, null);
            } else {
                count = database.delete("countries", "_id=" + countryId + " AND " + selection, selectionArgs);
            } 
            break;
        case HISTORY:
            count = database.delete("callhistory", selection, selectionArgs);
            break;
        // Unmatched URIs throw here, before any change notification is sent.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs for every matched code, including those that deleted nothing, so observers of this
        // URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    /**
     * Hands out the same shared connection the provider uses, which is null if onCreate has not
     * run.
     */
    public SQLiteDatabase getDbHandle() {
        return database;
    }

    @Override
    public String getType(Uri uri) {
        // Both the collection code and the item code of each path map to the same
        // "vnd.android.cursor.dir/" type built from the path name. Unknown URIs throw.
        switch (uriMatcher.match(uri)) {
        case PHONEBOOK:
        case PHONEBOOK_ID:
            return "vnd.android.cursor.dir/phonebookcontactprovider";
        case RAWCONTACT:
        case RAWCONTACT_ID:
            return "vnd.android.cursor.dir/rawcontactprovider";
        case HISTORY:
        case HISTORY_ID:
            return "vnd.android.cursor.dir/historyprovider";
        case COUNTRIES:
        case COUNTRIES_ID:
            return "vnd.android.cursor.dir/countryprovider";
        case LOCALS:
        case LOCALS_ID:
            return "vnd.android.cursor.dir/localsprovider";
        case CF_NUMBERS:
        case CF_NUMBERS_ID:
            return "vnd.android.cursor.dir/cloudcallnumberprovider";
        case GROUPS:
        case GROUP_ID:
            return "vnd.android.cursor.dir/groupsprovider";
        case BLACKLIST:
        case BLACKLIST_ID:
            return "vnd.android.cursor.dir/blacklistprovider";
        case WHITELIST:
        case WHITELIST_ID:
            return "vnd.android.cursor.dir/whitelistprovider";

        case GROUPMEMBERSHIP:
        case GROUPMEMBERSHIP_ID:
            return "vnd.android.cursor.dir/groupmembership";

        case PHONEBOOKDATA:
        case PHONEBOOKDATA_ID:
            return "vnd.android.cursor.dir/phonebookdata";

        case WALLET_TRANS_HISTORY:
        case WALLET_TRANS_HISTORY_ID:
            return "vnd.android.cursor.dir/wallettransferhistory";
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert( Uri uri, ContentValues contentValues )
    {
        long rowID;
        Uri _uri = null;
        // Defaults that each branch below overwrites with its table name and base URI.
        String tableName = "";

        // Only collection URIs are listed, so an id URI such as historyprovider/5 falls to the
        // default branch and throws.
        switch (uriMatcher.match(uri)) {

        case HISTORY:
            tableName = "callhistory";
            _uri = CONTENT_URI_HISTORY;
            break;

        case COUNTRIES:
            tableName = "countries";
            _uri = CONTENT_URI_COUNTRY;
            break;

        case LOCALS:

            break;

        case CF_NUMBERS:
            tableName = "cloudcallnumbers";
            _uri = CONTENT_URI_CF_NUMBER;
            break;

        case BLACKLIST:
            tableName = BlackListTable.TABLE_NAME;
            _uri = CONTENT_URI_BLACKLIST;
            break;

        case WHITELIST:
            tableName = WhiteListTable.TABLE_NAME;
            _uri = CONTENT_URI_WHITELIST;
            break;

        case WALLET_TRANS_HISTORY:

            break;
            
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);

        }
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        rowID = database.insert(tableName, "", contentValues);
        // A -1 row id from a failed insert skips the notification and raises SQLException naming
        // the request URI.
        if (rowID>0)
        {
            _uri = ContentUris.withAppendedId(_uri, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        else
            throw new SQLException("Failed to add a record into " + uri);


    }

    @Override
    public boolean onCreate() {
        // All five tables are handed to the manager before the writable database is requested, and
        // only TaldazoNumbersTable is given the manager itself.
        DatabaseTaldazoManager dbTaldazoManager = new DatabaseTaldazoManager(getContext());
        // add tables
        CallHistoryTable callHistoryTable = new CallHistoryTable();
        CountryTable countryTable = new CountryTable();
        // TaldazoNumbersTable backs the "cloudcallnumbers" paths that the CRUD methods address by
        // name.
        TaldazoNumbersTable cfNumberTable = new TaldazoNumbersTable(dbTaldazoManager);
        BlackListTable blackListTable = new BlackListTable();
        WhiteListTable whiteListTable = new WhiteListTable();

        dbTaldazoManager.addTable(callHistoryTable);
        dbTaldazoManager.addTable(countryTable);
        dbTaldazoManager.addTable(cfNumberTable);
        dbTaldazoManager.addTable(blackListTable);
        dbTaldazoManager.addTable(whiteListTable);

        // The handle is opened here, once, and reused for the life of the provider.
        database = dbTaldazoManager.getWritableDatabase();
        // Returns false when no handle could be obtained, and true otherwise.
        return (database == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A fresh builder per call. setTables chooses the table, and appendWhere adds a condition
        // that the builder ANDs with the caller's selection.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // Stays null except for the blacklist and whitelist branches, which take their grouping
        // from the table singletons.
        String groupBy = null;
        switch (uriMatcher.match(uri)) {
        case HISTORY:
            sqLiteQueryBuilder.setTables("callhistory");
            break;
        case HISTORY_ID:
            sqLiteQueryBuilder.setTables("callhistory");
            // For historyprovider/4 with selection "number=?" the resulting WHERE is "(_id=4) AND
            // (number=?)".
            sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            break;

        case CF_NUMBERS:
            sqLiteQueryBuilder.setTables("cloudcallnumbers");
            break;
        case CF_NUMBERS_ID:
            sqLiteQueryBuilder.setTables("cloudcallnumbers");
            sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            break;
        case COUNTRIES:
            sqLiteQueryBuilder.setTables("countries");
            break;
        case COUNTRIES_ID:
            sqLiteQueryBuilder.setTables("countries");
            sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            break;
        case LOCALS:

            break;
        case LOCALS_ID:

            break;
        case GROUPS:
        case GROUP_ID:

            break;
        // Queries right away with the blacklist grouping and returns its own cursor, bypassing the
        // shared query at the end of the method.
        case BLACKLIST:
            sqLiteQueryBuilder.setTables(BlackListTable.TABLE_NAME);
            groupBy = BlackListTable.getInstance().getListGroupBy();
            Cursor c = sqLiteQueryBuilder.query(
                database,
                projection,
                selection, selectionArgs,
                groupBy,
                null, sortOrder);
            //register to watch a content URI for changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        case WHITELIST:
            sqLiteQueryBuilder.setTables(WhiteListTable.TABLE_NAME);
            groupBy = WhiteListTable.getInstance().getListGroupBy();
            Cursor cursor = sqLiteQueryBuilder.query(database,projection,selection,selectionArgs,groupBy,null,sortOrder);
            //register to watch a content URI for changes
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        // Unlike WHITELIST_ID, this case breaks to the shared query, so groupBy stays null for
        // single blacklist rows.
        case BLACKLIST_ID:
            sqLiteQueryBuilder.setTables(BlackListTable.TABLE_NAME);
            sqLiteQueryBuilder.appendWhere(BlackListTable.ID + "=" + uri.getLastPathSegment());
            break;
        case WHITELIST_ID:
            sqLiteQueryBuilder.setTables(WhiteListTable.TABLE_NAME);
            sqLiteQueryBuilder.appendWhere(WhiteListTable.ID + "=" + uri.getLastPathSegment());
            // The whitelist grouping still applies when the id condition narrows the query to one
            // row.
            groupBy = WhiteListTable.getInstance().getListGroupBy();
            Cursor cur = sqLiteQueryBuilder.query(database,projection,selection,selectionArgs,groupBy,null,sortOrder);
            //register to watch a content URI for changes
            cur.setNotificationUri(getContext().getContentResolver(), uri);
            return cur;
      case GROUPMEMBERSHIP:
      case GROUPMEMBERSHIP_ID:

        break;

        default:
          throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Shared path for the branches that break, using the table and any id condition set above.
        // The cursor's notification URI is the request URI, so notifyChange calls on that URI from
        // delete and update reach it.
        Cursor cursor = sqLiteQueryBuilder.query(
            database,
            projection,
            selection, selectionArgs,
            groupBy,
            null, sortOrder);
        //register to watch a content URI for changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays 0 for the codes that leave the table untouched, and that 0 is what the caller
        // receives.
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case HISTORY:
            // Updates every row the caller's selection matches with the columns in values.
            // SQLiteDatabase.update returns the number of rows changed.
            count = database.update("callhistory", values, selection, selectionArgs);
            break;
        case HISTORY_ID:
            String recordId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.update("callhistory", values, "_id=" + recordId, null);
            } else {
                // Same id-plus-selection combination as in delete: for historyprovider/9 with
                // "duration>?" the clause becomes "_id=9 AND duration>?".
                count = database.update("callhistory", values, "_id=" + recordId + " AND " + selection, selectionArgs);
            } 
            break;

        case CF_NUMBERS:
            count = database.update("cloudcallnumbers", values, selection, selectionArgs);
            break;
        case CF_NUMBERS_ID:
            String cfId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.update("cloudcallnumbers", values, "_id=" + cfId, null);
            } else {
                count = database.update("cloudcallnumbers", values, "_id=" + cfId + " AND " + selection, selectionArgs);
            } 
            break;
      // Matched without error but no row is changed, so count stays 0.
      case GROUPS:
      case GROUP_ID:

        break;
        case COUNTRIES:
            count = database.update("countries", values, selection, selectionArgs);
            break;
        case COUNTRIES_ID:
            String countryId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.update("countries", values, "_id="+ countryId, null);
            } else {
                count = database.update("countries", values, "_id=" + countryId +" AND " + selection, selectionArgs);
            } 

            break;
        case LOCALS:
        case LOCALS_ID:
            break;
        case BLACKLIST:
            count = database.update(BlackListTable.TABLE_NAME, values, selection, selectionArgs);
            break;
        case WHITELIST:
            count = database.update(WhiteListTable.TABLE_NAME, values, selection, selectionArgs);
            break;
        case BLACKLIST_ID:
            String recId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.update(BlackListTable.TABLE_NAME, values, BlackListTable.ID + "=" + recId, null);
            } else {
                count = database.update(BlackListTable.TABLE_NAME, values, BlackListTable.ID + "=" + recId + " AND " + selection, selectionArgs);
            } 
            break;
        case WHITELIST_ID:
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                count = database.update(WhiteListTable.TABLE_NAME, values, WhiteListTable.ID + "=" + id, null);
            } else {
                count = database.update(WhiteListTable.TABLE_NAME, values, WhiteListTable.ID + "=" + id + " AND " + selection, selectionArgs);
            } 
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the request URI even when count is 0. Unmatched URIs have already thrown and
        // are not notified.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


}
