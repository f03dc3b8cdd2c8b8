/*
 * Owns the single track database and shares one open connection among callers through a counter.
 * Callers pair openDatabase with closeDatabase: the first open creates the connection and the last
 * close shuts it. Both methods are synchronized, so threads agree on the count.
 */
package luo.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import luo.app.App;

/** The saved tracks: one row per track in table {@code track}; start_time is "yyyy-MM-dd HH:mm:ss". */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private final Context context;
    private int openCount;
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, "track.db", null, 1);
        this.context = context;
    }

    /** One helper per application, opened on the application context. */
    public static synchronized DatabaseHelper getInstance() {
        // Also rebuilt when App.instance is a different object from the one this helper was made
        // with.
        if (instance == null || instance.context != App.instance) instance = new DatabaseHelper(App.instance);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time TEXT, name TEXT,"
                + " vehicle TEXT, stop_time TEXT, duration INTEGER, distance REAL, max_speed REAL,"
                + " average_speed REAL, max_altitude REAL, point_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database for one more user. */
    public synchronized SQLiteDatabase openDatabase(String tag) {
        // Example: two opens and then one close leave the database open; the second close shuts
        // it.
        if (openCount++ == 0) database = getWritableDatabase();
        return database;
    }

    /** Closes the database when its last user is done with it. */
    public synchronized void closeDatabase(String tag) {
        // A close while the count is already 0 is ignored.
        if (openCount > 0 && --openCount == 0) database.close();
    }
}
