/*
 * Reads and writes rows of the clubs table through the shared FooteoDatabaseHandler. open must run
 * before any other method, because the database field stays null until then and every query and
 * update uses it. Queries select the columns listed in allColumns, and cursorToClub reads them
 * back by position, so the two must keep the same order. The lookup methods catch exceptions and
 * return null or false, while the update and delete methods let exceptions reach the caller.
 */
package com.ixsaren.dbbridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsaren.persistency.Club;

import java.util.ArrayList;

public class ClubsDataSource {

  // Database fields
  private SQLiteDatabase database;

  private FooteoDatabaseHandler dbHelper;
  /**
   * This order fixes the indexes used in cursorToClub: 0 id, 1 is_selected, 2 name, through to 8
   * isSubscribed. The table's phone_number column is not selected.
   */
  private String[] allColumns = { FooteoDatabaseHandler.KEY_ID, FooteoDatabaseHandler.KEY_IS_SELECTED,
      FooteoDatabaseHandler.KEY_NAME, FooteoDatabaseHandler.KEY_API_URL, FooteoDatabaseHandler.KEY_PICTURE_PATH,
      FooteoDatabaseHandler.KEY_PERIOD_ID, FooteoDatabaseHandler.Key_Color1, FooteoDatabaseHandler.KEY_Color2
      ,FooteoDatabaseHandler.Key_is_subscribed };

  public ClubsDataSource(Context context) {
    this.dbHelper = FooteoDatabaseHandler.getInstance(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  /**
   * Closes the shared helper, which closes the database it opened for every data source using the
   * same instance.
   */
  public void close() {
    dbHelper.close();
  }

  /**
   * Inserts the club marked as selected and subscribed, whatever the Club object holds for those
   * values. It then reads the row back, so the returned object reflects what was stored. Any
   * exception is printed and null is returned.
   */
  public Club createClub(Club club) {
    Club cl = null;
    try {
      ContentValues values = new ContentValues();
      values.put(FooteoDatabaseHandler.KEY_ID, club.getId());
      values.put(FooteoDatabaseHandler.KEY_IS_SELECTED, 1);
      values.put(FooteoDatabaseHandler.KEY_NAME, club.getName());
      values.put(FooteoDatabaseHandler.KEY_API_URL, club.getUrlApi());
      values.put(FooteoDatabaseHandler.KEY_PICTURE_PATH, club.getSdCardPath());
      values.put(FooteoDatabaseHandler.KEY_PERIOD_ID, club.getPeriodId());
      values.put(FooteoDatabaseHandler.Key_Color1, club.getColor1());
      values.put(FooteoDatabaseHandler.KEY_Color2, club.getColor2());
      values.put(FooteoDatabaseHandler.Key_is_subscribed, 1);


      long insertId = database.insert(FooteoDatabaseHandler.TABLE_CLUBS, null, values);

      // insert returns the rowid, which equals id for an INTEGER PRIMARY KEY column. On failure it
      // returns -1, no row matches, and nothing is read, so null is returned.
      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_CLUBS, allColumns,
          FooteoDatabaseHandler.KEY_ID + " = " + insertId, null, null, null, null);

      if (cursor.moveToFirst())
        cl = cursorToClub(cursor);
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cl;
  }

  /**
   * Returns null when no club has this id, because the empty cursor is not read.
   */
  public Club getClubById(int idClub) {
    Club cl = null;
    try {
      String clause = FooteoDatabaseHandler.KEY_ID + " = ?";
      String id = idClub + "";
      String[] args = { id };

      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_CLUBS, allColumns, clause, args, null, null, null,
          null);

      if (cursor.moveToFirst())
        cl = cursorToClub(cursor);
      cursor.close();
    } catch (Exception e) {
    }
    return cl;
  }

  /**
   * Returns the first row whose is_selected is 1, or null when there is none. The query has no
   * ordering, so if several rows are selected, SQLite decides which one comes back.
   */
  public Club getSelectedClub() {
    Club cl = null;
    try {
      String clause = FooteoDatabaseHandler.KEY_IS_SELECTED + " = ?";
      int id = 1;
      String[] args = { id + "" };

      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_CLUBS, allColumns, clause, args, null, null, null,
          null);

      if (cursor.moveToFirst())
        cl = cursorToClub(cursor);
      cursor.close();
    } catch (Exception e) {
    }
    return cl;
  }

  public boolean hasClub(int idClub) {
    boolean exists = false;

    try {
      String clause = FooteoDatabaseHandler.KEY_ID + " = ?";
      String id = idClub + "";
      String[] args = { id };

      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_CLUBS, allColumns, clause, args, null, null, null,
          null);

      Club cl = null;
      if (cursor.moveToFirst())
        cl = cursorToClub(cursor);
      cursor.close();

      // cl stays null when no row was read, so exists is true exactly when the id is present.
      if (cl != null)
        exists = true;
    } catch (Exception e) {
    }
    return exists;
  }

  /**
   * Changes only the row with this id. Every other club keeps its current is_selected value.
   */
  public void updateIsSelected(int isSelected, int clubId) {
    ContentValues args = new ContentValues();
    args.put(FooteoDatabaseHandler.KEY_IS_SELECTED, isSelected);

    database.update(FooteoDatabaseHandler.TABLE_CLUBS, args, FooteoDatabaseHandler.KEY_ID + "=?", new String[] { clubId
        + "" });
  }

  public void updateIsSubscribed(int isSubscribed, int clubId){
    ContentValues args = new ContentValues();
    args.put(FooteoDatabaseHandler.Key_is_subscribed, isSubscribed);

    database.update(FooteoDatabaseHandler.TABLE_CLUBS, args, FooteoDatabaseHandler.KEY_ID + "=?", new String[] { clubId
            + "" });
  }

  /**
   * Removes only the clubs row. Team rows that reference this id through club_id stay in the teams
   * table.
   */
  public void deleteClub(int idClub) {
    database.delete(FooteoDatabaseHandler.TABLE_CLUBS, FooteoDatabaseHandler.KEY_ID + "=" + idClub, null);
  }

  public ArrayList<Club> getAllClubs() {
    ArrayList<Club> clubs = new ArrayList<Club>();
    try {
      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_CLUBS, allColumns, null, null, null, null, null);

      // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
      // skipped and an empty list is returned.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Club club = cursorToClub(cursor);
        clubs.add(club);
        cursor.moveToNext();
      }
      // Make sure to close the cursor
      cursor.close();
    } catch (Exception e) {
        // The query names the isSubscribed column, so it throws on a clubs table that lacks that
        // column. Here the column is added, and whatever was collected before the failure is
        // returned.
        String columns = "ALTER TABLE " + FooteoDatabaseHandler.TABLE_CLUBS
                + " ADD COLUMN " + FooteoDatabaseHandler.Key_is_subscribed +  " INTEGER";
        database.execSQL(columns);
    }
    return clubs;
  }

  /**
   * Reads by position, not by name, so it depends on the order of allColumns. The subscription
   * flag is assigned to the public field directly.
   */
  private Club cursorToClub(Cursor cursor) {
    Club club = new Club();
      club.setId(cursor.getInt(0));
      club.setName(cursor.getString(2));
      club.setUrlApi(cursor.getString(3));
      club.setSdCardPath(cursor.getString(4));
      club.setIsSelected(cursor.getInt(1));
      club.setPeriodId(cursor.getInt(5));
      club.setColor1(cursor.getString(6));
      club.setColor2(cursor.getString(7));
      club.isSubscribed = cursor.getInt(8);

    return club;
  }
}
