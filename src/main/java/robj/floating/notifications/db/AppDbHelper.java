/*
 * Stores per-app settings and a list of blacklisted package names in SQLite, reached through one
 * shared helper from getInstance. Each save replaces a whole table: the matching delete method
 * empties it, then every item is inserted inside one transaction. Each load reads every row back,
 * sorted by package name descending. AppObject fields map to the entry table through the paired
 * readAppObject and writeAppObject, while the blacklist table holds bare package strings; onCreate
 * builds schema version 3 and onUpgrade adds missing columns to older databases.
 */
package robj.floating.notifications.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import robj.floating.notifications.App;
import robj.floating.notifications.models.AppObject;

public class AppDbHelper extends SQLiteOpenHelper {

    /**
     * App.getInstance() must return a live instance before the first call; the version 3 given
     * here decides whether onCreate or onUpgrade runs when the database is opened.
     */
    public AppDbHelper() {
        super(App.getInstance().getApplicationContext(), "FeedReader.db", null, 3);
    }

    /**
     * Creates the helper on the first call and returns that same object on every later call.
     */
    public static AppDbHelper getInstance() {
        if (instance == null) {
            instance = new AppDbHelper();
        }
        return instance;
    }

    /**
     * Each flag column holds an integer and reads as true when above zero, so 1 gives true and 0
     * gives false; ext_id stays an int. Column order must follow the AppObject constructor's
     * parameter order. enabled is set true on every loaded row because no column stores it.
     */
    private AppObject readAppObject(Cursor cursor) {
        AppObject app = new AppObject(
                cursor.getString(cursor.getColumnIndex("package")),
                cursor.getInt(cursor.getColumnIndex("extended")) > 0,
                cursor.getInt(cursor.getColumnIndex("stack")) > 0,
                cursor.getInt(cursor.getColumnIndex("appicon")) > 0,
                cursor.getInt(cursor.getColumnIndex("actionbuttons")) > 0,
                cursor.getInt(cursor.getColumnIndex("screenon")) > 0,
                cursor.getInt(cursor.getColumnIndex("pin")) > 0,
                cursor.getInt(cursor.getColumnIndex("chathead")) > 0,
                cursor.getInt(cursor.getColumnIndex("headsup")) > 0,
                cursor.getInt(cursor.getColumnIndex("is_ext")) > 0,
                cursor.getInt(cursor.getColumnIndex("ext_id")));
        app.enabled = true;
        return app;
    }

    /**
     * Column names do not all match field names, for example "pin" holds pinned, so readAppObject
     * must keep the same pairing. Every key is set on each call, so a reused ContentValues carries
     * nothing over from the last row.
     */
    private void writeAppObject(ContentValues values, AppObject app) {
        values.put("package", app.packageName);
        values.put("extended", app.expanded);
        values.put("stack", app.stack);
        values.put("appicon", app.appIcon);
        values.put("actionbuttons", app.actionButtons);
        values.put("screenon", app.screenOn);
        values.put("pin", app.pinned);
        values.put("chathead", app.chathead);
        values.put("headsup", app.headsUp);
        values.put("is_ext", app.isExtension);
        values.put("ext_id", app.extensionId);
    }

    public void saveBlacklist(ArrayList<String> blacklist) {
        // Old rows are deleted before, and outside, the insert transaction, so a null list just
        // clears the blacklist.
        deleteBlacklist();

        long then = System.currentTimeMillis();

        if (blacklist != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();

            // One ContentValues is reused and put replaces its package key on each pass;
            // duplicates in the list become separate rows because the table has no unique
            // constraint.
            for (String app : blacklist) {
                values.put("package", app);
                db.insert("blacklist", null, values);
            }

            // Marking success before endTransaction commits all the inserts together; without it,
            // endTransaction rolls them back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        Log.i("Save", "Blacklist " + (System.currentTimeMillis() - then) + " ms");
    }

    public ArrayList<String> loadBlacklist() {
        long then = System.currentTimeMillis();

        ArrayList<String> blacklist = new ArrayList<>();

        String[] projection = {"_id", "package"};

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                "blacklist",
                projection,
                null,
                null,
                null,
                null,
                "package DESC"
        );

        // moveToFirst returns false on an empty table, which gives an empty list; otherwise the
        // first row is read before moveToNext walks the rest, in descending order, so "com.b"
        // comes before "com.a".
        if (cursor.moveToFirst()) {
            blacklist.add(cursor.getString(cursor.getColumnIndex("package")));

            while (cursor.moveToNext()) {
                blacklist.add(cursor.getString(cursor.getColumnIndex("package")));
            }
        }

        cursor.close();

        Log.i("Read", "DB " + (System.currentTimeMillis() - then) + " ms, " + blacklist.size() + " blacklist");

        return blacklist;
    }

    public void saveApps(ArrayList<AppObject> apps) {
        // Same replace-all pattern as saveBlacklist: entries are cleared first, so passing null
        // wipes all app settings.
        deleteApps();

        long then = System.currentTimeMillis();

        if (apps != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();

            for (AppObject app : apps) {
                writeAppObject(values, app);
                db.insert("entry", null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        Log.i("Save", "Apps " + (System.currentTimeMillis() - then) + " ms");
    }

    public ArrayList<AppObject> loadApps() {
        long then = System.currentTimeMillis();

        ArrayList<AppObject> apps = new ArrayList<>();

        String[] projection = {
                "_id",
                "package",
                "extended",
                "stack",
                "appicon",
                "actionbuttons",
                "screenon",
                "pin",
                "chathead",
                "headsup",
                "is_ext",
                "ext_id"
        };

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                "entry",
                projection,
                null,
                null,
                null,
                null,
                "package DESC"
        );

        if (cursor.moveToFirst()) {
            apps.add(readAppObject(cursor));

            while (cursor.moveToNext()) {
                apps.add(readAppObject(cursor));
            }
        }

        cursor.close();

        Log.i("Read", "DB " + (System.currentTimeMillis() - then) + " ms, " + apps.size() + " apps");

        return apps;
    }

    public void deleteApps() {
        long then = System.currentTimeMillis();

        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("entry", null, null);

        Log.i("Delete", "Apps " + (System.currentTimeMillis() - then) + " ms");
    }

    public void deleteBlacklist() {
        long then = System.currentTimeMillis();

        SQLiteDatabase db = getWritableDatabase();
        db.delete("blacklist", null, null);

        Log.i("Delete", "Blacklist " + (System.currentTimeMillis() - then) + " ms");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version 3 schema in one step, so a fresh database never runs onUpgrade; these
        // column names must stay in step with readAppObject, writeAppObject and the projection in
        // loadApps.
        db.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY,package TEXT,extended INTEGER,stack INTEGER,appicon INTEGER,actionbuttons INTEGER,screenon INTEGER,pin INTEGER,chathead INTEGER,headsup INTEGER,is_ext INTEGER,ext_id INTEGER )");
        db.execSQL("CREATE TABLE blacklist (_id INTEGER PRIMARY KEY,package TEXT )");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routed to onUpgrade in place of the SQLiteOpenHelper default, which throws on a
        // downgrade; every branch there needs oldVersion below newVersion, so a downgrade leaves
        // the schema as it is.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch covers one exact pair of versions; any other pair changes nothing.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE entry ADD COLUMN is_ext INTEGER");
        } else if (oldVersion == 2 && newVersion == 3) {
            db.execSQL("ALTER TABLE entry ADD COLUMN ext_id INTEGER");
        } else if (oldVersion == 1 && newVersion == 3) {
            db.execSQL("ALTER TABLE entry ADD COLUMN is_ext INTEGER");
            // Only this path gives existing rows an ext_id of -1; after the 2 to 3 step, existing
            // rows hold NULL in the new column.
            db.execSQL("ALTER TABLE entry ADD COLUMN ext_id INTEGER DEFAULT -1");
        }
    }

    private static AppDbHelper instance;
}
