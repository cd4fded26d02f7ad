package com.motorola.wappushsl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/**
 * <p>
 * This is the database adapter for storing, deleting and loading the database.
 * </p>
 */
public class SlDbAdapter {

	/**
	 * Column name for the action of the database element. The value in this
	 * column can be one of values of {@link SlElement}.mAction.
	 */
	private static final String KEY_ACTION = "action";

	/**
	 * Column name for the URL of the database element.
	 */
	private static final String KEY_URL = "url";

	/**
	 * Database table name.
	 */
    private static final String DATABASE_TABLE = "unreadsl";

	/**
	 * Database name.
	 */
    private static final String DATABASE_NAME = "sl.db";

	/**
	 * Database version.
	 */
    private static final int DATABASE_VERSION = 1 ;

	/**
	 * Application context.
	 */
    private final Context mContext;

    /**
     * Constructor.
     * @param context Application context.
     */
    public SlDbAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Loads the database. The database is empty if application is launched the
     * first time. Otherwise, the method loads the saved records to the
     * database.
     * 
     * @return return object of the {@link ArrayList} containing
     * {@link SlElement} object.
     */
    public ArrayList<SlElement> loadAll() {
        Log.v("WapPushSL",
        		"SlDbAdapter::loadAll() loading database");
        // Each public method opens its own helper and closes it before returning, so no database
        // connection is held between calls.
        DatabaseHelper dbhelper;
        SQLiteDatabase db;
        final ArrayList<SlElement> sls = new ArrayList<SlElement>();

        Cursor cr = null;

        dbhelper = new DatabaseHelper(mContext);
        db = dbhelper.getWritableDatabase();

        try {
	        // No ordering is requested, so the list follows whatever order SQLite returns the rows
	        // in.
	        cr = db.query(DATABASE_TABLE, new String[] {KEY_ACTION, KEY_URL},
	                null, null, null, null, null);
		        
			// Check if the load was successful.
			if (cr == null) {
				// The finally block still closes the helper on this path. Callers get null here
				// but an empty list when the table has no rows.
				return null;
			}
	        final int actionCol = cr.getColumnIndexOrThrow(KEY_ACTION);
	        final int urlCol = cr.getColumnIndexOrThrow(KEY_URL);
	        if (cr.moveToFirst()) {
	            do {
	                // The action is read back as a number and cast to a byte, keeping the low 8
	                // bits, so the values 5, 6 and 7 come back unchanged.
	                final byte action = (byte)cr.getShort(actionCol);
	                final String url = cr.getString(urlCol);
	                sls.add(new SlElement(action, url));
	            } while (cr.moveToNext());
	        }
        } finally {
        	// Runs even when the query or a column lookup throws, so the cursor and helper are
        	// always released.
        	if (cr != null) {
        		cr.close();
        	}
        	dbhelper.close();
        }
        
        Log.v("WapPushSL",
        		"SlDbAdapter::loadAll() loading database - done");
        return sls;
    }

    /**
     * Deletes all SL messages from the database.
     */
    public void deleteAll() {
        DatabaseHelper dbhelper;
        SQLiteDatabase db;
        
        dbhelper = new DatabaseHelper(mContext);
        db = dbhelper.getWritableDatabase();
        db.delete(DATABASE_TABLE, null, null);
        dbhelper.close();
    }

	/**
	 * Inserts one record to the database.
	 * @param sl To be inserted SlElement objects.
	 */
    public void insert(SlElement sl) {
        DatabaseHelper dbhelper;
        SQLiteDatabase db;
        
        dbhelper = new DatabaseHelper(mContext);
        db = dbhelper.getWritableDatabase();
        
        final ContentValues initialValues = new ContentValues();
        // The action is stored as a number; loadAll reads it back with getShort.
        initialValues.put(KEY_ACTION, sl.mAction);
        initialValues.put(KEY_URL, sl.mUrl);

        db.insert(DATABASE_TABLE, null, initialValues);
        dbhelper.close();
    }
    
	/**
	 * Deletes one record from the database.
	 * @param sl To be deleted SLElement object.
	 */
    public void delete(SlElement sl) {
        DatabaseHelper dbhelper;
        SQLiteDatabase db;
        
        dbhelper = new DatabaseHelper(mContext);
        db = dbhelper.getWritableDatabase();
        // The action is written into the clause, while the URL goes through a bound argument.
        // Every row matching both is removed, so duplicate messages are deleted together.
        db.delete(DATABASE_TABLE, KEY_ACTION + "=" + sl.getAction()
        		+ " AND " + KEY_URL + "=?",
        		new String[] {String.valueOf(sl.getUrl())});
        dbhelper.close();
    }

	/**
	 * This inner class inherits the {@code SQLiteOpenHelper} to create/drop the
	 * database table.
	 */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising the version runs onUpgrade, which discards every stored message.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
	        // Create the database.
            final String sql = String.format(
                    "create table %s (%s integer primary key autoincrement, " +
                    "%s text not null, %s text not null);",
                    DATABASE_TABLE, BaseColumns._ID, KEY_ACTION, KEY_URL);
            db.execSQL(sql);
        }

        /**
         * Upgrades drop and recreate the table instead of migrating, so all unread messages are
         * lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the table then re-create it.
            final String sql = String.format("DROP TABLE IF EXISTS %s", DATABASE_TABLE);
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
