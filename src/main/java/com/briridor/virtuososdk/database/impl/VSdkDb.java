/*
 * Owns the SDK's single SQLite database. init builds one VSdkDb whose DatabaseHelper opens the
 * file through SchemaOpenHelper. That first open runs migrate, which walks the stored schema
 * version one step at a time up to 49: it creates tables, adds columns and moves registry
 * name/value data into settings and backplane rows. Callers reach the shared connection through
 * getHelper(): they take the static dbLock with getReadableDatabase or getWritableDatabase and
 * hand it back with releaseDatabase, while a main-looper timer closes the connection ten minutes
 * after the last access once a close has been requested. DbCrypto keeps a seed and salt as
 * registry rows, and during the upgrade through version 32 it re-encrypts stored fragment files
 * from a SHA-1 expanded key to a PBKDF2 key, checking each rewritten file by decrypting it again.
 * Each execSQL, query, update and insert goes through SQLiteInstrumentation when the database
 * object is a SQLiteDatabase, and through the plain method otherwise.
 */
package com.briridor.virtuososdk.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.Utility;
import com.briridor.virtuososdk.monitor.DirectoryMaintainer;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Singleton class responsible for management of the underlying database. Handles the Database
 * create/upgrade and disposal.
 */
public class VSdkDb
{

    /**
     * The one instance created by init. It is null before init and after release, and getInstance
     * and getHelper then return null.
     */
    private static VSdkDb instance;
    /**
     * Connection shared by every DatabaseHelper. openDatabase fills it and reopens it once it has
     * been closed, so a helper built by a later init finds it closed and opens a new one.
     */
    private static SQLiteDatabase database;
    /**
     * Authority passed to init. It is static so the schema helper can stamp it on file rows in
     * migration step 4 and build the sync broadcast action in onUpgrade.
     */
    private static String clientAuthority;
    /**
     * Returns null until init has run, and again after release.
     */
    static public VSdkDb getInstance()
    {
        return instance;
    }
    
    /**
     * Gives null rather than throwing when init has not run or release has cleared the instance,
     * so callers must check the result before using it.
     */
    static public DatabaseHelper getHelper()
    {
        return VSdkDb.getInstance() != null ? VSdkDb.getInstance().helper : null;
    }
    /**
     * Table names spliced into every statement below, and public so other classes can query the
     * same tables. Changing a value here changes which table the SQL addresses, but it does not
     * rename a table that already exists on a device.
     */
    public static final String PROVIDER_TABLE_NAME = "providers";
    public static final String FILE_TABLE_NAME = "file";
    public static final String REGISTRY_TABLE_NAME = "registry";
    public static final String EVENT_TABLE_NAME = "event";
    public static final String FEED_TABLE_NAME = "feed";
    public static final String FRAGMENT_TABLE_NAME = "fragment";
    public static final String ROOT_MANIFEST_TABLE_NAME = "manifest";
    public static final String SETTINGS_TABLE_NAME = "settings";
    /**
     * The license constant names the asset_keys table. createAssetKeysTable creates it, and
     * indexes are built on its uuid and cache_id columns.
     */
    public static final String LICENSE_TABLE_NAME = "asset_keys" ;
    public static final String BACKPLANE_TABLE_NAME = "backplane" ;
    public static final String DOWNLOAD_END_TABLE_NAME = "downloadEnd" ;
    public static final String DOWNLOAD_REMOVED_TABLE_NAME = "downloadRemoved" ;
    public static final String ASSET_VIEWED_TABLE_NAME = "assetViewed" ;
    /**
     * A lock around the database
     */
    private static Lock dbLock = new ReentrantLock();
    /**
     * Set during an upgrade to request a backplane sync once the upgrade has run.
     */
    static private boolean backplaneSyncOnUpgrade = false;
    /**
     * Created in the constructor. DatabaseHelper opens the database straight away, so any pending
     * migration runs while init still holds the VSdkDb class lock.
     */
    private DatabaseHelper helper = null;
    /**
     * Fetched when the instance is built. The constructor uses it to create the SDK directories
     * before the database is opened.
     */
    DirectoryMaintainer directoryMaintainer = DirectoryMaintainer.getInstance();

    /**
     * Creates the root directory, with the media and KS paths as its dependants, before anything
     * touches the database. The order of the next two lines matters: the static clientAuthority
     * must be stored before the helper is built, because the helper's constructor opens the
     * database, and both migration step 4 and the onUpgrade broadcast read that static.
     */
    private VSdkDb(Context context, String clientAuthority)
    {
        directoryMaintainer.addandCreateDirectoryWithDependants(CommonUtil.Directory.getExpectedROOTPath(context),
                CommonUtil.Directory.getExpectedMediaPath(context), CommonUtil.Directory.getExpectedKSPath(context));
        VSdkDb.clientAuthority = clientAuthority;
        helper = new DatabaseHelper(context);
    }

    /**
     * Creates the instance only on the first call. Later calls keep the existing instance and its
     * authority, even when they pass a different context or authority. Because the method is
     * synchronized, two threads calling it together still build only one instance.
     */
    public static synchronized void init(Context context, String clientAuthority)
    {
        CnCLogger.Log.d("initialising the db.");
        if (instance == null) {
            CnCLogger.Log.d("creating the db instance.");
            instance = new VSdkDb(context, clientAuthority);
        }
    }

    /**
     * Closes the schema helper, which closes the database it has open. The finally block clears
     * the instance even when the close throws. A later init then builds a fresh helper, and that
     * helper reopens the shared connection.
     */
    public static void release()
    {
        CnCLogger.Log.d("releasing the db instance.");
        try {
            instance.helper.openHelper.close();
        } finally {
            instance = null;
        }
    }

    /**
     * Logs the whole file table as tab-separated text, column names first and then one line per
     * row. releaseDatabase is called straight after the query to hand back the lock taken by
     * getReadableDatabase. The cursor is closed in the finally block whether or not the logging
     * completes.
     */
    public void dumpDbToLog()
    {
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db instanceof SQLiteDatabase) {
                c = SQLiteInstrumentation.query((SQLiteDatabase) db, FILE_TABLE_NAME, null, null, null, null, null, null);
            } else {
                c = db.query(FILE_TABLE_NAME, null, null, null, null, null, null);
            }
            helper.releaseDatabase();
            if (c != null) {
                final StringBuilder sb = new StringBuilder();
                final String[] cols = c.getColumnNames();
                for (String col : cols) {
                    sb.append(col).append("\t");
                }
                sb.append("\r\n");
                while (c.moveToNext()) {
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String s = c.getString(i);
                        // Null and empty cells both print as the word null, so the log cannot tell
                        // them apart.
                        if (TextUtils.isEmpty(s)) {
                            s = "null";
                        }
                        sb.append(s).append("\t");
                    }
                    sb.append("\r\n");
                }
                CnCLogger.Log.d(sb.toString());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * SQLiteOpenHelper for the file virtuososdk.db at schema version 49. onCreate and onUpgrade
     * both hand off to migrate, so a fresh install and an upgrade share one code path. Android
     * calls them when a connection is first opened and the version stored in the file differs from
     * 49.
     */
    private static class SchemaOpenHelper extends SQLiteOpenHelper
    {
        /**
         * Kept so onUpgrade has a context for sending the sync broadcast.
         */
        Context context;
        SchemaOpenHelper(Context context)
        {
            // The version 49 here must match the target that onCreate and the case 0 branch of
            // migrate hard-code. Raising it needs a new migrate case for 49 and new targets in
            // both of those places.
            super(context, "virtuososdk.db", new DatabaseCursorFactory(), 49);
            this.context = context;
        }


        /**
         * A new database file has no tables yet, so migrate takes the case 0 branch and builds the
         * full version 49 schema in one step. It then returns after a single recursive call finds
         * both versions equal.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            migrate(db, 0, 49);
        }

        /**
         * The sync broadcast is sent only after the whole migration has finished, because the
         * backplaneSyncOnUpgrade flag is set inside step 33. An upgrade that starts above version
         * 33 does not pass through that step and so does not set the flag.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            
            CnCLogger.Log.d("Upgrading database from version " + oldVersion + " to " + newVersion);
            migrate(db, oldVersion, newVersion);
            if (VSdkDb.backplaneSyncOnUpgrade) {
                // The action name is the client authority plus a fixed suffix. The extra
                // force_backplane_sync is true, and VirtuosoService.ServiceMessageReceiver is
                // passed as the receiver class.
                Bundle b = new Bundle();
                b.putBoolean("force_backplane_sync", true);
                CommonUtil.Broadcasts.sendBroadcastWithContext(clientAuthority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE", b, context, VirtuosoService.ServiceMessageReceiver.class);
            }
        }


        /**
         * Applies the upgrade step for oldVersion, moves oldVersion forward and calls itself until
         * the two versions are equal, then returns the version reached. Example, 30 to 49: case 30
         * falls through 31 and 32 and sets 33. The next call runs 33 and sets 34. Case 34 falls
         * into 35, which sets 36. After that each case advances by one, except that 39 jumps to
         * 42. Version 9999 on either side triggers a reset, and an oldVersion above newVersion
         * throws.
         */
        int migrate(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // 9999 works as a reset marker. Only the file and registry tables are dropped here,
            // because onCreate rebuilds from version 0 and the other tables are dropped and
            // recreated by that branch. The caller gets newVersion back, which is 9999 when that
            // was the target.
            if (newVersion == 9999 || oldVersion == 9999)
            {
                if (db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FILE_TABLE_NAME);
                } else {
                    db.execSQL("DROP TABLE IF EXISTS " + FILE_TABLE_NAME);
                }
                if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + REGISTRY_TABLE_NAME);
                } else {
                    db.execSQL("DROP TABLE IF EXISTS " + REGISTRY_TABLE_NAME);
                }
                // onCreate runs migrate from 0 to 49 on the same database, recreating both dropped
                // tables along with the rest of the schema.
                onCreate(db);
                return newVersion;
            }
            // Moving backwards is refused with a RuntimeException. The exception escapes to
            // whatever opened the database, so that open fails.
            if (oldVersion > newVersion)
            {
                throw new RuntimeException(
                        "Invalid Upgrade - Old version cannot be greater than the new version");
            }
            // The recursion ends here once the steps have brought oldVersion up to newVersion.
            if (oldVersion == newVersion) {
                return oldVersion;
            }

            // each step moves oldVersion forward and the recursion below runs the next one
            switch(oldVersion) {
                // A version with no case leaves oldVersion unchanged before the recursive call
                // below. Every version from 0 up to 48 therefore needs a case that moves it
                // forward.
                default: {
                    break;
                }
                case 0:
                case 1:
                case 2: {
                    // fresh install or very old schema: rebuild every table at the current version
                    if (db instanceof SQLiteDatabase) {
                        // Each table is dropped before it is created, so this branch also rebuilds
                        // a database whose old tables are still present.
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FILE_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + FILE_TABLE_NAME);
                    }
                    createFileTable(db);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + REGISTRY_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + REGISTRY_TABLE_NAME);
                    }
                    createRegistryTable(db);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
                    }
                    createEventTable(db);

                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FEED_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE_NAME);
                    }
                    createFeedTable(db);

                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FRAGMENT_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + FRAGMENT_TABLE_NAME);
                    }
                    createFragmentTable(db);

                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + ROOT_MANIFEST_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + ROOT_MANIFEST_TABLE_NAME);
                    }
                    createManifestTable(db);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + PROVIDER_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + PROVIDER_TABLE_NAME);
                    }
                    // createSettingsTable, createBackplaneTable and createAssetKeysTable drop
                    // their own tables first, so they need no separate drop here. The providers
                    // table dropped just above is not recreated on this path.
                    createSettingsTable(db);
                    createBackplaneTable(db);
                    createAssetKeysTable(db);
                    // Indexes are built only after every table they reference exists, including
                    // asset_keys, which the key index needs.
                    createIndexes(db);
                    // The registry holds only the ids row at this point. loadSalt and loadSeed
                    // therefore find nothing, generate a new salt and seed, and store them for
                    // later fragment encryption. Their return values are not needed here.
                    DbCrypto.loadSalt(db);
                    DbCrypto.loadSeed(db);
                    if (db instanceof SQLiteDatabase) {
                        // The CREATE in createAssetKeysTable has no cache_id column, so the
                        // fresh-install path adds it with the same two statements step 35 uses.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE "+ LICENSE_TABLE_NAME + " ADD cache_id TEXT");
                        SQLiteInstrumentation.execSQL(db, "CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON " + LICENSE_TABLE_NAME + "(cache_id);");
                    } else {
                        db.execSQL("ALTER TABLE "+ LICENSE_TABLE_NAME + " ADD cache_id TEXT");
                        db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON " + LICENSE_TABLE_NAME + "(cache_id);");
                    }
                    // These three CREATE statements already carry today's columns, including the
                    // uuid that step 42 adds for upgrades, so a fresh install needs no further
                    // changes.
                    createDownloadRemovedTable(db);
                    createDownloadEndTable(db);
                    createAssetViewedTable(db);
                    // Jumps straight to 49 so none of the per-version ALTER steps run against
                    // tables that are already at the current shape. The recursive call then
                    // returns 49.
                    oldVersion = 49;
                    break;
                }

                case 3: {
                    if (db instanceof SQLiteDatabase) {
                        // Existing rows get addedToQueue 0 from the DEFAULT. The other three
                        // columns added in this step start as NULL.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD addedToQueue BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD addedToQueue BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD contentType INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD contentType INTEGER");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD parentUuid TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD parentUuid TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD completeTime INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD completeTime INTEGER");
                    }

                    // The update has no where clause, so every file row present at version 3 is
                    // set to contentType 1.
                    ContentValues values = new ContentValues();
                    values.put("contentType", 1);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.update((SQLiteDatabase) db, FILE_TABLE_NAME, values, null, null);
                    } else {
                        db.update(FILE_TABLE_NAME, values, null, null);
                    }
                    // The fragment table is rebuilt empty at its full current shape instead of
                    // being altered, so fragment rows held at version 3 are discarded.
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FRAGMENT_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + FRAGMENT_TABLE_NAME);
                    }
                    createFragmentTable(db);
                    oldVersion = 4;
                    break;
                }

                case 4: {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD clientAuthority TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD clientAuthority TEXT");
                    }
                    ContentValues values = new ContentValues();
                    // Stamps every existing file row with the authority given to init. The
                    // constructor set this static before the helper opened the database.
                    values.put("clientAuthority", clientAuthority);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.update((SQLiteDatabase) db,FILE_TABLE_NAME,values,null,null);
                    } else {
                        db.update(FILE_TABLE_NAME, values, null, null);}
                    oldVersion = 5;
                    break;
                }

                // Version 5 carries no schema change; this case only advances the counter.
                case 5: {
                    oldVersion = 6;
                    break;
                }
                
                // Drops the event table. It is created again only in step 10, so databases between
                // versions 7 and 10 have no event table.
                case 6:  {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
                    }
                    oldVersion = 7;
                    break;
                }

                case 7:  {
                    if (db instanceof SQLiteDatabase) {
                        // Both fragment counters start at 0 on existing file rows.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsFragmentCompletedCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsFragmentCompletedCount INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsFragmentCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsFragmentCount INTEGER DEFAULT 0");
                    }
                    oldVersion = 8;
                    break;
                }

                case 8:  {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD contentState INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD contentState INTEGER DEFAULT 0");
                    }
                    oldVersion = 9;
                    break;
                }
                case 9: {
                    if (db instanceof SQLiteDatabase) {
                        // contentLength gets -1 as its default in both the fragment and file
                        // tables, the same default their CREATE statements use.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD contentLength INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD contentLength INTEGER DEFAULT -1");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD contentLength INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD contentLength INTEGER DEFAULT -1");
                    }                    
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsRetryCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsRetryCount INTEGER DEFAULT 0");
                    }
                    oldVersion = 10;
                    break;
                }
                
                case 10:
                {
                    // bitrate and targetDuration default to 0. The four fragment columns add
                    // duration and the enc_ encryption fields; enc_fragment starts at 0 and the
                    // two text columns start as NULL.
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD bitrate INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD bitrate INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD targetDuration INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD targetDuration INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD duration INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD duration INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_method TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_method TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_fragment BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_fragment BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_data TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD enc_data TEXT");
                    }
                    // Recreates the event table dropped in step 6, using the current column set
                    // from createEventTable.
                    createEventTable(db);
                    oldVersion = 11;    
                    break;
                }
                case 11:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + FILE_TABLE_NAME + " ADD firstPlayTime INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD firstPlayTime INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD startWindow INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD startWindow INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        // Long.MAX_VALUE is concatenated as its decimal digits,
                        // 9223372036854775807, which is the largest value a SQLite INTEGER can
                        // hold.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD endWindow INTEGER DEFAULT " + Long.MAX_VALUE);
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD endWindow INTEGER DEFAULT " + Long.MAX_VALUE);
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + FILE_TABLE_NAME + " ADD eap INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD eap INTEGER DEFAULT -1");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + FILE_TABLE_NAME + " ADD ead INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD ead INTEGER DEFAULT -1");
                    }
                    oldVersion = 12;
                    break;
                }
                case 12:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD httpStatusCode INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD httpStatusCode INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD customHeaders TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD customHeaders TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD httpStatusCode INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD httpStatusCode INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD customHeaders TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD customHeaders TEXT");
                    }
                    oldVersion = 13;
                    break;
                }
                // Versions 13 to 15 carry no schema change and are stepped over one at a time.
                case 13: {
                    // nothing
                    oldVersion = 14;
                    break;
                }
                case 14: {
                    // nothing
                    oldVersion = 15;
                    break;
                }
                case 15: {
                    // nothing
                    oldVersion = 16;
                    break;
                }
                case 16:
                {
                    // These three tables have no constant in this class. They are dropped by their
                    // literal names, and nothing in this code recreates them.
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS catalog");
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS catalog");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS catalogType");
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS catalogType");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS network");
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS network");
                    }
                    oldVersion = 17;
                    break;
                }
                // Versions 17 and 18 only advance the counter.
                case 17:
                {
                    // nothing
                    oldVersion = 18;
                    break;
                }
                case 18:
                {
                    // nothing
                    oldVersion = 19;
                    break;
                }
                case 19:
                {
                    CnCLogger.Log.i("creating feed table on upgrade");
                    // createFeedTable has no IF NOT EXISTS, so this step needs the feed table to
                    // be absent. The new feedUuid column on file rows starts as NULL.
                    createFeedTable(db);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD feedUuid TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD feedUuid TEXT");
                    }
                    oldVersion = 20;
                    break;
                }
                case 20:
                {
                    CnCLogger.Log.i("modifying file table");
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD subscribed INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD subscribed INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD subscription_creation_time INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD subscription_creation_time INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD autoCreated INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD autoCreated INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD isRaw BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD isRaw BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawTag TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawTag TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawData TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawData TEXT");
                    }                    
                    if (db instanceof SQLiteDatabase) {
                        // hlsdownloadEncryptionKeys defaults to 1 on existing rows. It is the only
                        // column in this step whose default is neither 0 nor NULL.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD playlistType TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD playlistType TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVersion TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVersion TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsCodecs TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsCodecs TEXT");
                    }
                    oldVersion = 21;
                    break;
                }
                case 21:
                {
                    // Creates the settings and backplane tables at their full current column set
                    // and fills one row in each from registry values.
                    this.migrateRegistryToSettings(db);
                    oldVersion = 22;
                    break;
                }

                case 22:
                {
                    if (db instanceof SQLiteDatabase) {
                        // The providers table is dropped for good. After the removed column is
                        // added, migrateQueue adds queuePosition and seeds it from the registry's
                        // pending queue, and createIndexes then builds the file, fragment, feed
                        // and key indexes.
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + PROVIDER_TABLE_NAME);
                    } else {
                        db.execSQL("DROP TABLE IF EXISTS " + PROVIDER_TABLE_NAME);
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD removed INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD removed INTEGER DEFAULT 0");
                    }
                    migrateQueue(db);
                    createIndexes(db);
                    oldVersion = 23;
                    break;
                }
                case 23:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD audio_bitrate INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD audio_bitrate INTEGER");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD manifest_string TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD manifest_string TEXT");
                    }
                    oldVersion = 24;
                    break;

                }
                case 24:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD fileType INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD fileType INTEGER");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD fileSubtype TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD fileSubtype TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD mimeType TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD mimeType TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVideoFragmentCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVideoFragmentCount INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVideoFragmentCompletedCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hlsVideoFragmentCompletedCount INTEGER DEFAULT 0");
                    }
                    // The manifest table first appears at this version. Fresh installs get it from
                    // the case 0 branch.
                    createManifestTable(db);
                    oldVersion = 25;
                    break;

                }
                case 25:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD width INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD width INTEGER DEFAULT -1");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD height INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD height INTEGER DEFAULT -1");
                    }
                    // Writes -1 into every existing row explicitly; this is the same value the new
                    // column defaults would give.
                    ContentValues values = new ContentValues();
                    values.put("width", -1);
                    values.put("height", -1);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.update((SQLiteDatabase) db, FILE_TABLE_NAME, values, null, null);
                    } else {
                        db.update(FILE_TABLE_NAME, values, null, null);
                    }
                    oldVersion = 26;
                    break;
                }

                // versions 26 to 32 fall through to the re-encryption step
                case 26:
                // Case 26 has no body and shares this block. Nothing from here down to case 32
                // sets oldVersion or breaks, so entering at any version from 26 to 32 runs every
                // later block in order until case 32 sets 33.
                case 27:
                {
                    try {
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMpd INTEGER DEFAULT 100");
                        } else {
                            db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMpd INTEGER DEFAULT 100");
                        }
                    } catch (SQLiteException ex) {
                        // this can be thrown if the field already exists, as step 21 builds the full backplane table
                        CnCLogger.Log.d("BACKPLANE_MPD upgrade failed. Assume already complete");
                    }
                }
                case 28:
                {
                    // Three raw-tag columns for fragments. rawId and rawParent start at 0 on
                    // existing rows, and rawAttribs starts as NULL.
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawAttribs TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawAttribs TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawId INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawId INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawParent INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD rawParent INTEGER DEFAULT 0");
                    }
                }
                case 29:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD subContentType INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD subContentType INTEGER DEFAULT -1");
                    }
                    // Runs right after the column is added, so existing rows whose contentType is
                    // 4 or 1 get the matching subContentType. All other rows keep -1.
                    updateSubContentTypes(db);
                }
                case 30:
                {
                    if (db instanceof SQLiteDatabase) {
                        // feedType starts as NULL on existing feeds.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FEED_TABLE_NAME + " ADD feedType TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FEED_TABLE_NAME + " ADD feedType TEXT");
                    }
                }
                case 31:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FEED_TABLE_NAME + " ADD deleteItemsAfter INTEGER DEFAULT 1");
                    } else {
                        db.execSQL("ALTER TABLE " + FEED_TABLE_NAME + " ADD deleteItemsAfter INTEGER DEFAULT 1");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FEED_TABLE_NAME + " ADD downloadSequentially INTEGER DEFAULT 1");
                    } else {
                        db.execSQL("ALTER TABLE " + FEED_TABLE_NAME + " ADD downloadSequentially INTEGER DEFAULT 1");
                    }
                    // Sets both new feed columns to 1 on every existing row, repeating the value
                    // their DEFAULT already gives.
                    updateFeedDefaults(db);
                }
                case 32:
                {
                    // Logs every registry row, including the seed and salt entries that
                    // reencryptInsecureKeys reads next.
                    dumpRegistry(db);
                    // reencryptInsecureKeys catches its own failures, so oldVersion moves to 33
                    // whatever happened to the fragment files.
                    reencryptInsecureKeys(db);
                    oldVersion = 33;
                    break;
                }

                case 33:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD licenseKey TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD licenseKey TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD licenseSig TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD licenseSig TEXT");
                    }
                    // Adds a fresh ids row to the registry. The name column is UNIQUE, so when an
                    // ids row already exists the insert returns -1 and only an error is logged.
                    insertIdsRecord(db);
                    // Signs a license with the backplane row's keys. It needs the licenseKey and
                    // licenseSig columns added just above.
                    generateInitialLicense(db);
                    // Read by onUpgrade after migrate returns, which then sends one forced
                    // backplane sync broadcast.
                    VSdkDb.backplaneSyncOnUpgrade = true;
                    oldVersion = 34;
                    break;
                }

                // This case ends without setting oldVersion or breaking, so it falls into case 35,
                // which sets 36 for both versions.
                case 34:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD protected BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD protected BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD unsupportedProtection BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD unsupportedProtection BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD hasAllLicenses BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD hasAllLicenses BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD protectionUuid TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD protectionUuid TEXT");
                    }
                    // createAssetKeysTable drops any existing asset_keys table first, so this step
                    // starts with an empty key table. The case 35 block that runs next adds
                    // cache_id. Dropping a table also drops its indexes, which is why
                    // createKeyIndex follows.
                    createAssetKeysTable(db);
                    createKeyIndex(db);
                }

                case 35:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + LICENSE_TABLE_NAME + " ADD cache_id TEXT");
                        SQLiteInstrumentation.execSQL(db, "CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON " + LICENSE_TABLE_NAME + "(cache_id);");
                    } else {
                        db.execSQL("ALTER TABLE " + LICENSE_TABLE_NAME + " ADD cache_id TEXT");
                        db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON " + LICENSE_TABLE_NAME + "(cache_id);");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD durationSeconds INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD durationSeconds INTEGER DEFAULT -1");
                    }
                    oldVersion = 36;
                    break;
                }

                case 36:
                {
                    if (db instanceof SQLiteDatabase) {
                        // segErrorHttpCode defaults to 200 on the existing settings row.
                        // segsMaxDownloadErrors defaults to 0.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD segsMaxDownloadErrors INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD segsMaxDownloadErrors INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD segErrorHttpCode INTEGER DEFAULT 200");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD segErrorHttpCode INTEGER DEFAULT 200");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMda INTEGER DEFAULT " + Long.MAX_VALUE);
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMda INTEGER DEFAULT " + Long.MAX_VALUE);
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMad INTEGER DEFAULT " + Long.MAX_VALUE);
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMad INTEGER DEFAULT " + Long.MAX_VALUE);
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD segmentErrorCount INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD segmentErrorCount INTEGER DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD downloadPermissionCode INTEGER DEFAULT -1");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD downloadPermissionCode INTEGER DEFAULT -1");
                    }
                    // Both helpers drop before they create, so on this path the download end and
                    // download removed tables start empty.
                    createDownloadRemovedTable(db);
                    createDownloadEndTable(db);
                    oldVersion = 37;
                    break;
                }

                case 37:
                {
                    if (db instanceof SQLiteDatabase) {
                        // user_id starts as NULL. The block below fills it on every existing event
                        // from the backplane user.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + EVENT_TABLE_NAME + " ADD user_id TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + EVENT_TABLE_NAME + " ADD user_id TEXT");
                    }

                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD startup_time INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD startup_time INTEGER DEFAULT 0");
                    }

                    // Only the first backplane row is read. If there is no row, or
                    // last_authentication is not above 0, startup_time keeps its default 0 and
                    // events keep a NULL user_id.
                    Cursor c = null;
                    try {
                        String [] cols = new String [] {
                                "_id",
                                "last_authentication",
                                "backplaneUser"
                        };
                        if (db instanceof SQLiteDatabase) {
                            c = SQLiteInstrumentation.query((SQLiteDatabase)db, BACKPLANE_TABLE_NAME, cols, null, null, null, null, null);
                        } else {
                            c = db.query(BACKPLANE_TABLE_NAME, cols, null, null, null, null, null);
                        }
                        if (c!=null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex("_id"));
                            long lastAuth = c.getLong(c.getColumnIndex("last_authentication"));
                            if (lastAuth>0) {
                                ContentValues cv = new ContentValues();
                                cv.put("startup_time", lastAuth);
                                // The id read from the integer _id column is concatenated straight
                                // into the where clause.
                                String whereClause = "_id=" + id;
                                if (db instanceof SQLiteDatabase) {
                                    SQLiteInstrumentation.update((SQLiteDatabase)db, BACKPLANE_TABLE_NAME, cv, whereClause, null);
                                } else {
                                    db.update(BACKPLANE_TABLE_NAME, cv, whereClause, null);
                                }
                                // this version also sees the user_id being added in the event table, if existing updating all events
                                // with the last user that was logged in
                                if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("backplaneUser")))) {
                                    cv = new ContentValues();
                                    cv.put("user_id", c.getString(c.getColumnIndex("backplaneUser")));
                                    if (db instanceof SQLiteDatabase) {
                                        SQLiteInstrumentation.update((SQLiteDatabase)db, EVENT_TABLE_NAME, cv, null, null);
                                    } else {
                                        db.update(EVENT_TABLE_NAME, cv, null, null);
                                    }
                                }
                            }
                        }
                    }
                    finally {
                        if (c!=null && !c.isClosed()) {
                            c.close();
                        }
                    }
                    oldVersion = 38;
                    break;
                }

                case 38:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD requirePermisionOnQueued BOOLEAN DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD requirePermisionOnQueued BOOLEAN DEFAULT 0");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD downloadPermissionResponse TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD downloadPermissionResponse TEXT");
                    }
                    oldVersion = 39;
                    break;
                }

                // Versions 39 to 41 share one step that sets 42. The two percent columns share a
                // try block, so if the fragment ALTER throws, the file ALTER in that block is
                // skipped. assetDownloadLimit has its own try block and is still attempted.
                case 39:
                case 40:
                case 41:
                {
                    try {
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD lastPercentContribution INTEGER DEFAULT 0");
                        } else {
                            db.execSQL("ALTER TABLE " + FRAGMENT_TABLE_NAME + " ADD lastPercentContribution INTEGER DEFAULT 0");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD activePercentOfDownloads INTEGER DEFAULT 0");
                        } else {
                            db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD activePercentOfDownloads INTEGER DEFAULT 0");
                        }
                    } catch (SQLiteException ex) {
                        // this can be thrown if the field already exists. Trapping and just logging 
                        // to track in case it's a real issue
                        CnCLogger.Log.d("LAST_PERCENT_CONTRIBUTION upgrade failed. Assume already complete");
                    }
                    try {
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD assetDownloadLimit INTEGER DEFAULT -1");
                        } else {
                            db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD assetDownloadLimit INTEGER DEFAULT -1");
                        }
                    } catch (SQLiteException ex) {
                        // this can be thrown if the field already exists. Trapping and just logging
                        // to track in case it's a real issue
                        CnCLogger.Log.d("ASSET_DOWNLOAD_LIMIT upgrade failed. Assume already complete");
                    }
                    oldVersion = 42;
                    break;
                }
                case 42:
                {
                    if (db instanceof SQLiteDatabase) {
                        // uuid starts as NULL on existing download removed and download end rows.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + DOWNLOAD_REMOVED_TABLE_NAME + " ADD uuid TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + DOWNLOAD_REMOVED_TABLE_NAME + " ADD uuid TEXT");
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + DOWNLOAD_END_TABLE_NAME + " ADD uuid TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + DOWNLOAD_END_TABLE_NAME + " ADD uuid TEXT");
                    }

                    // Creates the assetViewed table, dropping any earlier copy first.
                    createAssetViewedTable(db);

                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD alwaysRequestPermission INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD alwaysRequestPermission INTEGER DEFAULT 0");
                    }

                    oldVersion = 43;
                    break;
                }
                case 43:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD maxDownloadConnections INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD maxDownloadConnections INTEGER DEFAULT 0");
                    }
                    oldVersion = 44;
                    break;
                }
                case 44:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMca INTEGER DEFAULT " + Long.MAX_VALUE);
                    } else {
                        db.execSQL("ALTER TABLE " + BACKPLANE_TABLE_NAME + " ADD backplaneMca INTEGER DEFAULT " + Long.MAX_VALUE);
                    }
                    oldVersion = 45;
                    break;
                }
                case 45:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD audioCodecsToDL TEXT");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD audioCodecsToDL TEXT");
                    }

                    oldVersion = 46;
                    break;
                }

                case 46:
                {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD pauseNotifications INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD pauseNotifications INTEGER DEFAULT 0");
                    }

                    oldVersion = 47;
                    break;
                }

                case 47:
                {
                    // Stays true unless the settings query succeeds and lacks audioCodecsToDL. A
                    // failed query therefore leaves the table as it is.
                    boolean migrationExists = true ;
                    // older settings tables may hold desiredVideoFormats in place of audioCodecsToDL; check which column exists
                    Cursor c = null;
                    try {
                        if (db instanceof SQLiteDatabase) {
                            // The query is run only to learn the column names; no row is read.
                            c = SQLiteInstrumentation.query((SQLiteDatabase)db, SETTINGS_TABLE_NAME, null, null, null, null, null, null);
                        } else {
                            c = db.query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
                        }
                        if (c != null) {
                            // getColumnIndex returns -1 for a missing column. That triggers the
                            // copy below, which reads desiredVideoFormats in its place.
                            if (c.getColumnIndex("audioCodecsToDL") < 0) {
                                migrationExists = false;
                            }
                        }
                    }
                    catch (Exception e){
                        CnCLogger.Log.w("Exception in audio codes upgrade test ", e);
                    }
                    finally {
                        if ( c!=null && !c.isClosed()) {
                            c.close();
                        }
                    }

                    if (migrationExists == false) {
                        CnCLogger.Log.d("AUDIO_CODECS column requires renaming");
                        // The rename, create, copy and drop share one transaction, which is marked
                        // successful only after the old table has been dropped.
                        db.beginTransaction();
                        try {
                            if (db instanceof SQLiteDatabase) {
                                // Renaming first frees the settings name, so the DROP IF EXISTS
                                // inside createSettingsTable finds nothing to drop.
                                SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " RENAME TO tmp_" + SETTINGS_TABLE_NAME);
                            } else {
                                db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " RENAME TO tmp_" + SETTINGS_TABLE_NAME);
                            }

                            createSettingsTable(db);

                            // Columns are copied by position: desiredVideoFormats from the old
                            // table lands in audioCodecsToDL. externalLock is absent from both
                            // lists, so copied rows get its default 0.
                            String sql = "INSERT INTO " + SETTINGS_TABLE_NAME + "(" + settingsColumns(false) + ") " +
                                    "SELECT " + settingsColumns(true) + " FROM tmp_" + SETTINGS_TABLE_NAME ;

                            if (db instanceof SQLiteDatabase) {
                                SQLiteInstrumentation.execSQL(db,sql);

                            } else {

                                db.execSQL(sql);
                            }

                            sql = "DROP TABLE tmp_" + SETTINGS_TABLE_NAME;
                            if (db instanceof SQLiteDatabase) {
                                SQLiteInstrumentation.execSQL(db,sql);
                            } else {
                                db.execSQL(sql);
                            }
                            db.setTransactionSuccessful();

                            CnCLogger.Log.d("AUDIO_CODECS column rename completed");

                        }
                        catch (SQLiteException ex) {
                            // thrown when the rename was already done by an earlier attempt; log it and leave the column alone
                            CnCLogger.Log.d("AUDIO_CODECS column rename upgrade failed. Assume already complete", ex);
                        } finally {
                            db.endTransaction();
                        }

                    } else {
                        CnCLogger.Log.d("Audio codecs does not need rename");
                    }

                    // The version advances even when the rename failed and was only logged.
                    oldVersion = 48;
                    break;
                }

                case 48:
                {
                    if (db instanceof SQLiteDatabase) {
                        // externalLock defaults to 0 here. createSettingsTable includes the column
                        // for fresh installs.
                        SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD externalLock INTEGER DEFAULT 0");
                    } else {
                        db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD externalLock INTEGER DEFAULT 0");
                    }

                    oldVersion = 49;
                    break;
                }
            }
            // Each call handles one step. An upgrade from version 3 makes 37 step calls, and a
            // 38th call finds the versions equal and returns.
            return migrate(db, oldVersion, newVersion);
        }

        
        /**
         * Builds the fragment table at its full current column set without IF NOT EXISTS, so
         * callers drop it first when it may already exist, as case 0 and step 3 do. createIndexes
         * indexes its parentUuid column.
         */
        private void createFragmentTable(SQLiteDatabase db)
        {
            CnCLogger.Log.d("Creating fragment table");
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE "
                        + FRAGMENT_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentUuid TEXT, assetUrl TEXT, expectedSize INTEGER, "
                        + "currentSize INTEGER, filePath TEXT, errorType INTEGER, creationTime INTEGER, "
                        + "modifyTime INTEGER, completeTime INTEGER, duration INTEGER DEFAULT 0, enc_fragment BOOLEAN DEFAULT 0, enc_method TEXT, enc_data TEXT, "
                        + "httpStatusCode INTEGER DEFAULT 0, customHeaders TEXT, pending BOOLEAN DEFAULT 1, contentLength INTEGER DEFAULT -1, "
                        + "isRaw BOOLEAN DEFAULT 0, rawTag TEXT, rawData TEXT, fileType INTEGER DEFAULT 0,"
                        + "mimeType TEXT, fileSubtype TEXT, rawAttribs TEXT, rawId INTEGER DEFAULT 0, rawParent INTEGER DEFAULT 0, lastPercentContribution INTEGER Default 0);");
            } else {
                db.execSQL("CREATE TABLE "
                        + FRAGMENT_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentUuid TEXT, assetUrl TEXT, expectedSize INTEGER, "
                        + "currentSize INTEGER, filePath TEXT, errorType INTEGER, creationTime INTEGER, "
                        + "modifyTime INTEGER, completeTime INTEGER, duration INTEGER DEFAULT 0, enc_fragment BOOLEAN DEFAULT 0, enc_method TEXT, enc_data TEXT, "
                        + "httpStatusCode INTEGER DEFAULT 0, customHeaders TEXT, pending BOOLEAN DEFAULT 1, contentLength INTEGER DEFAULT -1, "
                        + "isRaw BOOLEAN DEFAULT 0, rawTag TEXT, rawData TEXT, fileType INTEGER DEFAULT 0,"
                        + "mimeType TEXT, fileSubtype TEXT, rawAttribs TEXT, rawId INTEGER DEFAULT 0, rawParent INTEGER DEFAULT 0, lastPercentContribution INTEGER Default 0);");
            }
        }
        
        /**
         * Creates the manifest table, with one row per uuid, line, lang, type and sub_folder. The
         * CREATE has no IF NOT EXISTS, so calling this when the table already exists fails.
         */
        private void createManifestTable(SQLiteDatabase db)
        {
            CnCLogger.Log.d("Creating root Manifest table");
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE "
                        + ROOT_MANIFEST_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, line TEXT, "
                        + "lang TEXT, type INTEGER, sub_folder TEXT);");
            } else {
                db.execSQL("CREATE TABLE "
                        + ROOT_MANIFEST_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, line TEXT, "
                        + "lang TEXT, type INTEGER, sub_folder TEXT);");
            }
        }
        
        /**
         * Creates the file table with every column in one statement. uuid is UNIQUE, queuePosition
         * defaults to Integer.MAX_VALUE and endWindow to Long.MAX_VALUE. Fresh installs get this
         * shape at once, while older installs reach it through the ALTER steps in migrate, so a
         * new column has to be added both here and in a new migrate step.
         */
        void createFileTable(SQLiteDatabase db)
        {
            CnCLogger.Log.d("Creating file table");
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE "
                        + FILE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, parentUuid TEXT, feedUuid TEXT, "
                        + "assetUrl TEXT, description TEXT, expectedSize INTEGER DEFAULT -1, contentLength INTEGER DEFAULT -1, "
                        + "currentSize INTEGER, filePath TEXT, errorType INTEGER, assetId TEXT, "
                        + "mimeType TEXT, errorCount INTEGER, creationTime INTEGER, "
                        + "modifyTime INTEGER, completeTime INTEGER, pending BOOLEAN DEFAULT 1,"
                        + " addedToQueue BOOLEAN DEFAULT 0, clientAuthority TEXT, "
                        + "hlsFragmentCompletedCount INTEGER DEFAULT 0, hlsVideoFragmentCompletedCount INTEGER DEFAULT 0, hlsFragmentCount INTEGER DEFAULT 0, "
                        + "hlsVideoFragmentCount INTEGER DEFAULT 0, bitrate INTEGER DEFAULT 0, "
                        + "audio_bitrate INTEGER DEFAULT 0,"
                        + "targetDuration INTEGER DEFAULT 0, "
                        + "manifest_string TEXT, hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1, "
                        + "hlsVersion TEXT, playlistType TEXT, hlsCodecs TEXT, contentType INTEGER, subContentType INTEGER DEFAULT -1, width INTEGER DEFAULT -1, height INTEGER DEFAULT -1, contentState INTEGER DEFAULT 0, firstPlayTime INTEGER DEFAULT 0, "
                        + "startWindow INTEGER DEFAULT 0, endWindow INTEGER DEFAULT " + Long.MAX_VALUE + ", eap INTEGER DEFAULT -1, ead INTEGER DEFAULT -1, "
                        + "httpStatusCode INTEGER DEFAULT 0, customHeaders TEXT, hlsRetryCount INTEGER DEFAULT 0, "
                        + "subscribed BOOLEAN DEFAULT 0, subscription_creation_time INTEGER DEFAULT 0, removed INTEGER DEFAULT 0, queuePosition INTEGER DEFAULT " + Integer.MAX_VALUE + ", "
                        + "protected BOOLEAN DEFAULT 0, unsupportedProtection BOOLEAN DEFAULT 0, hasAllLicenses BOOLEAN DEFAULT 0, protectionUuid TEXT, durationSeconds INTEGER DEFAULT -1, segmentErrorCount INTEGER DEFAULT 0, downloadPermissionCode INTEGER DEFAULT -1, downloadPermissionResponse TEXT, "
                        + "autoCreated BOOLEAN DEFAULT 0, activePercentOfDownloads INTEGER DEFAULT 0, assetDownloadLimit INTEGER DEFAULT -1 );");
            } else {
                db.execSQL("CREATE TABLE "
                        + FILE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, parentUuid TEXT, feedUuid TEXT, "
                        + "assetUrl TEXT, description TEXT, expectedSize INTEGER DEFAULT -1, contentLength INTEGER DEFAULT -1, "
                        + "currentSize INTEGER, filePath TEXT, errorType INTEGER, assetId TEXT, "
                        + "mimeType TEXT, errorCount INTEGER, creationTime INTEGER, "
                        + "modifyTime INTEGER, completeTime INTEGER, pending BOOLEAN DEFAULT 1,"
                        + " addedToQueue BOOLEAN DEFAULT 0, clientAuthority TEXT, "
                        + "hlsFragmentCompletedCount INTEGER DEFAULT 0, hlsVideoFragmentCompletedCount INTEGER DEFAULT 0, hlsFragmentCount INTEGER DEFAULT 0, "
                        + "hlsVideoFragmentCount INTEGER DEFAULT 0, bitrate INTEGER DEFAULT 0, "
                        + "audio_bitrate INTEGER DEFAULT 0,"
                        + "targetDuration INTEGER DEFAULT 0, "
                        + "manifest_string TEXT, hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1, "
                        + "hlsVersion TEXT, playlistType TEXT, hlsCodecs TEXT, contentType INTEGER, subContentType INTEGER DEFAULT -1, width INTEGER DEFAULT -1, height INTEGER DEFAULT -1, contentState INTEGER DEFAULT 0, firstPlayTime INTEGER DEFAULT 0, "
                        + "startWindow INTEGER DEFAULT 0, endWindow INTEGER DEFAULT " + Long.MAX_VALUE + ", eap INTEGER DEFAULT -1, ead INTEGER DEFAULT -1, "
                        + "httpStatusCode INTEGER DEFAULT 0, customHeaders TEXT, hlsRetryCount INTEGER DEFAULT 0, "
                        + "subscribed BOOLEAN DEFAULT 0, subscription_creation_time INTEGER DEFAULT 0, removed INTEGER DEFAULT 0, queuePosition INTEGER DEFAULT " + Integer.MAX_VALUE + ", "
                        + "protected BOOLEAN DEFAULT 0, unsupportedProtection BOOLEAN DEFAULT 0, hasAllLicenses BOOLEAN DEFAULT 0, protectionUuid TEXT, durationSeconds INTEGER DEFAULT -1, segmentErrorCount INTEGER DEFAULT 0, downloadPermissionCode INTEGER DEFAULT -1, downloadPermissionResponse TEXT, "
                        + "autoCreated BOOLEAN DEFAULT 0, activePercentOfDownloads INTEGER DEFAULT 0, assetDownloadLimit INTEGER DEFAULT -1 );");
            }

        }
        
        /**
         * Creates the registry of name/value pairs, with name UNIQUE, and inserts the ids record
         * into it straight away.
         */
        void createRegistryTable(SQLiteDatabase db)
        {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + REGISTRY_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT );");
            } else {
                db.execSQL("CREATE TABLE " + REGISTRY_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT );");
            }
            insertIdsRecord(db);
        }

        /**
         * Generates an initial license without constraints, signed with the stored backplane keys.
         * @param db the database
         */
        void generateInitialLicense(SQLiteDatabase db) {
            String publicKey = null ;
            String privateKey = null ;
            // Stays -1 when the backplane table has no row. The keys then stay null, and the check
            // below skips the update.
            int id = -1 ;
            Cursor c = null ;
            try {
                String[] cols = new String[]{
                        "_id",
                        "publicKey",
                        "privateKey"

                };
                if (db instanceof SQLiteDatabase) {
                    c = SQLiteInstrumentation.query((SQLiteDatabase) db, BACKPLANE_TABLE_NAME, cols, null, null, null, null, null);
                } else {
                    c = db.query(BACKPLANE_TABLE_NAME, cols, null, null, null, null, null);
                }

                if (c != null && c.moveToFirst()) {
                    id = c.getInt(c.getColumnIndex("_id"));
                    publicKey = c.getString(c.getColumnIndex("publicKey"));
                    privateKey = c.getString(c.getColumnIndex("privateKey"));
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            // Both keys must be present and non-empty. Otherwise only a warning is logged and the
            // license columns stay NULL.
            if (!TextUtils.isEmpty(privateKey) && !TextUtils.isEmpty(publicKey)) {

                // The license body is a fixed JSON document with zero limits, Base64 encoded
                // without line wraps. It is stored as licenseKey.
                String key = Base64.encodeToString("{\"max_sdk\":\"0.0\",\"expire_date\":0,\"expire_days\":0}".getBytes(), Base64.NO_WRAP);
                String signedData = key + publicKey;
                try {
                    // The signature is CommonUtil.encodeHmacSHA256 keyed with the private key,
                    // over the Base64 of licenseKey followed by the public key. Any exception is
                    // caught and logged, and nothing is written.
                    String license = CommonUtil.encodeHmacSHA256(privateKey, Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP));
                    ContentValues values = new ContentValues();
                    values.put("licenseKey", key);
                    values.put("licenseSig", license);
                    int c1 = 0;
                    String whereClause = "_id=" + id;
                    if (db instanceof SQLiteDatabase) {
                        c1 = SQLiteInstrumentation.update((SQLiteDatabase) db, BACKPLANE_TABLE_NAME, values, whereClause, null);
                    } else {
                        c1 = db.update(BACKPLANE_TABLE_NAME, values, whereClause, null);
                    }
                    // Any updated-row count other than one is logged as a warning, including 0
                    // when no row has that _id.
                    if (c1 != 1) {
                        CnCLogger.Log.w("Problem updating license - not generated");
                    }
                } catch (Exception e) {
                    CnCLogger.Log.w("Caught " + e.getClass().getSimpleName() + " cannot generate intial license");
                }
            } else {
                CnCLogger.Log.w("Cannot generate intial license");
            }
        }

        void insertIdsRecord(SQLiteDatabase db)
        {
            // Seconds since the epoch as decimal text. The hash input is that number, the literal
            // acme, then the number again; for a time of 1000 it is 1000acme1000.
            String unixTime = ""
                    + ((new Date()).getTime() / 1000);
            String idsString = unixTime + "acme" + unixTime;
            String encryptedString = "0";
            try
            {
                MessageDigest messageDigest = MessageDigest
                        .getInstance("SHA-256");
                messageDigest.reset();
                messageDigest.update(idsString.getBytes());
                // BigInteger.toString(16) gives lowercase hex and drops leading zero digits, so
                // the hex part can be shorter than 64 characters. It stays 0 when SHA-256 is
                // unavailable.
                encryptedString = (new BigInteger(1, messageDigest
                        .digest())).toString(16);
            }
            catch (NoSuchAlgorithmException ex)
            {
                CnCLogger.Log.e(
                        "Caught NoSuchAlgorithmException during ids creation");
            }
            ContentValues idsContentValues = new ContentValues();
            idsContentValues.put("name", "ids");
            // The stored value is the seconds, a colon, and the hex digest.
            idsContentValues.put("value", (unixTime + ":" + encryptedString));
            long m = 0;
            if (db instanceof SQLiteDatabase) {
                m = SQLiteInstrumentation.insert((SQLiteDatabase) db,REGISTRY_TABLE_NAME, "value", idsContentValues);
            } else {
                m = db.insert(REGISTRY_TABLE_NAME, "value",
                        idsContentValues);
            }
            // insert returns -1 on failure, for example when a row named ids already exists under
            // the UNIQUE constraint.
            if (m == -1)
            {
                CnCLogger.Log.e("Problem inserting ids in registry");
            }
        }

        /** Returns the settings column list used when copying the settings table.
         * @param includeVideoFormats true to name the legacy desiredVideoFormats column in place of audioCodecsToDL
         * @return comma separated column names
         */
        String settingsColumns(boolean includeVideoFormats) {
            // With true the list ends desiredVideoFormats, pauseNotifications; with false it ends
            // audioCodecsToDL, pauseNotifications. Both lists have the same length and order,
            // which the INSERT ... SELECT in step 47 relies on to copy by position. externalLock
            // is in neither list.
            return "_id, batteryThreshold, cellQuota, cellQuotaStart, destinationPath, httpHeaders, headroom, httpConnTimeout, httpSocketTimeout, maxStorage, progressUpdatePercent, progressUpdateSegment, progressUpdateTime, subsCanDelete, subsMaxBitrate, subsMaxEpisodes, segsMaxDownloadErrors, segErrorHttpCode, throttleDownload, alwaysRequestPermission, maxDownloadConnections, "
                    + ((includeVideoFormats) ? "desiredVideoFormats" : "audioCodecsToDL") +
                    ", " + "pauseNotifications";
        }
        /**
         * Drops and recreates the settings table, so any rows in it are lost; step 47 renames the
         * old table first to keep them. No row is inserted here. New rows get pauseNotifications 1
         * and externalLock 0 by default.
         */
        void createSettingsTable(SQLiteDatabase db)
        {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + SETTINGS_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, batteryThreshold INTEGER, cellQuota INTEGER, "
                        + "cellQuotaStart INTEGER, destinationPath TEXT, httpHeaders TEXT, headroom INTEGER, httpConnTimeout INTEGER, httpSocketTimeout INTEGER, "
                        + "maxStorage INTEGER, progressUpdatePercent INTEGER, progressUpdateSegment INTEGER, "
                        + "progressUpdateTime INTEGER, subsCanDelete BOOLEAN DEFAULT 0, subsMaxBitrate INTEGER, "
                        + "subsMaxEpisodes INTEGER, segsMaxDownloadErrors INTEGER DEFAULT 0, segErrorHttpCode INTEGER DEFAULT 200, throttleDownload INTEGER DEFAULT 1, "
                        + "alwaysRequestPermission INTEGER DEFAULT 0, maxDownloadConnections INTEGER DEFAULT 0, audioCodecsToDL TEXT, pauseNotifications INTEGER DEFAULT 1, " +
                        "externalLock INTEGER DEFAULT 0 );");
            } else {
                db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, batteryThreshold INTEGER, cellQuota INTEGER, "
                        + "cellQuotaStart INTEGER, destinationPath TEXT, httpHeaders TEXT, headroom INTEGER, httpConnTimeout INTEGER, httpSocketTimeout INTEGER, "
                        + "maxStorage INTEGER, progressUpdatePercent INTEGER, progressUpdateSegment INTEGER, "
                        + "progressUpdateTime INTEGER, subsCanDelete BOOLEAN DEFAULT 0, subsMaxBitrate INTEGER, "
                        + "subsMaxEpisodes INTEGER, segsMaxDownloadErrors INTEGER DEFAULT 0, segErrorHttpCode INTEGER DEFAULT 200, throttleDownload INTEGER DEFAULT 1, "
                        + "alwaysRequestPermission INTEGER DEFAULT 0, maxDownloadConnections INTEGER DEFAULT 0, audioCodecsToDL TEXT, pauseNotifications INTEGER DEFAULT 1, " +
                        "externalLock INTEGER DEFAULT 0 );");
            }
        }

        /**
         * Drops and recreates asset_keys with only uuid and key columns. Existing keys are lost,
         * and cache_id is added afterwards by ALTER on both the fresh-install path and step 35.
         */
        void createAssetKeysTable(SQLiteDatabase db) {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + LICENSE_TABLE_NAME);
            } else { db.execSQL("DROP TABLE IF EXISTS " + LICENSE_TABLE_NAME); }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + LICENSE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, key TEXT);");
            } else {
                db.execSQL("CREATE TABLE " + LICENSE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, key TEXT);");
            }
        }

        /**
         * Drops and recreates the table, each row pairing an assetId with a uuid; any earlier rows
         * are discarded.
         */
        void createDownloadRemovedTable(SQLiteDatabase db) {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + DOWNLOAD_REMOVED_TABLE_NAME);
            } else { db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_REMOVED_TABLE_NAME); }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + DOWNLOAD_REMOVED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT);");
            } else {
                db.execSQL("CREATE TABLE " + DOWNLOAD_REMOVED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT);");
            }
        }

        /**
         * Same drop-and-create pattern as the removed table, with an extra reason column per row.
         */
        void createDownloadEndTable(SQLiteDatabase db) {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + DOWNLOAD_END_TABLE_NAME);
            } else { db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_END_TABLE_NAME); }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + DOWNLOAD_END_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT, reason TEXT);");
            } else {
                db.execSQL("CREATE TABLE " + DOWNLOAD_END_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT, reason TEXT);");
            }
        }

        /**
         * Drops and recreates the assetViewed table, which has the same assetId and uuid shape as
         * the download removed table.
         */
        void createAssetViewedTable(SQLiteDatabase db) {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + ASSET_VIEWED_TABLE_NAME);
            } else { db.execSQL("DROP TABLE IF EXISTS " + ASSET_VIEWED_TABLE_NAME); }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + ASSET_VIEWED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT);");
            } else {
                db.execSQL("CREATE TABLE " + ASSET_VIEWED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, uuid TEXT);");
            }
        }

        /**
         * Drops and recreates the backplane table with every column that later steps add to it.
         * The Long.MAX_VALUE defaults for backplaneMda, backplaneMad and backplaneMca are spliced
         * in as digits, and backplaneMpd defaults to 100.
         */
        void createBackplaneTable(SQLiteDatabase db) {
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + BACKPLANE_TABLE_NAME);
            } else { db.execSQL("DROP TABLE IF EXISTS " + BACKPLANE_TABLE_NAME); }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE " + BACKPLANE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, backplaneMdd INTEGER, backplaneMoff INTEGER, backplaneEap INTEGER, "
                        + "backplaneEad INTEGER, backplaneUsedMdd INTEGER, download_enabled BOOLEAN DEFAULT 0, backplaneDevice TEXT, backplaneExternalDevice TEXT, "
                        + "backplaneUser TEXT, backplaneNickname TEXT, propertyRegId TEXT, registration_status INTEGER, last_authentication INTEGER, "
                        + "publicKey TEXT, privateKey TEXT, backplaneUrl TEXT, propertySenderId TEXT, disabled BOOLEAN DEFAULT 0, propertyAppVersion INTEGER DEFAULT -1, "
                        + "backplaneMpd INTEGER DEFAULT 100, backplaneMda INTEGER DEFAULT " + Long.MAX_VALUE + ", backplaneMad INTEGER DEFAULT " + Long.MAX_VALUE + ", startup_time INTEGER DEFAULT 0, "
                        + "requirePermisionOnQueued BOOLEAN DEFAULT 0, licenseKey TEXT, licenseSig TEXT, backplaneMca INTEGER DEFAULT " + Long.MAX_VALUE + " );");
            } else {
                db.execSQL("CREATE TABLE " + BACKPLANE_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, backplaneMdd INTEGER, backplaneMoff INTEGER, backplaneEap INTEGER, "
                        + "backplaneEad INTEGER, backplaneUsedMdd INTEGER, download_enabled BOOLEAN DEFAULT 0, backplaneDevice TEXT, backplaneExternalDevice TEXT, "
                        + "backplaneUser TEXT, backplaneNickname TEXT, propertyRegId TEXT, registration_status INTEGER, last_authentication INTEGER, "
                        + "publicKey TEXT, privateKey TEXT, backplaneUrl TEXT, propertySenderId TEXT, disabled BOOLEAN DEFAULT 0, propertyAppVersion INTEGER DEFAULT -1, "
                        + "backplaneMpd INTEGER DEFAULT 100, backplaneMda INTEGER DEFAULT " + Long.MAX_VALUE + ", backplaneMad INTEGER DEFAULT " + Long.MAX_VALUE + ", startup_time INTEGER DEFAULT 0, "
                        + "requirePermisionOnQueued BOOLEAN DEFAULT 0, licenseKey TEXT, licenseSig TEXT, backplaneMca INTEGER DEFAULT " + Long.MAX_VALUE + " );");
            }
        }

        /**
         * Sets deleteItemsAfter and downloadSequentially to 1 on every feed row; a null where
         * clause matches all rows, and the empty argument array carries no bindings.
         */
        void updateFeedDefaults(SQLiteDatabase db) {
            ContentValues update = new ContentValues();
            update.put("deleteItemsAfter", 1);
            update.put("downloadSequentially", 1);
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update((SQLiteDatabase) db,FEED_TABLE_NAME, update, null, new String [0]);
            } else {
                db.update(FEED_TABLE_NAME, update, null, new String [0]);
            }
        }


        /**
         * Copies contentType into subContentType for the two values it handles, 4 and 1, each with
         * its own update. Rows with any other contentType keep the -1 default.
         */
        void updateSubContentTypes(SQLiteDatabase db) {
            ContentValues update = new ContentValues();
            int subContentType = 4;
            String where = "contentType=?";
            String [] args = new String[] {"4"};
            update.put("subContentType",subContentType);
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update((SQLiteDatabase) db,FILE_TABLE_NAME, update, where, args);
            } else {
                db.update(FILE_TABLE_NAME, update, where, args);
            }

            subContentType = 1;
            where = "contentType=?";
            args = new String[] {"1"};
            // A new ContentValues is built for the second update even though it holds the same
            // single key.
            update = new ContentValues();
            update.put("subContentType",subContentType);
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update((SQLiteDatabase) db,FILE_TABLE_NAME, update, where, args);
            } else {
                db.update(FILE_TABLE_NAME, update, where, args);
            }

        }
        
        /**
         * Logs the registry's column names, then one line per row with tab-separated values, where
         * empty or null cells print as null. An exception is caught and logged, so a failed dump
         * does not stop the migration step that calls it.
         */
        void dumpRegistry(SQLiteDatabase db)
        {
            Cursor c = null;
            try
            {
                CnCLogger.Log.d("REGISTRY dump");
                if (db instanceof SQLiteDatabase) {
                    c = SQLiteInstrumentation.query((SQLiteDatabase) db,REGISTRY_TABLE_NAME, null, null, null, null, null, null);
                } else { c = db.query(REGISTRY_TABLE_NAME, null, null, null, null, null, null); }
                if (c != null)
                {
                    final StringBuilder sb = new StringBuilder();
                    final String[] cols = c.getColumnNames();
                    for (String col : cols)
                    {
                        sb.append(col).append("\t");
                    }

                    CnCLogger.Log.d(sb.toString());


                    while (c.moveToNext()) {
                        // The builder is cleared for each row so every log line holds exactly one
                        // row.
                        sb.setLength(0);
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            String s = c.getString(i);
                            if (TextUtils.isEmpty(s))
                            {
                                s = "null";
                            }
                            sb.append(s).append("\t");
                        }

                        CnCLogger.Log.d(sb.toString());
                    }
                }

            }
            catch (Exception ex)
            {
                CnCLogger.Log.e("problem dumping registry.");
            }
            finally
            {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        
        /**
         * Adds queuePosition to the file table and rebuilds the download order from the registry.
         * It logs the registry, sets every file to Integer.MAX_VALUE, gives each uuid in the
         * stored pendingQueue list its list index, and finally logs the whole file table.
         */
        void migrateQueue(SQLiteDatabase db) {
            CnCLogger.Log.i("queue migration");
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + FILE_TABLE_NAME + " ADD queuePosition INTEGER DEFAULT " + Integer.MAX_VALUE);
            } else {
                db.execSQL("ALTER TABLE " + FILE_TABLE_NAME + " ADD queuePosition INTEGER DEFAULT " + Integer.MAX_VALUE);
            }
            Cursor c = null;
            try
            {
                // Logs the registry before the queue is rebuilt from it. Unlike dumpRegistry there
                // is no catch here, so a failure in this dump propagates out of the method.
                CnCLogger.Log.d("REGISTRY dump");
                if (db instanceof SQLiteDatabase) {
                    c = SQLiteInstrumentation.query((SQLiteDatabase) db,REGISTRY_TABLE_NAME, null, null, null, null, null, null);
                } else { c = db.query(REGISTRY_TABLE_NAME, null, null, null, null, null, null); }
                if (c != null)
                {
                    final StringBuilder sb = new StringBuilder();
                    final String[] cols = c.getColumnNames();
                    for (String col : cols)
                    {
                        sb.append(col).append("\t");
                    }

                    CnCLogger.Log.d(sb.toString());


                    while (c.moveToNext()) {
                        sb.setLength(0);
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            String s = c.getString(i);
                            if (TextUtils.isEmpty(s))
                            {
                                s = "null";
                            }
                            sb.append(s).append("\t");
                        }

                        CnCLogger.Log.d(sb.toString());
                    }
                }

            }
            finally
            {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            // reset every file to the default position before applying the stored queue order
            ContentValues values = new ContentValues();
            values.put("queuePosition", Integer.MAX_VALUE);
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update((SQLiteDatabase) db, FILE_TABLE_NAME, values, null, null);
            } else {
                db.update(FILE_TABLE_NAME, values, null, null);
            }

            String [] cols = {"name", "value"};
            String sel = "name=? OR name=? ";
            // Only the pendingQueue and pendingQueueActive registry rows are read. pendingQueue is
            // turned into a list by Utility.csvToList.
            String[] args = {"pendingQueue", "pendingQueueActive"};
            if (db instanceof SQLiteDatabase) {
                c = SQLiteInstrumentation.query((SQLiteDatabase) db,REGISTRY_TABLE_NAME, cols, sel, args, null, null, null);
            } else {
                c = db.query(REGISTRY_TABLE_NAME, cols, sel, args, null, null, null);
            }
            List<String> queue = null ;
            boolean active = false ;

            if (c != null && c.getCount()>0) {
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    String name = c.getString(0);
                    String value = c.getString(1);
                    CnCLogger.Log.i(name + " " + value);
                    if ("pendingQueue".equals(name))
                    {
                        queue = Utility.csvToList(value);
                    }
                    if ("pendingQueueActive".equals(name))
                    {
                        active = !TextUtils.isEmpty(value);
                    }
                    c.moveToNext();
                }
                c.close();
            }
            // only translate when a pending queue was stored
            if (queue != null) {
                try
                {
                    // All position updates share one transaction, committed only if the whole loop
                    // finishes.
                    db.beginTransaction();
                    for (int i = 0; i < queue.size(); i++)
                    {
                        String uuid = queue.get(i);
                        // A blank entry is skipped but still uses up its index, so the list a, "",
                        // b gives a position 0 and b position 2.
                        if (TextUtils.isEmpty(uuid)) {
                            continue;
                        }
                        values = new ContentValues();
                        // The list index becomes the position, so the first uuid gets 0. A uuid
                        // with no matching file row updates nothing, and files not in the list
                        // keep Integer.MAX_VALUE, which is larger than any index.
                        values.put("queuePosition", i);
                        String where =  "uuid=?";
                        String [] whereargs = {uuid};
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.update((SQLiteDatabase) db, FILE_TABLE_NAME, values, where, whereargs);
                        } else {
                            db.update(FILE_TABLE_NAME, values, where, whereargs);
                        }
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }

            // Logs the whole file table after the update so the new positions appear in the log.
            Cursor c1 = null ;
            try
            {
                if (db instanceof SQLiteDatabase) {
                    c1 = SQLiteInstrumentation.query((SQLiteDatabase) db,FILE_TABLE_NAME, null, null, null, null, null, null);
                } else { c1 = db.query(FILE_TABLE_NAME, null, null, null, null, null, null); }

                if (c1 != null)
                {
                    final StringBuilder sb = new StringBuilder();
                    final String[] fileCols = c1.getColumnNames();
                    for (String col : fileCols)
                    {
                        sb.append(col).append("\t");
                    }

                    CnCLogger.Log.d(sb.toString());


                    while (c1.moveToNext()) {
                        sb.setLength(0);
                        for (int i = 0; i < c1.getColumnCount(); i++) {
                            String s = c1.getString(i);
                            if (TextUtils.isEmpty(s))
                            {
                                s = "null";
                            }
                            sb.append(s).append("\t");
                        }

                        CnCLogger.Log.d(sb.toString());
                    }
                }

            }
            finally
            {
                if (c1 != null && !c1.isClosed()) {
                    c1.close();
                }
            }
        }


        // eliminate any fragments pending encryption and re-encrypt all others keeping current state.
        void reencryptInsecureKeys(SQLiteDatabase db)
        {
            CnCLogger.Log.d("reencryptInsecureKeys");
            // loadSeed and loadSalt generate and store a value when the registry has none. The
            // seed is therefore empty only when its stored value is empty or the lookup threw.
            String seed = DbCrypto.loadSeed(db);
            byte[] salt = DbCrypto.loadSalt(db);
            CnCLogger.Log.d("reencryptInsecureKeys salt length is: " + salt.length);
            // Without a seed no key can be derived, so no file is touched and only an error is
            // logged.
            if (TextUtils.isEmpty(seed) == false) {

                Cursor c = null;
                try {
                    String[] cols = new String[] {"_id", "filePath", "pending"};
                    if (db instanceof SQLiteDatabase) {
                        // Only fragments flagged enc_fragment=1 are visited. _id is fetched so the
                        // size update can target the row.
                        c = SQLiteInstrumentation.query((SQLiteDatabase) db,FRAGMENT_TABLE_NAME, cols, "enc_fragment=1", null, null,null,null);
                    } else {
                        c = db.query(FRAGMENT_TABLE_NAME, cols, "enc_fragment=1", null, null,null,null);
                    }
                    int presetsI = 0;
                    int presetsF = 0;
                    if ( (c != null) && c.moveToFirst())
                    {
                        int filePathRef = c.getColumnIndex("filePath");
                        int pendingRef = c.getColumnIndex("pending");
                        int primaryRef = c.getColumnIndex("_id");
                        do {
                            final String filePath = c.getString(filePathRef);
                            boolean presetEnc = false;
                            final boolean pending = c.getInt(pendingRef) == 1;
                            // A fragment still pending is not converted: its file is deleted
                            // instead, and the reset after the loop zeroes its currentSize.
                            // presetsI counts these rows and presetsF counts the files actually
                            // deleted.
                            if (pending) {
                                presetEnc = true;
                                presetsI++;
                            }
                            if (TextUtils.isEmpty(filePath) == false) {
                                File f = new File(filePath);
                                if (f.exists()) {
                                    if (presetEnc) {
                                        f.delete();
                                        presetsF++;
                                    } else {
                                        long presize = f.length();

                                        // reencryptFile returns 0 on failure, and the row is then
                                        // left untouched. On success the stored size is updated
                                        // only when re-encryption changed the file length.
                                        long newSize = DbCrypto.reencryptFile(seed, f, salt);
                                        if (newSize > 0) {

                                            // compare size and update db if different
                                            CnCLogger.Log.d("reencrypted.");

                                            if (presize != newSize) {
                                                CnCLogger.Log.d("updating size.");
                                                ContentValues values = new ContentValues();
                                                values.put("currentSize", newSize);
                                                String where = "_id=" + c.getLong(primaryRef);
                                                int u = 0 ;
                                                if (db instanceof SQLiteDatabase) {
                                                    u = SQLiteInstrumentation.update((SQLiteDatabase) db,FRAGMENT_TABLE_NAME, values, where, null);
                                                } else { u = db.update(FRAGMENT_TABLE_NAME, values, where, null); }
                                                if (u > 0) {
                                                    CnCLogger.Log.d("updated okay.");
                                                } else {
                                                    CnCLogger.Log.w("updated not okay.");
                                                }
                                            }
                                        } else {
                                            CnCLogger.Log.e("reencrypt failed for " + filePath);
                                        }

                                    }
                                }

                            } else {
                                // This warning fires for an empty stored path. A path whose file
                                // does not exist is passed over without logging.
                                CnCLogger.Log.w("encryption file " + filePath + " not found");
                            }
                        } while (c.moveToNext());
                    } else {
                        CnCLogger.Log.w("Did not retreive any encrypted segments.");
                    }

                    // Zeroes currentSize on every pending encrypted fragment, matching the files
                    // deleted in the loop.
                    ContentValues values = new ContentValues();
                    values.put("currentSize", 0);
                    int u = 0 ;
                    if (db instanceof SQLiteDatabase) {
                        u = SQLiteInstrumentation.update((SQLiteDatabase) db,FRAGMENT_TABLE_NAME, values, "pending=1 AND enc_fragment=1", null);
                    } else {
                        u = db.update(FRAGMENT_TABLE_NAME, values, "pending=1 AND enc_fragment=1", null);
                    }
                    CnCLogger.Log.d("reset " + u + " pending encryptions : tracked [ presets: " + presetsI + ", presets_file: " + presetsF);

                } catch (Throwable tx) {
                    // Throwable is caught, so even an Error from crypto or file access ends the
                    // conversion with a log line and the migration carries on.
                    CnCLogger.Log.e("reencryption failed with Exception " + tx.getClass().getSimpleName() + " : " + tx.getMessage());
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            } else {
                CnCLogger.Log.e("cannot perform reencryption. No access to vs");
            }
        }
        
        /**
         * Builds the settings and backplane tables and fills one row in each from registry
         * name/value pairs. Names are compared case-insensitively, and each value is parsed in its
         * own try block, so one unparsable entry loses only that setting. Missing settings get
         * defaults. The backplane row is inserted only when publicKey, privateKey, backplaneUser
         * and backplaneDevice were all found. Any other exception is caught and logged, leaving
         * the tables created but possibly empty.
         */
        void migrateRegistryToSettings(SQLiteDatabase db)
        {
            Cursor cursor = null;
            // Both tables are dropped and recreated here, so running this again discards any
            // earlier settings and backplane rows.
            createSettingsTable(db);
            createBackplaneTable(db);
            try {
                // Registry names to migrate. Each one fills one ? in the selection below, so the
                // array and the placeholders must stay equal in number.
                String [] regKeys = {"client_configuration_socket_to", "client_configuration_segment_rate", "default_configuration_segment_rate",
                        "client_configuration_conn_to", "client_configuration_headers", "destination_path", "max_storage",
                        "headroom", "cell_data_quota", "battery_threshold", "headroom_override",
                        "max_storage_override", "cell_data_quota_override", "battery_threshold_override",
                        "destination_path_override", "cell_quota_start_date", "throttle_download",
                        "backplaneMdd", "backplaneMoff", "backplaneEap", "backplaneEad", "download_enabled",
                        "backplaneUsedMdd", "backplaneDevice", "backplaneExternalDevice",
                        "backplaneUser", "backplaneNickname", "propertyRegId",
                        "registration_status", "last_authentication", "publicKey", "privateKey",
                        "backplaneUrl", "disabled", "propertyAppVersion", "propertySenderId", "sdkfeatureflags" };

                ContentValues initialSettingsValues = new ContentValues();
                ContentValues backplaneValues = new ContentValues();
                if (db instanceof SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, REGISTRY_TABLE_NAME, new String[]{"name", "value"},
                            "name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=?",
                            regKeys, null, null, null);
                } else {
                    cursor = db.query(REGISTRY_TABLE_NAME, new String[]{"name", "value"},
                            "name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=?",
                            regKeys, null, null, null);
                }
                if (cursor != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // body does not run.
                    cursor.moveToFirst();
                    while(cursor.isAfterLast() == false) {
                        if (cursor.getString(0).equalsIgnoreCase("client_configuration_socket_to")) {
                            try {
                                CnCLogger.Log.d("CLIENT_CONFIGURED_SOCKET_TIMEOUT: " +  cursor.getString(1));
                                initialSettingsValues.put("httpSocketTimeout", Integer.parseInt(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("CLIENT_CONFIGURED_SOCKET_TIMEOUT");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("client_configuration_segment_rate")) {
                            try {
                                CnCLogger.Log.d("CLIENT_CONFIGURED_SEGMENT_RATE: " +  cursor.getString(1));
                                initialSettingsValues.put("progressUpdateSegment", Integer.parseInt(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("CLIENT_CONFIGURED_SEGMENT_RATE");
                            }
                        } else if (initialSettingsValues.containsKey("progressUpdateSegment") == false 
                                && cursor.getString(0).equalsIgnoreCase("default_configuration_segment_rate")) {
                            try {
                                CnCLogger.Log.d("DEFAULT_CONFIGURED_SEGMENT_RATE: " +  cursor.getString(1));
                                initialSettingsValues.put("progressUpdateSegment", Integer.parseInt(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("DEFAULT_CONFIGURED_SEGMENT_RATE");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("client_configuration_conn_to")) {
                            try {
                                CnCLogger.Log.d("CLIENT_CONFIGURED_CONNECTION_TIMEOUT: " +  cursor.getString(1));
                                initialSettingsValues.put("httpConnTimeout", Integer.parseInt(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("CLIENT_CONFIGURED_CONNECTION_TIMEOUT");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("client_configuration_headers")) {
                            try {
                                CnCLogger.Log.d("CLIENT_CONFIGURED_HEADERS: " +  cursor.getString(1));
                                initialSettingsValues.put("httpHeaders", cursor.getString(1));
                            } catch (Exception e) {
                                CnCLogger.Log.e("CLIENT_CONFIGURED_HEADERS");
                            }
                        } else if (initialSettingsValues.containsKey("destinationPath") == false
                                && cursor.getString(0).equalsIgnoreCase("destination_path")) {
                            try {
                                CnCLogger.Log.d("EXTRA_DESTINATION_PATH: " +  cursor.getString(1));
                                initialSettingsValues.put("destinationPath", cursor.getString(1));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_DESTINATION_PATH");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("destination_path_override")) {
                            try {
                                CnCLogger.Log.d("EXTRA_OVERRIDDEN_DESTINATION_PATH: " +  cursor.getString(1));
                                initialSettingsValues.put("destinationPath", cursor.getString(1));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_OVERRIDDEN_DESTINATION_PATH");
                            }
                        } else if (initialSettingsValues.containsKey("maxStorage") == false
                                && cursor.getString(0).equalsIgnoreCase("max_storage")) {
                            try {
                                CnCLogger.Log.d("EXTRA_MAX_STORAGE: " +  cursor.getString(1));
                                // Storage, headroom and cell quota values are parsed as doubles
                                // and converted with CommonUtil.toMbytes before being stored.
                                initialSettingsValues.put("maxStorage", CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_MAX_STORAGE");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("max_storage_override")) {
                            try {
                                CnCLogger.Log.d("EXTRA_OVERRIDDEN_MAX_STORAGE: " +  cursor.getString(1));
                                initialSettingsValues.put("maxStorage", (long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_OVERRIDDEN_MAX_STORAGE");
                            }
                        } else if (initialSettingsValues.containsKey("headroom") == false
                                && cursor.getString(0).equalsIgnoreCase("headroom")) {
                            try {
                                CnCLogger.Log.d("EXTRA_HEADROOM: " +  cursor.getString(1));
                                initialSettingsValues.put("headroom", (long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_HEADROOM");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("headroom_override")) {
                            try {
                                CnCLogger.Log.d("EXTRA_OVERRIDDEN_HEADROOM: " +  cursor.getString(1));
                                initialSettingsValues.put("headroom", (long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_OVERRIDDEN_HEADROOM");
                            }
                        } else if (initialSettingsValues.containsKey("cellQuota") == false
                                && cursor.getString(0).equalsIgnoreCase("cell_data_quota")) {
                            try {
                                CnCLogger.Log.d("EXTRA_CELL_QUOTA: " +  cursor.getString(1));
                                initialSettingsValues.put("cellQuota", (long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_CELL_QUOTA");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("cell_data_quota_override")) {
                            try {
                                CnCLogger.Log.d("EXTRA_OVERRIDDEN_CELL_QUOTA: " +  cursor.getString(1));
                                initialSettingsValues.put("cellQuota", (long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_OVERRIDDEN_CELL_QUOTA");
                            }
                        } else if (initialSettingsValues.containsKey("batteryThreshold") == false 
                                && cursor.getString(0).equalsIgnoreCase("battery_threshold")) {
                            try {
                                CnCLogger.Log.d("EXTRA_BATTERY_THRESHOLD: " +  cursor.getString(1));
                                // The registry value is multiplied by 100 and cast to int, so 0.5
                                // becomes 50 and any fraction left after the multiplication is
                                // dropped.
                                initialSettingsValues.put("batteryThreshold", (int)(100 * (Double.parseDouble(cursor.getString(1)))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_BATTERY_THRESHOLD");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("battery_threshold_override")) {
                            try {
                                CnCLogger.Log.d("EXTRA_OVERRIDDEN_BATTERY_THRESHOLD: " +  cursor.getString(1));
                                initialSettingsValues.put("batteryThreshold", (int)(100 * (Double.parseDouble(cursor.getString(1)))));
                            } catch (Exception e) {
                                CnCLogger.Log.e("EXTRA_OVERRIDDEN_BATTERY_THRESHOLD");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("cell_quota_start_date")) {
                            try {
                                CnCLogger.Log.d("CELL_QUOTA_START: " +  cursor.getString(1));
                                // Stored as parsed. When the row is absent, the default below uses
                                // the current time in seconds.
                                initialSettingsValues.put("cellQuotaStart", Long.parseLong(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("CELL_QUOTA_START");
                            }
                        } else if (cursor.getString(0).equalsIgnoreCase("throttle_download")) {
                            try {
                                CnCLogger.Log.d("THROTTLE_DOWNLOAD: " +  cursor.getString(1));
                                initialSettingsValues.put("throttleDownload", Integer.parseInt(cursor.getString(1)));
                            } catch (Exception e) {
                                CnCLogger.Log.e("THROTTLE_DOWNLOAD");
                            }
                        } else {
                            if (cursor.getString(0).equalsIgnoreCase("backplaneMdd")) {
                                try {
                                    CnCLogger.Log.d("MDD: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneMdd", Long.parseLong(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("MDD");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneMoff")) {
                                try {
                                    CnCLogger.Log.d("MOFF: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneMoff", Long.parseLong(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("MOFF");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneEap")) {
                                try {
                                    CnCLogger.Log.d("EAP: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneEap", Long.parseLong(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("EAP");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneEad")) {
                                try {
                                    CnCLogger.Log.d("EAD: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneEad", Long.parseLong(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("EAD");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("download_enabled")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_IS_DOWNLOAD_ENABLED: " +  cursor.getString(1));
                                    // Only the text 1 enables downloads. Any other integer gives
                                    // false, and non-numeric text throws, so the field is skipped.
                                    backplaneValues.put("download_enabled", 
                                            Boolean.valueOf(Integer.parseInt(cursor.getString(1)) == 1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_IS_DOWNLOAD_ENABLED");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneUsedMdd")) {
                                try {
                                    CnCLogger.Log.d("USED_DOWNLOAD_ENABLED_DEVICE_QUOTA: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneUsedMdd", Integer.parseInt(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("USED_DOWNLOAD_ENABLED_DEVICE_QUOTA");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneDevice")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_ID: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneDevice", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_ID");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneExternalDevice")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_ID_EXTERNAL: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneExternalDevice", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_ID_EXTERNAL");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneUser")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_USER_ID: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneUser", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_USER_ID");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("propertyRegId")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_NOTIFICATION_TOKEN: " +  cursor.getString(1));
                                    backplaneValues.put("propertyRegId", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_NOTIFICATION_TOKEN");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneNickname")) {
                                try {
                                    CnCLogger.Log.d("DEVICE_NICKAME: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneNickname", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("DEVICE_NICKAME");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("registration_status")) {
                                try {
                                    CnCLogger.Log.d("AUTHENTICATION_STATUS: " +  cursor.getString(1));
                                    backplaneValues.put("registration_status", Integer.parseInt(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("AUTHENTICATION_STATUS");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("last_authentication")) {
                                try {
                                    CnCLogger.Log.d("LAST_AUTHENTICATION: " +  cursor.getString(1));
                                    backplaneValues.put("last_authentication", Long.parseLong(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("LAST_AUTHENTICATION");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("publicKey")) {
                                try {
                                    CnCLogger.Log.d("PUBLIC_KEY: " +  cursor.getString(1));
                                    backplaneValues.put("publicKey", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("PUBLIC_KEY");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("privateKey")) {
                                try {
                                    // The private key's value is left out of the log, unlike the
                                    // other entries.
                                    CnCLogger.Log.d("PRIVATE_KEY: migrated");
                                    backplaneValues.put("privateKey", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("PRIVATE_KEY");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("backplaneUrl")) {
                                try {
                                    CnCLogger.Log.d("BASE_URL: " +  cursor.getString(1));
                                    backplaneValues.put("backplaneUrl", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("BASE_URL");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("propertyAppVersion")) {
                                try {
                                    CnCLogger.Log.d("APPLICATION_VERSION: " +  cursor.getString(1));
                                    backplaneValues.put("propertyAppVersion", Integer.parseInt(cursor.getString(1)));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("APPLICATION_VERSION");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("propertySenderId")) {
                                try {
                                    CnCLogger.Log.d("GCM_SENDER_ID: " +  cursor.getString(1));
                                    backplaneValues.put("propertySenderId", cursor.getString(1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("GCM_SENDER_ID");
                                }
                            } else if (cursor.getString(0).equalsIgnoreCase("sdkfeatureflags")) {
                                try {
                                    CnCLogger.Log.d("SDK_FEATURE_FLAGS to BACKPLANE_DISABLED: " +  cursor.getString(1));
                                    // Only bit 0 of the feature flags is kept: 3 gives disabled
                                    // true and 2 gives false.
                                    backplaneValues.put("disabled",  Boolean.valueOf((Integer.parseInt(cursor.getString(1)) & 0x01) == 1));
                                } catch (Exception e) {
                                    CnCLogger.Log.e("SDK_FEATURE_FLAGS to BACKPLANE_DISABLED");
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                }

                // Defaults fill any setting the registry lacked. cellQuotaStart becomes the
                // current time in seconds; maxStorage, headroom and batteryThreshold become 100;
                // cellQuota becomes 0 and destinationPath becomes /. The socket and connection
                // timeouts become 30000 and 60000, the progress values become 10 segments, 3000
                // and 1 percent, subsCanDelete and throttleDownload become 1, subsMaxEpisodes
                // becomes Integer.MAX_VALUE and subsMaxBitrate becomes -1.
                if (initialSettingsValues.containsKey("cellQuotaStart") == false) {
                    CnCLogger.Log.d("CELL_QUOTA_START: setting default");
                    initialSettingsValues.put("cellQuotaStart", (new Date()).getTime() / 1000);
                }

                if (initialSettingsValues.containsKey("maxStorage") == false) {
                    CnCLogger.Log.d("MAX_STORAGE: setting default");
                    initialSettingsValues.put("maxStorage", (long)100);
                }

                if (initialSettingsValues.containsKey("batteryThreshold") == false) {
                    CnCLogger.Log.d("BATTERY_THRESHOLD: setting default");
                    initialSettingsValues.put("batteryThreshold", (int)100);
                }

                if (initialSettingsValues.containsKey("cellQuota") == false) {
                    CnCLogger.Log.d("CELL_DATA_QUOTA: setting default");
                    initialSettingsValues.put("cellQuota", (long)0);
                }

                if (initialSettingsValues.containsKey("destinationPath") == false) {
                    CnCLogger.Log.d("DESTINATION_PATH: setting default");
                    initialSettingsValues.put("destinationPath", "/");
                }

                if (initialSettingsValues.containsKey("headroom") == false) {
                    CnCLogger.Log.d("HEADROOM: setting default");
                    initialSettingsValues.put("headroom", (long)100);
                }

                if (initialSettingsValues.containsKey("progressUpdateSegment") == false) {
                    CnCLogger.Log.d("PROGRESS_UPDATE_SEGMENT: setting default");
                    initialSettingsValues.put("progressUpdateSegment", 10);
                }

                if (initialSettingsValues.containsKey("progressUpdateTime") == false) {
                    CnCLogger.Log.d("PROGRESS_UPDATE_TIME: setting default");
                    initialSettingsValues.put("progressUpdateTime", 3000L);
                }

                if (initialSettingsValues.containsKey("progressUpdatePercent") == false) {
                    CnCLogger.Log.d("PROGRESS_UPDATE_PERCENT: setting default");
                    initialSettingsValues.put("progressUpdatePercent", 1);
                }

                if (initialSettingsValues.containsKey("httpSocketTimeout") == false) {
                    CnCLogger.Log.d("HTTP_SOCKET_TIMEOUT: setting default");
                    initialSettingsValues.put("httpSocketTimeout", 30000);
                }

                if (initialSettingsValues.containsKey("httpConnTimeout") == false) {
                    CnCLogger.Log.d("HTTP_CONNECTION_TIMEOUT: setting default");
                    initialSettingsValues.put("httpConnTimeout", 60000);
                }

                if (initialSettingsValues.containsKey("subsCanDelete") == false) {
                    CnCLogger.Log.d("SUBSCRIPTIONS_CAN_AUTO_DELETE: setting default");
                    initialSettingsValues.put("subsCanDelete", 1);
                }

                if (initialSettingsValues.containsKey("subsMaxEpisodes") == false) {
                    CnCLogger.Log.d("SUBSCRIPTIONS_MAX_EPISODES: setting default");
                    initialSettingsValues.put("subsMaxEpisodes", Integer.MAX_VALUE);
                }

                if (initialSettingsValues.containsKey("subsMaxBitrate") == false) {
                    CnCLogger.Log.d("SUBSCRIPTIONS_MAX_BITRATE: setting default");
                    initialSettingsValues.put("subsMaxBitrate", -1);
                }

                if (initialSettingsValues.containsKey("throttleDownload") == false) {
                    CnCLogger.Log.d("THROTTLE_DOWNLOAD: setting default");
                    initialSettingsValues.put("throttleDownload", 1);
                }

                CnCLogger.Log.d("Settings migration: " + initialSettingsValues);

                // httpHeaders is passed as the null column hack, which is only used when the
                // values are empty. The defaults above always add keys, so that never happens
                // here.
                if (db instanceof SQLiteDatabase) {
                    if (SQLiteInstrumentation.insert((SQLiteDatabase) db,SETTINGS_TABLE_NAME, "httpHeaders", initialSettingsValues) == -1) {
                        CnCLogger.Log.e("Problem inserting while migrating registry to settings");
                    }
                } else {
                    if (db.insert(SETTINGS_TABLE_NAME, "httpHeaders", initialSettingsValues) == -1) {
                        CnCLogger.Log.e("Problem inserting while migrating registry to settings");
                    }
                }

                // A backplane row is written only when the public key, private key, user and
                // device were all in the registry. Otherwise the table stays empty and a warning
                // is logged.
                if (backplaneValues.containsKey("publicKey") && backplaneValues.containsKey("privateKey")
                    && backplaneValues.containsKey("backplaneUser") && backplaneValues.containsKey("backplaneDevice")) {
                    // The device id doubles as the nickname when no backplaneNickname was stored.
                    String nickname = backplaneValues.getAsString("backplaneDevice");

                    if (backplaneValues.containsKey("backplaneMdd") == false) {
                        backplaneValues.put("backplaneMdd", 0);
                    }

                    if (backplaneValues.containsKey("backplaneMoff") == false) {
                        backplaneValues.put("backplaneMoff", (long)0);
                    }

                    if (backplaneValues.containsKey("backplaneEap") == false) {
                        // backplaneEap and backplaneEad default to Long.MAX_VALUE. The other
                        // numeric fields default to 0 or -1, and the nullable text fields are
                        // written as explicit NULL.
                        backplaneValues.put("backplaneEap", Long.MAX_VALUE);
                    }

                    if (backplaneValues.containsKey("backplaneEad") == false) {
                        backplaneValues.put("backplaneEad", Long.MAX_VALUE);
                    }

                    if (backplaneValues.containsKey("download_enabled") == false) {
                        backplaneValues.put("download_enabled", 0);
                    }

                    if (backplaneValues.containsKey("backplaneUsedMdd") == false) {

                        backplaneValues.put("backplaneUsedMdd", 0);
                    }

                    if (backplaneValues.containsKey("backplaneNickname") == false) {
                        backplaneValues.put("backplaneNickname", nickname);
                    }

                    if (backplaneValues.containsKey("backplaneExternalDevice") == false) {
                        backplaneValues.putNull("backplaneExternalDevice");
                    }

                    if (backplaneValues.containsKey("propertyRegId") == false) {
                        backplaneValues.putNull("propertyRegId");
                    }

                    if (backplaneValues.containsKey("registration_status") == false) {
                        backplaneValues.put("registration_status", 0);
                    }

                    if (backplaneValues.containsKey("last_authentication") == false) {
                        backplaneValues.put("last_authentication", -1L);
                    }

                    if (backplaneValues.containsKey("backplaneUrl") == false) {
                        backplaneValues.putNull("backplaneUrl");
                    }

                    if (backplaneValues.containsKey("disabled") == false) {
                        backplaneValues.put("disabled", 0);
                    }

                    if (backplaneValues.containsKey("propertyAppVersion") == false) {
                        backplaneValues.put("propertyAppVersion", -1);
                    }

                    if (backplaneValues.containsKey("propertySenderId") == false) {
                        backplaneValues.putNull("propertySenderId");
                    }

                    if (db instanceof SQLiteDatabase) {
                        if (SQLiteInstrumentation.insert((SQLiteDatabase) db, BACKPLANE_TABLE_NAME, "propertyRegId", backplaneValues) == -1) {
                            CnCLogger.Log.e("Problem inserting while migrating registry to backplane");
                        }
                    } else {
                        if (db.insert(BACKPLANE_TABLE_NAME, "propertyRegId", backplaneValues) == -1) {
                            CnCLogger.Log.e("Problem inserting while migrating registry to backplane");
                        }
                    }
                } else {
                    CnCLogger.Log.w("Not migrating backplane");
                }
            } catch (Exception e) {
                // Catches everything from this migration so the upgrade goes on to the next step.
                // The cursor is closed in finally.
                CnCLogger.Log.e("Problem migrating registry",e);
            } finally {
                if(cursor!= null) {
                    cursor.close();
                }
            }
        }
        
        
        void createEventTable(SQLiteDatabase db)
        {
            // Creates the event table with today's columns, including user_id. There is no IF NOT
            // EXISTS, so this is called only where the table has just been dropped or never
            // existed.
            if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db,"CREATE TABLE "
                    + EVENT_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, timeStamp INTEGER DEFAULT 0, eventName TEXT, "
                    + "assetId TEXT, stringData TEXT, numericData INTEGER, "
                    + "hasNumericData INTEGER, bearer TEXT, provider TEXT, user_id TEXT, custom INTEGER);");
            } else {
                db.execSQL("CREATE TABLE "
                        + EVENT_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, timeStamp INTEGER DEFAULT 0, eventName TEXT, "
                        + "assetId TEXT, stringData TEXT, numericData INTEGER, "
                        + "hasNumericData INTEGER, bearer TEXT, provider TEXT, user_id TEXT, custom INTEGER);");
            }
        }

        
        void createFeedTable(SQLiteDatabase db)
        {
            // Creates the feed table. udpateTime is spelled exactly as written, and queries must
            // use the same spelling. bitRate, deleteItems and maxItems default to -1.
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE TABLE "
                        + FEED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedUuid TEXT, feedType TEXT, creationTime INTEGER DEFAULT 0, udpateTime INTEGER DEFAULT 0,"
                        + " deleteItemsAfter INTEGER DEFAULT 1, downloadSequentially INTEGER DEFAULT 1,"
                        + " bitRate INTEGER DEFAULT -1, deleteItems INTEGER DEFAULT -1, maxItems INTEGER DEFAULT -1,"
                        + "pendingItems INTEGER DEFAULT 0);");
            } else {
                db.execSQL("CREATE TABLE "
                        + FEED_TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedUuid TEXT, feedType TEXT, creationTime INTEGER DEFAULT 0, udpateTime INTEGER DEFAULT 0,"
                        + " deleteItemsAfter INTEGER DEFAULT 1, downloadSequentially INTEGER DEFAULT 1,"
                        + " bitRate INTEGER DEFAULT -1, deleteItems INTEGER DEFAULT -1, maxItems INTEGER DEFAULT -1,"
                        + "pendingItems INTEGER DEFAULT 0);");
            }
        }

        void createIndexes(SQLiteDatabase db)
        {
            // Each index uses IF NOT EXISTS, so running this again on an upgraded database adds
            // nothing for indexes that are already there. The registry name index is UNIQUE,
            // matching the column's own UNIQUE constraint.
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_FeedUuid_idx ON "
                        + FILE_TABLE_NAME + "(feedUuid);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_FeedUuid_idx ON "
                        + FILE_TABLE_NAME + "(feedUuid);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_Uuid_idx ON "
                        + FILE_TABLE_NAME + "(uuid);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_Uuid_idx ON "
                        + FILE_TABLE_NAME + "(uuid);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_AssetId_idx ON "
                        + FILE_TABLE_NAME + "(assetId);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_AssetId_idx ON "
                        + FILE_TABLE_NAME + "(assetId);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_creation_idx ON "
                        + FILE_TABLE_NAME + "(creationTime);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_creation_idx ON "
                        + FILE_TABLE_NAME + "(creationTime);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_modification_idx ON "
                        + FILE_TABLE_NAME + "(modifyTime);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_modification_idx ON "
                        + FILE_TABLE_NAME + "(modifyTime);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FileTable_completed_idx ON "
                        + FILE_TABLE_NAME + "(completeTime);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_completed_idx ON "
                        + FILE_TABLE_NAME + "(completeTime);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS RegistryTable_name_idx ON "
                        + REGISTRY_TABLE_NAME + "(name);");
            } else {
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS RegistryTable_name_idx ON "
                        + REGISTRY_TABLE_NAME + "(name);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FragmentTable_parentUuid_idx ON "
                        + FRAGMENT_TABLE_NAME + "(parentUuid);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FragmentTable_parentUuid_idx ON "
                        + FRAGMENT_TABLE_NAME + "(parentUuid);");
            }
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS FeedTable_FeedUuid_idx ON "
                        + FEED_TABLE_NAME + "(feedUuid);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS FeedTable_FeedUuid_idx ON "
                        + FEED_TABLE_NAME + "(feedUuid);");
            }
            createKeyIndex(db);
        }

        /**
         * Creates the index on table asset keys
         * @param db the database to bind to index to
         */
        void createKeyIndex(SQLiteDatabase db) {
            // Steps 0 and 34 call this after recreating asset_keys, because dropping a table also
            // drops its indexes.
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db,"CREATE INDEX IF NOT EXISTS KeyTable_uuid_idx ON "
                        + LICENSE_TABLE_NAME + "(uuid);");
            } else {
                db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_uuid_idx ON "
                        + LICENSE_TABLE_NAME + "(uuid);");
            }

        }



    }


    /**
     * Hands out the single shared connection under dbLock and closes it after idle time. Each
     * getReadableDatabase or getWritableDatabase call locks dbLock and must be matched by one
     * releaseDatabase on the same thread. Every access restarts a ten-minute timer on the main
     * looper, and when the timer fires it closes the database only if setCloseRequested(true) was
     * called since the last access; otherwise it arms itself again.
     */
    public static class DatabaseHelper {
    
        /**
         * Owns the database file. Its getWritableDatabase runs onCreate or onUpgrade on the first
         * open for a new version.
         */
        private SchemaOpenHelper openHelper = null;
        /**
         * Bound to the main looper, so closeTask and closeDatabase run on the main thread and wait
         * there for dbLock if another thread holds it.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set through setCloseRequested and cleared on every access by resetCloseTimer. closeTask
         * reads it when the timer fires.
         */
        private boolean closeRequested = false ;
 
        /**
         * Example: an access at minute 0 schedules this for minute 10. A close request at minute 3
         * with no later access closes the database at minute 10. An access at minute 5 clears the
         * request and moves the check to minute 15, where, without a new request, the task
         * reschedules itself for minute 25.
         */
        private Runnable closeTask = new Runnable() {
            @Override
            public void run() {
                if (closeRequested) {
                    closeDatabase();
                } else {
                    // if not closing do it again
                    handler.postDelayed(closeTask,600000);
                }
            }
        };
    
        /**
         * The timer starts before the first open, and openDatabase runs any schema migration
         * synchronously inside this constructor.
         */
        DatabaseHelper(Context context) {
            openHelper = new SchemaOpenHelper(context);
            resetCloseTimer();
            openDatabase();
        }


        /**
         * Takes dbLock, waiting if another thread holds it, and keeps it after returning, so the
         * caller must call releaseDatabase when done. It returns the same writable connection as
         * getWritableDatabase.
         */
        public SQLiteDatabase getReadableDatabase() {
            dbLock.lock();
            resetCloseTimer();
            // Reopens the connection when the timer or release has closed it.
            if (database==null || database.isOpen()==false) {
                openDatabase();
            }
            return database;
        }

        /**
         * Same steps as getReadableDatabase: lock, restart the idle timer, reopen if needed, and
         * return the shared connection still locked.
         */
        public SQLiteDatabase getWritableDatabase() {
            dbLock.lock();
            resetCloseTimer();
            if (database==null || database.isOpen()==false) {
                openDatabase();
            }
            return database;
        }

        /**
         * Unlocking a ReentrantLock that this thread does not hold throws
         * IllegalMonitorStateException. That exception is caught here and only logged.
         */
        public void releaseDatabase() {
            try {
                dbLock.unlock();
            }
            catch (Exception e) {
                CnCLogger.Log.e("exception while unlocking database",e);
            }
        }

        /**
         * Removes every pending callback on this handler, schedules closeTask 600000 ms (ten
         * minutes) from now and clears any pending close request.
         */
        private synchronized void resetCloseTimer() {
            handler.removeCallbacksAndMessages(null); // remove everything and reset to 10 min
            handler.postDelayed(closeTask,600000);
            closeRequested = false ; // clear any close required flag
        }

        /**
         * Synchronized so that two threads arriving together open the connection only once. The
         * first open for a new schema version runs migrate inside openHelper.getWritableDatabase.
         */
        private synchronized void openDatabase() {
            if (database==null || database.isOpen()==false) {
                database = openHelper.getWritableDatabase();
                CnCLogger.Log.d("Database opened");
            }
        }
        
        /**
         * Only records the request. The close itself happens when the timer next fires, provided
         * no access has happened in between.
         */
        public void setCloseRequested(boolean closeRequested) {
            this.closeRequested = closeRequested;
        }

        /**
         * Takes dbLock so the close waits for any thread still holding a connection handed out by
         * the getters.
         */
        public void closeDatabase() {
            try
            {
                dbLock.lock();
                openHelper.close();
                CnCLogger.Log.d("Database closed");
                dbLock.unlock();
            }
            catch (Exception e) {
                CnCLogger.Log.e("exception while closing database",e);
            }
        }

    }
    /**
     * Key handling for fragment encryption. The seed and salt live as registry rows. The legacy
     * key is the seed's bytes expanded by Sha1Digest to the chosen AES key length. The current key
     * comes from PBKDF2 over the seed with the salt, 1000 iterations, and a key as long as the
     * salt. reencryptFile moves a file from the legacy key to the current one.
     */
    private static class DbCrypto
    {
        /**
         * Uppercase digits, so toHex output is uppercase.
         */
        private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

        /**
         * Derives the PBKDF2 key from seed and salt on every call and encrypts the whole buffer in
         * one doFinal. decrypt must be given the same seed and salt.
         */
        static byte[] encrypt(String seed, byte[] data, byte[] salt)
            throws Exception
        {

            CnCLogger.Log.d("encrypt");
            byte[] keyData = pbkdf2(seed.toCharArray(), salt);
            return aesEncrypt(keyData, data);
        }

        /**
         * Mirror of encrypt. A different seed or salt gives a different key, and doFinal then
         * fails or returns wrong bytes.
         */
        static byte[] decrypt(String seed, byte[] data, byte[] salt)
            throws Exception
        {
            byte[] keyData = pbkdf2(seed.toCharArray(), salt);
            return aesDecryptRaw(keyData, data);
        }

        /**
         * Reverses the old scheme. The key is the seed's bytes in the platform default charset,
         * expanded by Sha1Digest, with no salt.
         */
        private static byte [] decryptLegacy(String seed, byte[] data) throws Exception
        {
            CnCLogger.Log.d("decryptInsecure");
            byte[] keyData = deriveAesKey(seed.getBytes());
            return aesDecrypt(keyData, data);
        }

        /**
         * Two characters per byte, high nibble first: the bytes 0x0A and 0xFF give 0AFF.
         */
        private static String toHex(byte[] data)
        {
            char[] hexChars = new char[data.length * 2];
            for (int i = 0; i < data.length; i++)
            {
                // Masking with 0xFF turns the signed byte into 0 to 255 before the nibbles are
                // split, so byte -1 gives 255, written FF.
                int v = data[i] & 0xFF;
                hexChars[i * 2] = HEX_DIGITS[v >>> 4];
                hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }

            return new String(hexChars);
        }

        /*
        * re-encrypt the contents of the file using new method and salt to be more secure.
        * returns the new file length once the file has been rewritten, 0 if that did not happen.
        * re-reads the file after encrypt to verify the result
        * */
        static long reencryptFile(String seed,File file, byte[] salt)
        {
            long newSize = 0 ;
            byte[] fileData = null;
            // The whole file is read into a single array sized from the file's length.
            int fsize = (int)file.length();
            BufferedInputStream bis  = null;
            FileOutputStream fos = null;
            try {
                fileData = new byte [(int)fsize];
                bis = new BufferedInputStream(new FileInputStream(file));
                int readed = bis.read(fileData);
                CnCLogger.Log.d("read " + readed + " from file of " + fsize);

                // A short read is logged, and processing continues with the buffer as read.
                if (fsize != readed) {
                    CnCLogger.Log.e("did not read file fully");
                }
            } catch(Exception x) {
                CnCLogger.Log.e("caught exception [" + x.getClass().getSimpleName() + "]" + "performing rencrypt: " + x.getMessage());
                // Returns 0 without touching the file when it could not be read.
                return newSize;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    }
                    catch (Exception xb) {
                        CnCLogger.Log.d("caught exception closing bis after reading of file");
                    }
                    bis = null;
                }
            }

            if (fileData != null) {
                byte[] decData;
                byte[] encData;
                try {
                    CnCLogger.Log.d("For File: " + file.getName());
                    // The legacy decrypt comes first. If it throws, the write below is skipped,
                    // the file keeps its old contents and 0 is returned.
                    decData = decryptLegacy(seed, fileData);
                    encData = encrypt(seed, decData, salt);
                    fos = new FileOutputStream(file);
                    fos.write(encData);
                    fos.flush();
                    try {
                        fos.close();
                        fos = null ;
                    }
                    catch (Exception xc) {
                        CnCLogger.Log.d("caught exception closing fos after writing of file");
                    }
                    // newSize is taken as soon as the rewritten file is closed, so even if the
                    // verification below throws, the caller sees the new length and updates the
                    // row.
                    newSize = file.length();
                    bis = new BufferedInputStream(new FileInputStream(new File(file.getAbsolutePath())));
                    fileData = new byte[(int) file.length()];
                    int r = bis.read(fileData);
                    if (r != fileData.length) {
                        CnCLogger.Log.e("did not read file fully 2");
                    }
                    try {
                        bis.close();
                    }
                    catch (Exception xb) {
                        CnCLogger.Log.d("caught exception closing bis after reading of file");
                    }
                    bis = null;
                    // Reads the file back and decrypts it with the new key. A mismatch with the
                    // plaintext is only logged, and the new length is still returned.
                    byte[] testData = decrypt(seed, fileData, salt);
                    String original = toHex(decData);
                    String decrypted = toHex(testData);
                    if (!original.equals(decrypted)) {
                        CnCLogger.Log.e("re-encrypt results in different data \r\n" +
                                "old: " + original + "\r\n" +
                                "new: " + decrypted);
                    }
                    CnCLogger.Log.d("reencrypted file is: " + newSize);

                } catch (Exception e) {
                    CnCLogger.Log.e("caught exception [" + e.getClass().getSimpleName() + "]" + "performing rencrypt: " + e.getMessage());
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        }
                        catch (Exception xb) {
                            CnCLogger.Log.d("caught exception closing bis in reencrypt");
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception xd) {
                            CnCLogger.Log.d("caught exception closing fos in reencrypt");
                        }
                    }
                }
            }

            return newSize;
        }

        /**
         * Reads the seed from the registry row named simpleWidgetLineLength. When no row exists,
         * it creates one from the high 64 bits of a random UUID written in decimal, which may
         * start with a minus sign, and stores it. It returns null when the lookup or insert
         * throws, since the Throwable is only logged.
         */
        static String loadSeed(SQLiteDatabase db)
        {
            String seed = null;

            // Now extract the databases identifiers for seeding the encryption of
            // media segments
            Cursor c = null;
            try
            {

                String [] columns = {"name", "value"};
                String [] selArgs = {"simpleWidgetLineLength"};
                final String sel = "name=?";
                if (db instanceof SQLiteDatabase) {
                    c = SQLiteInstrumentation.query((SQLiteDatabase) db,REGISTRY_TABLE_NAME, columns, sel, selArgs, null, null, null);
                } else { c = db.query(REGISTRY_TABLE_NAME, columns, sel, selArgs, null, null, null); }    
                if (c != null && c.moveToFirst())
                    seed = c.getString(c.getColumnIndex("value"));
                else
                {
                    CnCLogger.Log.e("Could not retrieve seed Generating new");
                    seed = Long.toString(UUID.randomUUID()
                            .getMostSignificantBits());
                    ContentValues values = new ContentValues();
                    values.put("name",
                            "simpleWidgetLineLength");
                    values.put("value", seed);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.insert((SQLiteDatabase) db,REGISTRY_TABLE_NAME, null, values);
                    } else { db.insert(REGISTRY_TABLE_NAME, null, values); }
                }
            }
            catch (Throwable ex)
            {
                CnCLogger.Log.e("Failed to retrieve seed" + ex.getMessage());
            } finally {
                if (c!=null && !c.isClosed()) {
                    c.close();
                }
            }
            
            return seed;
        }

        /**
         * Tries the AES KeyGenerator at 256, then 192, then 128 bits, and returns the size of the
         * first that initialises as a byte count: 32, 24 or 16. No key is generated from it; only
         * whether init succeeds matters. If even 128 fails, that exception propagates.
         */
        private static int chooseKeyLength()
              throws NoSuchAlgorithmException
         {
             int len = 16;


             SecureRandom random = new SecureRandom();
             KeyGenerator keygen = KeyGenerator.getInstance("AES");
             try {
                 keygen.init(256, random);
                 len = 32;
             } catch (Exception ex) {
                 try {
                     keygen.init(192, random);
                     len = 24;
                 } catch (Exception ex1) {
                     keygen.init(128, random);
                     len = 16;
                 }
             }

             return len;
         }


        /**
         * Expands the seed bytes with Sha1Digest to the chosen key length. Wrapping them in
         * SecretKeySpec and calling getEncoded returns the same bytes.
         */
        private static byte [] deriveAesKey(byte [] buffer) throws Exception
        {
            int len = chooseKeyLength();
            byte [] derivedBuffer = Sha1Digest.digest(buffer, len);
            SecretKeySpec skeySpec = new SecretKeySpec(derivedBuffer, "AES");
            return skeySpec.getEncoded();
        }


        /**
         * Makes a random salt as long as the chosen AES key, for example 32 bytes when 256-bit AES
         * initialises, and returns it as Base64 without padding. loadSalt decodes it with the same
         * flag.
         */
        private static String generateSalt() throws NoSuchAlgorithmException
        {
            int len = chooseKeyLength();
            byte [] s = new byte [len];
            SecureRandom random = new SecureRandom();
            random.nextBytes(s);
            CnCLogger.Log.d("salt length: " + s.length);
            CnCLogger.Log.d("salt Content Hex: " + toHex(s));

            return Base64.encodeToString(s, Base64.NO_PADDING);
        }

        /**
         * Reads the salt from the registry row named simpleWidgetTextLength, generating and
         * storing one when absent, and returns the decoded bytes. The salt length sets the PBKDF2
         * key length, so encrypt and decrypt must use the same stored salt.
         */
        private static byte [] loadSalt(SQLiteDatabase db)
        {
            String salt = null;

            // fetch the stored salt, generating and storing a new one when missing
            Cursor c = null;
            try
            {
                String [] columns = {"name", "value"};
                String sel = "name=?";
                String [] args = {"simpleWidgetTextLength"};
                if (db instanceof SQLiteDatabase) {
                    c = SQLiteInstrumentation.query((SQLiteDatabase) db,REGISTRY_TABLE_NAME, columns, sel, args, null,null,null);
                } else { c = db.query(REGISTRY_TABLE_NAME, columns, sel, args, null,null,null); }
                                                                
                if (c != null && c.moveToFirst())
                {
                    salt = c.getString(c.getColumnIndex("value"));
                }
                else
                {
                    CnCLogger.Log.d("Generating salt");
                    salt = generateSalt();
                    ContentValues saltValues = new ContentValues();
                    saltValues.put("name",
                            "simpleWidgetTextLength");
                    saltValues.put("value",
                            salt);
                    if (db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.insert((SQLiteDatabase) db,REGISTRY_TABLE_NAME, null, saltValues);
                    } else { db.insert(REGISTRY_TABLE_NAME, null, saltValues); }
                }

            }
            catch (Throwable ex)
            {
                CnCLogger.Log.e("Failed to retrieve salt: " + ex.getMessage());
            } finally {
                if (c!=null && !c.isClosed()) {
                    c.close();
                }
            }

            return Base64.decode(salt, Base64.NO_PADDING);
                
        }

        /**
         * 1000 iterations, with the output length in bits set to salt.length * 8, so the key has
         * as many bytes as the salt: a 16-byte salt gives an AES-128 key and a 32-byte salt an
         * AES-256 key.
         */
        private static byte [] pbkdf2(char [] password, byte [] salt) throws Exception
        {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(
                    password, salt, 1000, salt.length * 8);
            
            SecretKeyFactory secretKeyFactory = getKeyFactory();
            try  {
                return secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
            }
            catch (InvalidKeySpecException ex) {
                CnCLogger.Log.e("InvalidKeySpecException: " + ex.getMessage());
                throw ex;
            }
        }

        /**
         * Tries PBKDF2WithHmacSHA1 first and then two other names. If none is offered by the
         * installed providers, the last NoSuchAlgorithmException is thrown.
         */
        private static SecretKeyFactory getKeyFactory() throws Exception
        {
            SecretKeyFactory secretKeyFactory ;
            try {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                CnCLogger.Log.d("PBKDF2WithHmacSHA1");
            }
            catch (NoSuchAlgorithmException ex) {
                try {
                    secretKeyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
                    CnCLogger.Log.d("PBEWITHHMACSHA1");
                }
                catch (NoSuchAlgorithmException ex1) {
                    try {
                        secretKeyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
                        CnCLogger.Log.d("PBEWITHHMACSHA");
                    }
                    catch (NoSuchAlgorithmException ex2) {
                        CnCLogger.Log.e("Exhausted algorithm attempts");
                        throw ex2;
                    }
                }
            }
            return secretKeyFactory;
        }
        /**
         * The bare AES transformation leaves the mode and padding to the provider's default, so
         * encryption and both decrypt helpers rely on resolving to the same default.
         */
        private static byte[] aesEncrypt(byte raw[], byte[] fileData)
                 throws Exception
        {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(fileData);
        }

        /**
         * Used by the legacy path with the Sha1Digest key; its body matches aesDecryptRaw.
         */
        private static byte[] aesDecrypt(byte raw[], byte[] fileData)
                throws Exception
        {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(fileData);
        }

        /**
         * Used by decrypt with the PBKDF2 key.
         */
        private static byte[] aesDecryptRaw(byte raw[], byte[] fileData)
                throws Exception
        {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(fileData);
        }

        /**
         * SHA-1 based generator that expands a seed into a requested number of bytes.
         */
        static class Sha1Digest {
            /**
             * MASK, SHIFT, WS, rWS and lWS are indexed by bitOffset, the seed length mod 4, and
             * place the 64-bit counter and the padding bit when the seed does not end on a word
             * boundary. MASK holds the padding bit at the next free byte; for bitOffset 2 that is
             * 0x00008000.
             */
            private static final int[] MASK = {0x80000000, 0x00800000,
                    0x00008000, 0x00000080};
            /**
             * Left shift applied to the counter in the third word, 32 minus 8 times bitOffset: 24,
             * 16 and 8 for offsets 1 to 3.
             */
            private static final int[] SHIFT = {0, 24, 16, 8};

            /**
             * WS keeps the free low bytes of the partly filled word, and rWS and lWS are the right
             * shifts that select which counter bits go into it and into the next word.
             */
            private static final int[] WS = {0xFFFFFFFF, 0x00FFFFFF,
                    0x0000FFFF, 0x000000FF};
            private static final int[] rWS = {0, 40, 48, 56};
            private static final int[] lWS = {0, 8, 16, 24};

            // words 0..79 hold the message schedule, word 81 the byte position in the block, 82..86 the hash
            transient int[] state;
            /**
             * Total seed bytes absorbed. squeeze turns it into the message bit length written at
             * the end of the padding.
             */
            private transient long byteCount;
            /**
             * -1 before any seed, 1 after begin, 2 once output has started. squeeze finalises the
             * padding only when moving from 1 to 2.
             */
            private transient int mode;
            /**
             * Last 20-byte hash block produced. outOffset marks how much of it has been handed
             * out, with 20 meaning nothing is left.
             */
            transient private byte[] outBuffer;
            transient private int outOffset;
            /**
             * Counter hashed into each output block. It starts at 0 and rises by one per block.
             */
            transient private long blockOffset;
            /**
             * Scratch words: 0 to 4 save the seed hash, 5 to 20 hold the overflow block used when
             * the padding spills past one block, and 21 to 36 save the main block during that
             * second compression.
             */
            transient private int[] mh;

            /**
             * Builds a fresh engine on each call, so the output depends only on the seed and the
             * length. The same seed always yields the same bytes, and a shorter request yields a
             * prefix of a longer one.
             */
            static byte[] digest(byte[] seed, int length) {
                Sha1Digest sha = new Sha1Digest();
                sha.begin(seed);
                byte[] randomBytes = new byte[length];
                sha.squeeze(randomBytes);
                return randomBytes;
            }

            private Sha1Digest() {
                // Words 82 to 86 start at the SHA-1 initial hash values from the standard.
                state = new int[87];
                // constants
                state[82] = 0x67452301;
                state[83] = 0xEFCDAB89;
                state[84] = 0x98BADCFE;
                state[85] = 0x10325476;
                state[86] = 0xC3D2E1F0;

                byteCount = 0;

                mh = new int[37];
                outBuffer = new byte[20];
                // outOffset 20 marks the output buffer empty, so the first squeeze computes a
                // block before copying anything.
                outOffset = 20;
                blockOffset = 0;
                mode = -1;
            }

            /**
             * Absorbs the input byte array into the state of the engine.
             */
            private void absorb(byte[] input) {
                // end is length - 1 because feedBytes takes an inclusive range.
                feedBytes(this.state, input, 0, input.length - 1);
                byteCount += input.length;
            }
            /**
             * Initializes the engine with the specified seed.
             */
            private void begin(byte[] seed) {
                if (seed == null) {
                    throw new NullPointerException("seed == null");
                }
                // Re-seeding after output restores the hash saved when output began, so new seed
                // bytes build on the earlier seed rather than on the output state.
                if (mode == 2) {
                    System.arraycopy(mh, 0, this.state, 82, 5);
                }
                mode = 1;
                // An empty seed is accepted and adds nothing.
                if (seed.length != 0)
                    absorb(seed);

            }
            /**
             * Fills <code>bytes</code> with pseudorandom bytes derived from the seed.
             */
            synchronized void squeeze(byte[] bytes) {
                if (bytes == null) {
                    throw new NullPointerException("bytes == null");
                }

                // Word index where the counter goes, computed from the bytes in the current block:
                // 20 bytes give (20+7)>>2 = 6, and an empty block gives 0.
                int curPos = state[81] != 0 ? (state[81] + 7) >> 2 : 0;

                // Output before any begin call is refused.
                if (mode == -1) {
                    throw new IllegalStateException("No seed supplied!");
                }

                if (mode == 1) {
                    // First output after seeding: save the seed hash, clear the words after the
                    // counter slot up to word 17, then write the message bit length, which counts
                    // 64 extra bits for the counter.
                    System.arraycopy(this.state, 82, mh, 0, 5);

                    for (int i = curPos + 3; i < 18; i++) {
                        this.state[i] = 0x00000000;
                    }


                    final long mask = 0xFFFFFFFFL;
                    // Example: 20 seed bytes give 20 * 8 + 64 = 224 bits.
                    long bitCount = (byteCount << 3) + 64L;

                    // Below 48 bytes in the block, the length fits in words 14 and 15 of this
                    // block. At 48 or more it goes into the overflow block in mh, whose words 19
                    // and 20 land at 14 and 15 when that block is copied in.
                    if (state[81] < 48) {
                        this.state[14] = (int) (bitCount >>> 32);
                        this.state[15] = (int) (bitCount & mask);
                    } else {
                        mh[19] = (int) (bitCount >>> 32);
                        mh[20] = (int) (bitCount & mask);
                    }

                    // Forces a fresh block on this call even if an earlier squeeze left bytes
                    // over.
                    outOffset = 20;
                }

                mode = 2;
                int j;
                int destPos = 0;
                int remaining;
                if (bytes.length == 0) {
                    return;
                }
                // length is the smaller of the bytes left in outBuffer and the bytes still wanted,
                // never negative, so leftovers from the previous block are handed out first.
                int length = (remaining = 20 - outOffset < bytes.length - destPos ? 20
                        - outOffset : bytes.length - destPos) > 0 ? remaining
                        : 0;
                if (length > 0) {
                    System.arraycopy(outBuffer, outOffset, bytes, destPos, length);
                    outOffset += length;
                    destPos += length;
                }
                if (destPos >= bytes.length) {
                    return;
                }

                // bitOffset is the number of seed bytes in the last, partly filled word, 0 to 3,
                // and selects how the counter is packed.
                int bitOffset = state[81] & 3;

                do {
                    if (bitOffset == 0) {
                        // Aligned case: the counter's high word, its low word, then the padding
                        // word 0x80000000.
                        this.state[curPos] = (int) (blockOffset >>> 32);
                        this.state[curPos + 1] = (int) (blockOffset & 0xFFFFFFFFL);
                        this.state[curPos + 2] = MASK[0];
                    } else {
                        // Unaligned case. The counter's top bits fill the rest of the partial
                        // word, the next word takes the following 32 bits, and the third takes the
                        // lowest bits followed by the padding bit. For bitOffset 1, the partial
                        // word gets counter bits 40 to 63, masked to 24 bits.
                        state[curPos] |= (int) ((blockOffset >>> rWS[bitOffset]) & WS[bitOffset]);
                        state[curPos + 1] = (int) ((blockOffset >>> lWS[bitOffset]) & 0xFFFFFFFFL);
                        state[curPos + 2] = (int) ((blockOffset << SHIFT[bitOffset]) | MASK[bitOffset]);
                    }

                    // Above 48 bytes, words 16 and 17 written above lie outside the 16-word block.
                    // They are saved into the overflow block before compress overwrites words 16
                    // to 79 with the schedule.
                    if (state[81] > 48) {
                        mh[5] = this.state[16];
                        mh[6] = this.state[17];
                    }

                    compress(this.state);

                    // Second compression for the spilled block: save this block, load the overflow
                    // words, compress, then restore the block so the next counter value reuses the
                    // same seed words.
                    if (state[81] > 48) {
                        System.arraycopy(this.state, 0, mh, 21, 16);
                        System.arraycopy(mh, 5, this.state, 0, 16);
                        compress(this.state);
                        System.arraycopy(mh, 21, this.state, 0, 16);
                    }

                    // The next block hashes the next counter value.
                    blockOffset++;

                    j = 0;
                    // Hash words are written big-endian, so the word 0x67452301 would give the
                    // bytes 67 45 23 01.
                    for (int i = 0; i < 5; i++) {
                        int nt = this.state[82 + i];
                        outBuffer[j] = (byte) (nt >>> 24);
                        outBuffer[j + 1] = (byte) (nt >>> 16);
                        outBuffer[j + 2] = (byte) (nt >>> 8);
                        outBuffer[j + 3] = (byte) nt;
                        j += 4;
                    }

                    outOffset = 0;
                    // Copies up to 20 bytes, fewer on the last block. For a 32-byte request, the
                    // first block gives 20 and the second gives 12, leaving outOffset at 12.
                    remaining = 20 < bytes.length - destPos ? 20 : bytes.length
                            - destPos;
                    length = remaining > 0 ? remaining : 0;
                    if (length > 0) {
                        System.arraycopy(outBuffer, 0, bytes, destPos, length);
                        destPos += length;
                        outOffset += length;
                    }
                } while (destPos < bytes.length);
            }

            /**
             * Feeds bytes start..end (inclusive) to the internal accumulator.
             */
            private static void feedBytes(int[] state, byte[] input, int start, int end) {
                // bytesLeft is how many bytes of the current 64-byte block are already filled;
                // mx_ptr is the word and mx_block the byte within that word.
                int bytesLeft = state[81];
                int mx_ptr = bytesLeft >> 2, mx_block = bytesLeft & 3;

                // The fill count is advanced up front, modulo 64: 60 bytes filled plus 10 new
                // gives 6.
                state[81] = (bytesLeft + end - start + 1) & 63;

                // Finishes a partly filled word first, big-endian: byte k of a word is shifted
                // left by (3 - k) * 8.
                if (mx_block != 0) {
                    for (; start <= end && mx_block < 4; start++, mx_block++) {
                        state[mx_ptr] |= ((input[start] & 0xFF) << ((3 - mx_block) << 3));
                    }
                    // A word completed as the sixteenth fills the block, which is compressed
                    // before continuing.
                    if (mx_block == 4 && ++mx_ptr == 16) {
                        compress(state);
                        mx_ptr = 0;
                    }
                    if (start > end) {
                        return;
                    }
                }

                // Loads whole words four bytes at a time, and each full block of 16 words is
                // compressed at once.
                for (int i = (end - start + 1) >> 2; i-- > 0; start += 4) {
                    state[mx_ptr] = ((input[start] & 0xFF) << 24)
                            | ((input[start + 1] & 0xFF) << 16)
                            | ((input[start + 2] & 0xFF) << 8)
                            | (input[start + 3] & 0xFF);
                    if (++mx_ptr >= 16) {
                        compress(state);
                        mx_ptr = 0;
                    }
                }

                // A leftover of 1 to 3 bytes starts a new word at its high end, and the next call
                // fills the rest. Example: state[81] was 2 and 3 bytes arrive; two complete word
                // 0, one starts word 1, and state[81] becomes 5.
                switch (end - start + 1) {
                    case 3:
                        state[mx_ptr] = ((input[start] & 0xFF) << 24)
                                | ((input[start + 1] & 0xFF) << 16)
                                | ((input[start + 2] & 0xFF) << 8);
                        break;
                    case 2:
                        state[mx_ptr] = ((input[start] & 0xFF) << 24)
                                | ((input[start + 1] & 0xFF) << 16);
                        break;
                    case 1:
                        state[mx_ptr] = ((input[start] & 0xFF) << 24);
                        break;
                    case 0:
                        // Do not set the next int.
                        break;
                }
            }

            /**
             * Runs the SHA-1 compression function over the 16 words loaded in the state.
             */
            private static void compress(int[] state) {
                // SHA-1 block compression: expands the 16 loaded words into an 80-word schedule in
                // place, runs four rounds of 20 steps with the standard constants, and adds the
                // result into hash words 82 to 86. Each call overwrites words 16 to 79.
                int a = state[82];
                int b = state[83];
                int c = state[84];
                int d = state[85];
                int e = state[86];

                // Schedule word i is w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16], rotated left by one bit.
                for (int i = 16; i < 80; i++) {
                    final int g = state[i - 3] ^ state[i - 8] ^ state[i - 14] ^ state[i - 16];
                    state[i] = (g << 1) | (g >>> 31);
                }

                // Steps 0 to 19 use the choose function (b & c) | (~b & d).
                for (int i = 0; i < 20; i++) {
                    final int t = e + state[i] + 0x5A827999 + (((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)));
                    e = d;
                    d = c;
                    c = (b << 30) | (b >>> 2);
                    b = a;
                    a = t;
                }
                // Steps 20 to 39 and 60 to 79 use the parity function b ^ c ^ d, with different
                // constants.
                for (int i = 20; i < 40; i++) {
                    final int t = e + state[i] + 0x6ED9EBA1 + (((a << 5) | (a >>> 27)) + (b ^ c ^ d));
                    e = d;
                    d = c;
                    c = (b << 30) | (b >>> 2);
                    b = a;
                    a = t;
                }

                // Steps 40 to 59 use the majority function.
                for (int i = 40; i < 60; i++) {
                    final int t = e + state[i] + 0x8F1BBCDC + (((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)));
                    e = d;
                    d = c;
                    c = (b << 30) | (b >>> 2);
                    b = a;
                    a = t;
                }

                for (int i = 60; i < 80; i++) {
                    final int t = e + state[i] + 0xCA62C1D6 + (((a << 5) | (a >>> 27)) + (b ^ c ^ d));
                    e = d;
                    d = c;
                    c = (b << 30) | (b >>> 2);
                    b = a;
                    a = t;
                }

                // Adding into the stored hash chains the blocks: the next compress starts from
                // these words.
                state[82] += a;
                state[83] += b;
                state[84] += c;
                state[85] += d;
                state[86] += e;
            }
        }
    }
}
