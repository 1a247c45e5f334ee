package com.nh.tadu.databases.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;

/**
 * Blocked entries, each tied to a contact id or to a bare number. Triggers keep the count of the
 * 'Blacklist' row in groups in step with this table.
 */
public class BlackListTable extends AbstractTaldazoTable {
    public static String TABLE_NAME = "blacklist";
    public static String ID = "_id";
    public static String NUMBER = "number";
    public static String CONTACT_ID = "contact_id";
    public static String DATE_BLOCK = "date";
    private final String[] columns = {ID, CONTACT_ID, NUMBER, DATE_BLOCK};
    private static BlackListTable instance;

    /**
     * Every construction overwrites the shared instance. getInstance returns null until one
     * exists, and after that the last one built.
     */
    public BlackListTable() {
        instance = this;
    }

    public static BlackListTable getInstance() {
        return instance;
    }

    /**
     * create the blacklist table and the triggers keeping the blacklist group count up to date
     * @param db : the current database
     */
    @Override
    public void create(SQLiteDatabase db) {

        // Apart from _id, the columns have no declared type, so SQLite stores each value as given.
        String query = "CREATE TABLE " + TABLE_NAME + " (" + ID
                + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, " + CONTACT_ID + ", " + NUMBER + ", "  + DATE_BLOCK + ")";

        // Count rule: the number of distinct non-empty contact ids, plus the number of distinct
        // numbers among rows whose contact id is null or ''. For example, rows (5,A), (5,B),
        // (null,C), ('',C) and (null,D) give 1 + 2 = 3.
        String TRIGGER_UPDATE_GROUP_COUNT_DELETE = "CREATE TRIGGER update_groups_count_trigger_delete_blacklist AFTER DELETE ON " + TABLE_NAME
                + " BEGIN UPDATE groups"
                + " SET count = (SELECT COUNT(*) FROM (SELECT " + CONTACT_ID +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY " + CONTACT_ID + ") as x ) + (SELECT COUNT(*) FROM (SELECT " + NUMBER +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NULL OR " + CONTACT_ID + " = '' GROUP BY " + NUMBER + ") as y ) "
                + " WHERE title = 'Blacklist'; END";

        // The body matches the delete trigger, so any change to the table recomputes the whole
        // count instead of adjusting it.
        String TRIGGER_UPDATE_GROUP_COUNT_UPDATE = "CREATE TRIGGER update_groups_count_trigger_update_blacklist AFTER UPDATE ON " + TABLE_NAME
                + " BEGIN UPDATE groups"
                + " SET count = (SELECT COUNT(*) FROM (SELECT " + CONTACT_ID +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY " + CONTACT_ID + ") as x ) + (SELECT COUNT(*) FROM (SELECT " + NUMBER +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NULL OR " + CONTACT_ID + " = '' GROUP BY " + NUMBER + ") as y ) "
                + " WHERE title = 'Blacklist'; END";

        String TRIGGER_UPDATE_GROUP_COUNT_INSERT = "CREATE TRIGGER update_groups_count_trigger_insert_blacklist AFTER INSERT ON " + TABLE_NAME
                + " BEGIN UPDATE groups"
                + " SET count = (SELECT COUNT(*) FROM (SELECT " + CONTACT_ID +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY " + CONTACT_ID + ") as x ) + (SELECT COUNT(*) FROM (SELECT " + NUMBER +" FROM " + TABLE_NAME + " WHERE " + CONTACT_ID + " IS NULL OR " + CONTACT_ID + " = '' GROUP BY " + NUMBER + ") as y ) "
                + " WHERE title = 'Blacklist'; END";

        // The table must exist before the triggers, because CREATE TRIGGER ... ON fails for a
        // missing table.
        DatabaseTaldazoManager.execSQL(db, query);
        DatabaseTaldazoManager.execSQL(db, TRIGGER_UPDATE_GROUP_COUNT_INSERT);
        DatabaseTaldazoManager.execSQL(db, TRIGGER_UPDATE_GROUP_COUNT_UPDATE);
        DatabaseTaldazoManager.execSQL(db, TRIGGER_UPDATE_GROUP_COUNT_DELETE);
    }

    /**
     * delete the blacklist entries of a contact
     *
     * @param contact_id the contact_id filter
     * @return the number of rows deleted
     */
    public int delete(long contact_id) {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // The id is a long and goes straight into the clause. Each deleted row fires the delete
        // trigger, which refreshes the group count.
        return db.delete(TABLE_NAME, CONTACT_ID + "=" + contact_id, null);
    }

    /**
     * The table name to use
     *
     * @return the table name
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * return the group by query for list
     *
     * @return the group by column
     */
    @Override
    public String getListGroupBy() {
        // Entries sharing a contact id collapse into one group; entries without a contact id are
        // grouped by their number, as the group count counts them.
        return "NULLIF(" + CONTACT_ID + ", ''), CASE WHEN " + CONTACT_ID + " IS NULL OR " + CONTACT_ID + " = '' THEN " + NUMBER + " END";
    }

    /**
     * return the order query for list
     *
     * @return the order column
     */
    @Override
    public String getListOrder() {
        // There is no DESC, so the oldest block comes first.
        return DATE_BLOCK;
    }

    /**
     * check if a call block exits already in the database
     *
     * @param contact_id : contact id to check
     * @return true if found as a block and false otherwise
     */
    public boolean isExists(long contact_id) {
        try {
            SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
            // Grouping by contact id under this filter yields at most one row. Any exception is
            // logged and reported as false.
            Cursor c = db.query(TABLE_NAME, new String[] {CONTACT_ID}, CONTACT_ID + "=" + contact_id, null, CONTACT_ID, null, null);
            boolean exists = c != null && c.getCount() > 0;
            c.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isExists(String number) {
        try {
            SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
            // The number is bound and matched exactly. Rows for that number under several contacts
            // form several groups, and any count above zero means blocked.
            Cursor c = db.query(TABLE_NAME, new String[] {CONTACT_ID}, NUMBER + "=?", new String[]{number}, CONTACT_ID, null, null);
            boolean exists = c != null && c.getCount() > 0;
            c.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Return the projection fields to use for a list
     *
     * @return the projection columns
     */
    @Override
    public String[] getProjection() {
        return columns;
    }

    /**
     * Return the contact id of a blacklist entry from cursor
     *
     * @param c the cursor pointing to a valid item
     * @return the contact id
     */
    public long getContactId(Cursor c) {
        // The cursor must include this column. getColumnIndex gives -1 when it is absent, for
        // example on the one-column cursors built in isExists.
        return c.getLong(c.getColumnIndex(CONTACT_ID));
    }

    /**
     * Return the number of a blacklist entry as string from cursor
     *
     * @param c the cursor pointing to a valid item
     * @return the blocked number
     */
    public String getNumber(Cursor c) {
        return c.getString(c.getColumnIndex(NUMBER));
    }

    /**
     * Return the id of a blacklist entry as long from cursor
     *
     * @param c the cursor pointing to a valid item
     * @return the entry id
     */
    public long getId(Cursor c) {
        return c.getLong(c.getColumnIndex(ID));
    }

    /**
     * Return the block date of a blacklist entry as long from cursor
     *
     * @param c the cursor pointing to a valid item
     * @return the block date
     */
    public long getDate(Cursor c) {
        return c.getLong(c.getColumnIndex(DATE_BLOCK));
    }

    public Cursor getAllNumber() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // One row per distinct number. For the other columns in a group, SQLite may return values
        // from any of its rows.
        return db.query(TABLE_NAME, getProjection(), null, null, NUMBER, null, null);
    }
}
