package com.nh.tadu.databases.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.databases.manager.DatabaseTaldazoManager;
import com.nh.tadu.entity.History;
import com.nh.tadu.utils.Constants;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.util.Set;

/**
 * Call log rows. Most reads and clearAllHistory are limited to the default account, while several
 * deletes and lookups span all accounts.
 */
public class CallHistoryTable extends AbstractTaldazoTable {
    public static final String TABLE_NAME = "callhistory";

    private static CallHistoryTable instance;
    public static final String ID = "_id";
    public static final String CALL_ID = "callid";
    public static final String ACCOUNT = "account";
    public static final String CONTACT_NUMBER = "contactnumber";
    public static final String CALL_DIRECTION = "calldirection";
    public static final String RECORD_FILES = "recordfiles";
    public static final String IS_VIDEO = "is_video_call";
    public static final String ISMISSED = "ismissed";
    public static final String ISRECORDED = "isrecorded";
    public static final String DURATION = "callduration";
    public static final String DATE = "date";
    public static final String RATE = "rate";
    public static final String SIP_URI = "sipUri";
    public static final String STATUS = "status";
    public static final String TAG = "tag";
    public static final String CACHE_NAME = "cache_name";

    final static String[] columns = {ID, CALL_ID, ACCOUNT, CONTACT_NUMBER,
            CALL_DIRECTION, RECORD_FILES, ISMISSED, ISRECORDED, DURATION, DATE, RATE, STATUS, SIP_URI, TAG, CACHE_NAME, IS_VIDEO};

    public CallHistoryTable() {
        instance = this;
    }

    public static CallHistoryTable getInstance() {
        return instance;
    }

    /**
     * create the history table
     *
     * @param db : the current database
     */
    @Override
    public void create(SQLiteDatabase db) {
        // Apart from _id, the columns are untyped, so values keep the type they were written with.
        String query = "create table " + TABLE_NAME + " (" + ID
                + " integer primary key autoincrement, " + CALL_ID
                + " , " + STATUS
                + " , " + ACCOUNT + ", " + CONTACT_NUMBER + ", "
                + CALL_DIRECTION + ", " + RECORD_FILES + ","
                + ISMISSED + ", " + ISRECORDED + ", " + DURATION + " , "
                + DATE + " ," + RATE + "," + SIP_URI + " ," + TAG + ", " + CACHE_NAME + ", " + IS_VIDEO + " );";

        DatabaseTaldazoManager.execSQL(db, query);
    }

    /**
     * Does nothing
     *
     * @param db         the database to update
     * @param oldVersion the old db version
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * return the order query for list
     *
     * @return the order clause
     */
    @Override
    public String getListOrder() {
        // Newest first.
        return DATE + " DESC";
    }

    /**
     * return history in database of the default account
     *
     * @return a cursor over the history
     */
    public Cursor getAllHistory() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // String.valueOf turns a null user name into the text "null", which then only matches rows
        // stored with that literal account.
        return db.query(TABLE_NAME, columns, ACCOUNT + "=?", new String[]{String.valueOf(Application.getInstance().getDefaultUserName())}, null, null, getListOrder());
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * return history in database matching a call id
     *
     * @return a cursor over the matching history
     */
    public Cursor getHistoryByCallId(String callid) {
        // Every row with this call id, newest first. The cursor stays open for the caller.
        return DatabaseTaldazoManager.getInstance().getWritableDatabase().query(TABLE_NAME, getProjection(), CALL_ID + " = ?", new String[]{String.valueOf(callid)}, null, null,
                DATE + " DESC");
    }

    /**
     * return missed history in database of the default account
     *
     * @return a cursor over the missed history
     */
    public Cursor getMissedHistory() {
        // ismissed > 0 covers both unread (1) and read (2) missed calls.
        return DatabaseTaldazoManager.getInstance().getReadableDatabase().query(TABLE_NAME, columns,
                ACCOUNT + "=? AND " + ISMISSED + " > 0", new String[]{String.valueOf(Application.getInstance().getDefaultUserName())}, null, null,
                DATE + " DESC");
    }

    public Cursor getRecordedHistory() {
        // Length above 1 is the same test recordedFile uses to decide that a recording exists.
        return DatabaseTaldazoManager.getInstance().getWritableDatabase().query(TABLE_NAME, columns, ACCOUNT + "=? AND " + ISRECORDED + " IS NOT NULL AND length(" + ISRECORDED + ") > 1", new String[]{String.valueOf(Application.getInstance().getDefaultUserName())}, null, null,
                DATE + " DESC");
    }

    public Cursor getHistory(long id) throws SQLException {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();

        // This projection lacks account, cache_name and is_video, so getHistory(Cursor) cannot
        // read it. With no match, moveToFirst fails and the cursor holds no readable row.
        Cursor mCursor = db.query(true, TABLE_NAME, new String[]{ID, CALL_ID, STATUS, CONTACT_NUMBER,
                        CALL_DIRECTION, RECORD_FILES, ISMISSED, ISRECORDED, DURATION, DATE, RATE, SIP_URI, TAG},
                ID + "=" + id, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public History getHistory(String account, String number) {
        // Stored numbers must be in the same standardized form, or nothing matches.
        number = TaldazoStringUtils.StandardizeNumber(number);
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        String where = ACCOUNT + "=? AND " + CONTACT_NUMBER + "=?";
        Cursor c = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(account), String.valueOf(number)}, null, null, null);
        if (c != null) {
            History h = null;
            // There is no ORDER BY, so "last" is whatever row SQLite returns last. The result is
            // null when nothing matches.
            if (c.moveToLast()) {
                h = getHistory(c);
            }
            c.close();
            return h;
        }
        return null;
    }

    /**
     * return the history of the default account for a contact number
     *
     * @param number : number to look up
     * @return a cursor moved to its first row, or null
     */
    public Cursor getHistoryByNumberPhone(String number)
            throws SQLException {
        number = storedNumber(number);
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        Cursor mCursor = db.query(true, TABLE_NAME, columns, ACCOUNT + "=? AND "
                        + CONTACT_NUMBER + "= ?",
                new String[]{String.valueOf(Application.getInstance().getDefaultUserName()), String.valueOf(number)},
                null, null, DATE + " DESC",
                null);
        if (mCursor != null) {
            // On an empty result the cursor is returned but has no current row.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return the projection fields to use for a list
     *
     * @return the projection columns
     */
    @Override
    protected String[] getProjection() {
        return columns;
    }

    public boolean isVideo(Cursor c) {
        // Only the value 1 counts as video.
        return (c.getInt(c.getColumnIndex(IS_VIDEO)) == 1);
    }

    public long getLastMissedCallTime() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // This is not limited to an account, and LIKE ignores ASCII case. The limit of "1" with
        // newest-first order picks the latest missed call.
        Cursor cursor = db.query(TABLE_NAME, null, STATUS + " LIKE 'Missed'", null, null, null, getListOrder(), "1");
        long date = 1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // One minute earlier than that call. For example, 120000 gives 60000. With no
                // missed call the result stays 1.
                date = getDate(cursor) - 60 * 1000;
            }
            cursor.close();
        }
        return date;
    }
    public String getLastOutgoingNumber() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // Outgoing rows sort first, then newest first, and only the first row is read. With no
        // outgoing call, the newest call of any direction is returned. An empty table gives "".
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "CASE WHEN calldirection LIKE 'Outgoing' THEN 0 ELSE 1 END," + getListOrder(), "2");
        String lastOutgoingNumber = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastOutgoingNumber = getContactNumber(cursor);
            }
            cursor.close();
        }
        return lastOutgoingNumber;
    }

    /**
     * @param c the cursor pointing to a valid item
     * @return true if the call is an unread missed call
     */
    public boolean isMissed(Cursor c) {
        // Only unread missed calls (1) are true. updateReadHistory sets read ones to 2.
        return (c.getInt(c.getColumnIndex(ISMISSED)) == 1);
    }

    public long getDuration(Cursor c) {
        return c.getLong(c.getColumnIndex(DURATION));
    }

    public long getDate(Cursor c) {
        return c.getLong(c.getColumnIndex(DATE));
    }

    public float getRate(Cursor c) {
        return c.getFloat(c.getColumnIndex(RATE));
    }
    public String getSipUri(Cursor c) {
        return c.getString(c.getColumnIndex(SIP_URI));
    }

    public String getTag(Cursor c) {
        return c.getString(c.getColumnIndex(TAG));
    }

    /**
     * @param c the cursor pointing to a valid item
     * @return the contact_number
     */
    public String getContactNumber(Cursor c) {
        return c.getString(c.getColumnIndex(CONTACT_NUMBER));
    }

    /**
     * Return the cached display name from cursor
     *
     * @param c the cursor pointing to a valid item
     * @return the cached name, or the unknown label when empty
     */
    public String getCacheName(Cursor c) {
        String cacheName = c.getString(c.getColumnIndex(CACHE_NAME));
        // Null or empty falls back to the localized unknown label.
        if (cacheName == null || cacheName.length() == 0) {
            cacheName = Application.getInstance().getString(R.string.unknown);
        }
        return cacheName;
    }

    public String getRecordFiles(Cursor c) {
        return c.getString(c.getColumnIndex(RECORD_FILES));
    }

    /**
     * @param c the cursor pointing to a valid item
     * @return the recorded file with extension.
     */
    public String recordedFile(Cursor c) {
        String recordedFileName = c.getString(c.getColumnIndex(ISRECORDED));
        // Names of length 0 or 1 mean no recording. For example, "abc" becomes "abc.mp3".
        if (recordedFileName != null && recordedFileName.length() > 1) {
            return recordedFileName + ".mp3";
        }
        return null;
    }

    public String getCallId(Cursor c) {
        return c.getString(c.getColumnIndex(CALL_ID));
    }

    public String getStatus(Cursor c) {
        return c.getString(c.getColumnIndex(STATUS));
    }

    public String getAccount(Cursor c) {
        return c.getString(c.getColumnIndex(ACCOUNT));
    }

    public int getId(Cursor c) {
        return c.getInt(c.getColumnIndex(ID));
    }

    public String getCallDirection(Cursor c) {
        return c.getString(c.getColumnIndex(CALL_DIRECTION));
    }

    /**
     * Add a missed call history for a given number
     * will add 0 duration and not handled with status "Missed"
     *
     * @param number  the caller number
     * @param date    the insert date
     * @param isVideo whether the call was a video call
     * @return the new row id, or -1 if a missed call with that date already exists
     */
    public long writeMissedCall(String number, long date, boolean isVideo) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // A missed call with exactly this date, for any account or number, counts as already
        // written. The method then returns -1 without inserting.
        Cursor c = db.query(TABLE_NAME, null, STATUS + " LIKE 'Missed' AND date=" + date, null, null, null, getListOrder(), "1");
        if (c != null) {
            if (c.moveToFirst()) {
                c.close();
                return -1;
            }
            c.close();
        }
        ContentValues cv = new ContentValues();
        cv.put(DATE, date);
        cv.put(STATUS, "Missed");
        cv.put(ACCOUNT, Application.getInstance().getDefaultUserName());
        cv.put(CONTACT_NUMBER, number);
        cv.put(CALL_DIRECTION, "Incoming");
        cv.put(ISMISSED, 1);
        cv.put(DURATION, 0);
        cv.put(RATE, -1);
        cv.put(IS_VIDEO, isVideo ? 1 : 0);
        cv.put(CACHE_NAME, number);
        // Built as sip:<number>@<domain>:<port> from the application's current settings.
        cv.put(SIP_URI, "sip:" + number + "@" + Application.getInstance().getDomain() + ":" + Application.getInstance().getPort());
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Add a call history for a given name and number, or update the one with the same call id
     *
     * @param callId         the call id
     * @param status         : the status of call
     * @param account        : the account of call
     * @param contact_number : the contact_number
     * @param calldirection  : the call direction
     * @param recordfiles    : records file
     * @param ismissed       : call is missed
     * @param isrecorded     : call is recorded
     * @param callduration   : call duration
     * @param date           : the date of call
     * @param rate           : rate
     * @param sipUri         : sip Uri
     * @return the number of rows updated, or the new row id when inserted
     */
    public long insertHistory(String callId, String status, String account, String contact_number,
                              String calldirection, String recordfiles, boolean ismissed, String isrecorded,
                              long callduration, long date, String rate, String sipUri, String tag, String cacheName, boolean isVideo) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        // contact_number must not be null. Only the text after the last underscore is kept, so
        // "abc_1001" becomes "1001".
        if (contact_number.contains("_")) {
            contact_number = contact_number.substring(contact_number.lastIndexOf("_") + 1, contact_number.length());
        }
        cv.put(CALL_ID, callId);
        // status must not be null. "sucess" in any case is stored as "Success".
        if (status.equalsIgnoreCase("sucess")) {
            status = "Success";
        }
        cv.put(STATUS, status);
        cv.put(ACCOUNT, account);
        cv.put(CONTACT_NUMBER, contact_number);
        cv.put(CALL_DIRECTION, calldirection);
        cv.put(RECORD_FILES, recordfiles);
        cv.put(ISMISSED, ismissed ? 1 : 0);
        cv.put(IS_VIDEO, isVideo ? 1 : 0);
        cv.put(ISRECORDED, isrecorded);
        cv.put(DURATION, callduration);
        cv.put(DATE, date);
        cv.put(RATE, rate);
        cv.put(SIP_URI, sipUri);
        cv.put(TAG, tag);
        cv.put(CACHE_NAME, cacheName);
        Cursor c = null;
        // A null or empty call id always inserts. Otherwise every row with that call id is
        // overwritten. Callers get either an update count or a new row id (-1 on failed insert),
        // which cannot be told apart.
        if (callId != null && callId.length() > 0) {
            c = getHistoryByCallId(callId);
        }
        boolean found = c != null && c.getCount() > 0;
        if (c != null) c.close();
        if (found) {
            return db.update(TABLE_NAME, cv, CALL_ID + "= ?", new String[]{callId});
        } else {
            return db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Delete a call history for a given id
     *
     * @param historyId the call history identifier
     * @return true if deleted and false otherwise
     */
    public boolean deleteHistory(long historyId) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // historyId is matched against the row _id.
        return db.delete(TABLE_NAME, ID + "=" + historyId, null) > 0;
    }

    public void deleteIds(Set<Integer> selected) {
        LogManager.d(this, TextUtils.join(",", selected));
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // The set holds Integers, so the joined list is purely numeric. An empty set gives IN(),
        // which matches nothing.
        db.delete(TABLE_NAME, ID + " IN(" + TextUtils.join(",", selected) + ")", null);
    }

    /**
     * delete the call history whose missed flag matches the given value
     *
     * @param missedFlag the missed flag value to match
     * @return true if affected and false otherwise
     */
    public boolean deleteMissedHistory(String missedFlag) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // The cast makes "1" match integer 1. This is not limited to an account.
        return db.delete(TABLE_NAME, ISMISSED + "=CAST(? AS NUMERIC)", new String[]{missedFlag}) > 0;
    }

    /**
     * delete all call history for the default account
     *
     * @return true if affected and false otherwise
     */
    public boolean clearAllHistory() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        return db.delete(TABLE_NAME, ACCOUNT + "=?", new String[]{String.valueOf(Application.getInstance().getDefaultUserName())}) > 0;
    }

    /**
     * @param sizeFile
     * delete all call history with a recorded file name longer than sizeFile
     * @return true if affected and false otherwise
     */
    public boolean deleteRecordedHistory(String sizeFile) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // Removes rows whose recorded name is longer than sizeFile, for any account. "1" selects
        // the same rows getRecordedHistory lists.
        return db.delete(TABLE_NAME, ISRECORDED + " IS NOT NULL AND length(" + ISRECORDED + ")>CAST(? AS NUMERIC)", new String[]{sizeFile}) > 0;
    }

    /**
     * Update a call history for a given identifier
     *
     * @param historyId      the call history identifier
     * @param callId         the call id
     * @param status         : the status of call
     * @param contact_number : the contact_number
     * @param calldirection  : the call direction
     * @param recordfiles    : records file
     * @param ismissed       : call is missed
     * @param isrecorded     : call is recorded
     * @param callduration   : call duration
     * @param date           : the date of call
     * @param rate           : rate
     * @param sipUri         : sip Uri
     * @param isVideo        : call is a video call
     * @return true if update and false otherwise
     */
    public boolean updateHistory(long historyId, String callId, String status, String contact_number,
                                 String calldirection, String recordfiles, String ismissed, String isrecorded,
                                 String callduration, String date, String rate, String sipUri, boolean isVideo) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CALL_ID, callId);
        cv.put(STATUS, status);
        cv.put(CONTACT_NUMBER, contact_number);
        cv.put(CALL_DIRECTION, calldirection);
        cv.put(RECORD_FILES, recordfiles);
        cv.put(ISMISSED, ismissed);
        cv.put(ISRECORDED, isrecorded);
        cv.put(IS_VIDEO, isVideo ? 1 : 0);
        cv.put(DURATION, callduration);
        cv.put(DATE, date);
        cv.put(RATE, rate);
        cv.put(SIP_URI, sipUri);
        // historyId is the row _id. Account, tag and cache_name are left unchanged.
        return db.update(TABLE_NAME, cv, ID + "=" + historyId, null) > 0;
    }

    /** History hands the hotline back as "hotline"; its rows are stored under Constants.hotLine. */
    private static String storedNumber(String number) {
        return "hotline".equalsIgnoreCase(number) ? Constants.hotLine : number;
    }

    public int updateReadHistory(String number) {
        number = storedNumber(number);
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        // 2 marks a missed call as read. It still satisfies ismissed > 0, but isMissed and
        // getMissedCount skip it.
        cv.put(ISMISSED, 2);
        // LIKE without wildcards works as a case-insensitive exact match, and any % or _ in number
        // act as wildcards.
        return db.update(TABLE_NAME, cv, CONTACT_NUMBER + " LIKE ? AND " + ISMISSED + ">0", new String[]{number});
    }

    public boolean updateDisplayname(String number, String displayName) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CACHE_NAME, displayName);
        // Renames every row with this number, across all accounts.
        return db.update(TABLE_NAME, cv, CONTACT_NUMBER + "=?", new String[]{String.valueOf(number)}) > 0;
    }

    public Cursor search(String filter) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // One row per number. Any % or _ in filter act as wildcards.
        return db.query(TABLE_NAME, new String[]{ID, CONTACT_NUMBER, CACHE_NAME}, CONTACT_NUMBER + " LIKE ?", new String[]{"%" + filter + "%"}, CONTACT_NUMBER, null, DATE + " DESC");
    }

    public boolean deleteHistory(String number) {
        number = storedNumber(number);
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
        // A LIKE match, so % or _ in number widen the delete, across all accounts.
        return db.delete(TABLE_NAME, CONTACT_NUMBER + " LIKE ?", new String[]{number}) > 0;
    }

    public int getMissedCount() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // Counts only unread missed calls (1), across all accounts.
        Cursor c = db.rawQuery("SELECT * FROM " + CallHistoryTable.TABLE_NAME + " WHERE " + CallHistoryTable.ISMISSED + " =1", null);
        int n = 0;
        if (c != null) {
            n = c.getCount();
            c.close();
        }
        return n;
    }

    /**
     * The cursor must carry every column read here, as the columns projection does.
     */
    public History getHistory(Cursor c) {
        History history = new History();
        history.setId(getId(c));
        history.setCallid(getCallId(c));
        history.setStatus(getStatus(c));
        history.setContactNumber(getContactNumber(c));
        history.setDirection(getCallDirection(c));
        history.setRecordFiles(getRecordFiles(c));
        history.setIsmissed(isMissed(c));
        history.setRecordedFile(recordedFile(c));
        history.setCallDuration(getDuration(c));
        history.setDate(getDate(c));
        history.setRate(getRate(c));
        history.setSipUri(getSipUri(c));
        history.setTag(getTag(c));
        history.setVideo(isVideo(c));
        String cacheName = getCacheName(c);
        // A stored "Unknown" in any case is replaced with the localized label. getCacheName
        // already covers null and empty.
        history.setDisplayName("Unknown".equalsIgnoreCase(cacheName)
                ? Application.getInstance().getString(R.string.unknown) : cacheName);
        return history;
    }
}
