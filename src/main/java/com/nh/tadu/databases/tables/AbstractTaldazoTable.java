package com.nh.tadu.databases.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;

/**
 * AbstractTaldazoTable impl is available for most of the table.
 * a table does not have any additional constraints, using this class as the parent
 * @see DatabaseTable
 */
public abstract class AbstractTaldazoTable implements DatabaseTable {

    /**
     * Clear all the table
     */
    @Override
    public void clear() {
        // A null where clause deletes every row. The table itself and its triggers stay in place.
        DatabaseTaldazoManager.getInstance().getWritableDatabase().delete(getTableName(), null, null);
    }

    /**
     * List all table
     *
     * @return a cursor
     */
    public Cursor list() {
        SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getReadableDatabase();
        // The projection, getListGroupBy, getListHaving and getListOrder shape this query. The
        // cursor is returned open, and the caller must close it.
        return db.query(getTableName(), getProjection(), null, null, getListGroupBy(), getListHaving(), getListOrder());
    }

    /**
     * return the projection fields for list
     *
     * @return projection for list_method
     */
    protected abstract String[] getProjection();

    /**
     * return the String order query for list
     *
     * @return null by default
     */
    protected String getListOrder() {
        // Null leaves the row order up to SQLite.
        return null;
    }

    /**
     * return the String group by query for list
     *
     * @return null by default
     */
    protected String getListGroupBy() {
        return null;
    }

    /**
     * return the String having query for list
     *
     * @return null by default
     */
    protected String getListHaving() {
        return null;
    }

    /**
     * return the table name to use
     *
     * @return the table name
     */
    protected abstract String getTableName();

    /**
     * Does nothing
     *
     * @param db         the database to update
     * @param oldVersion the old db version
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
    }
}
