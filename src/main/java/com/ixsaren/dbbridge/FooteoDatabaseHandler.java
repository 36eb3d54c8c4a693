/*
 * Creates and opens the app's SQLite database, which holds a clubs table and a teams table linked
 * through the teams' club_id column. One instance is shared through getInstance. The public table
 * and column names are what the data sources use to build their queries and read their cursors.
 * onCreate builds both tables when the database file is first created, and onUpgrade adds the
 * subscription column to clubs.
 */
package com.ixsaren.dbbridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FooteoDatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "footeodb";

    // Clubs table name
    public static final String TABLE_CLUBS = "clubs";

    // Equipes table name
    public static final String TABLE_EQUIPES = "teams";

    // Clubs Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_IS_SELECTED = "is_selected";
    public static final String KEY_PICTURE_PATH = "picture_path";
    public static final String KEY_PH_NO = "phone_number";
    public static final String KEY_PERIOD_ID = "period_id";

    // Equipes Table Columns names
    public static final String KEY_ID_CLUB = "club_id";

    public static final String Key_Color1= "color1";
    public static final String KEY_Color2= "color2";
    public static final String Key_is_subscribed = "isSubscribed";

    /**
     * Created on the first getInstance call and kept from then on, so the context passed in that
     * first call is the one the helper holds.
     */
    private static FooteoDatabaseHandler instance = null;

    private FooteoDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static FooteoDatabaseHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new FooteoDatabaseHandler(ctx);
        }
        return instance;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns in order: id, is_selected, name, api_url, picture_path, phone_number, period_id,
        // color1, color2, isSubscribed. The data sources select columns by name, so this physical
        // order does not change their cursor indexes.
        String CREATE_CLUBS_TABLE = "CREATE TABLE " + TABLE_CLUBS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_IS_SELECTED
                + " INTEGER," + KEY_NAME + " TEXT," + KEY_API_URL + " TEXT," + KEY_PICTURE_PATH + " TEXT," + KEY_PH_NO + " TEXT,"
                + KEY_PERIOD_ID + " INTEGER,"+ Key_Color1 + " TEXT,"+ KEY_Color2 + " Text," + Key_is_subscribed + " INTEGER)";

        db.execSQL(CREATE_CLUBS_TABLE);

        String CREATE_EQUIPES_TABLE = "CREATE TABLE " + TABLE_EQUIPES + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ID_CLUB
                + " INTEGER)";
        db.execSQL(CREATE_EQUIPES_TABLE);

    }

    // Upgrading Database: adds the subscription column to the clubs table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ALTER TABLE fails if isSubscribed already exists, as it does in a table built by
        // onCreate with this schema.
        String columns = "ALTER TABLE " + FooteoDatabaseHandler.TABLE_CLUBS
                + " ADD COLUMN " + FooteoDatabaseHandler.Key_is_subscribed +  " INTEGER";
        db.execSQL(columns);
    }

}
