/*
 * Opens the SQLite file pass_saver.db through OrmLite and owns the schema for Record,
 * FieldNotSecure and FieldSecure. On first open, onCreate builds all three tables. When the stored
 * version differs, onUpgrade drops the tables and calls onCreate again, so every saved row is
 * lost. The three getters build their DAO on first use and keep it until close() clears the cache,
 * so later calls share one instance bound to the current connection source.
 */
package com.dortaza.saver.model.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortaza.saver.model.ormlite.record.FieldNotSecure;
import com.dortaza.saver.model.ormlite.record.FieldNotSecureDAO;
import com.dortaza.saver.model.ormlite.record.FieldSecure;
import com.dortaza.saver.model.ormlite.record.FieldSecureDAO;
import com.dortaza.saver.model.ormlite.record.Record;
import com.dortaza.saver.model.ormlite.record.RecordDAO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "pass_saver.db";
    /**
     * Raising this makes onUpgrade run on devices with an older file, which wipes all three
     * tables.
     */
    private static final int DATABASE_VERSION = 4;

    private RecordDAO recordDAO = null;
    private FieldNotSecureDAO notSecureDAO = null;
    private FieldSecureDAO secureDAO = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Record.class);
            TableUtils.createTable(connectionSource, FieldNotSecure.class);
            TableUtils.createTable(connectionSource, FieldSecure.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // Rethrown unchecked because onCreate cannot declare SQLException, so whoever is
            // opening the database gets the failure.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag ignores errors, so a table that does not exist yet does not stop the
            // rest; oldVer and newVer only reach the log.
            TableUtils.dropTable(connectionSource, Record.class, true);
            TableUtils.dropTable(connectionSource, FieldNotSecure.class, true);
            TableUtils.dropTable(connectionSource, FieldSecure.class, true);

            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    public RecordDAO getRecordDao() throws SQLException {
        // The first call builds the DAO; later calls return the same object until close() resets
        // the field.
        if (recordDAO == null) {
            recordDAO = new RecordDAO(getConnectionSource(), Record.class);
        }
        return recordDAO;
    }

    public FieldNotSecureDAO getNotSecureDao() throws SQLException {
        if (notSecureDAO == null) {
            notSecureDAO = new FieldNotSecureDAO(getConnectionSource(), FieldNotSecure.class);
        }
        return notSecureDAO;
    }

    public FieldSecureDAO getSecureDao() throws SQLException {
        if (secureDAO == null) {
            secureDAO = new FieldSecureDAO(getConnectionSource(), FieldSecure.class);
        }
        return secureDAO;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cache makes the next getter build a DAO on a fresh connection source
        // instead of reusing one tied to the closed helper.
        recordDAO = null;
        notSecureDAO = null;
        secureDAO = null;
    }
}
