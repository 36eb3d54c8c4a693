/*
 * Records which club each team id belongs to, in the teams table, through the same shared
 * FooteoDatabaseHandler as the club data source. open must be called first to set the database
 * field. Teams are created one at a time, listed by club, and deleted for a whole club at once.
 */
package com.ixsaren.dbbridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class EquipesDataSource {

  // Database fields
  private SQLiteDatabase database;

  private FooteoDatabaseHandler dbHelper;
  /**
   * Index 0 is the team id, which is the value both read paths return.
   */
  private String[] allColumns = { FooteoDatabaseHandler.KEY_ID, FooteoDatabaseHandler.KEY_ID_CLUB };

  public EquipesDataSource(Context context) {
    this.dbHelper = FooteoDatabaseHandler.getInstance(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Returns the stored id, or 0 if the insert fails. A duplicate id, for example, makes insert
   * return -1, so no row is read.
   */
  public int createEquipe(int id, int idClub) {
    int idEquipe = 0;
    try {
      ContentValues values = new ContentValues();
      values.put(FooteoDatabaseHandler.KEY_ID, id);
      values.put(FooteoDatabaseHandler.KEY_ID_CLUB, idClub);

      long insertId = database.insert(FooteoDatabaseHandler.TABLE_EQUIPES, null, values);

      // Reading the row back by insertId works because id is an INTEGER PRIMARY KEY, so its rowid
      // equals the id.
      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_EQUIPES, allColumns,
          FooteoDatabaseHandler.KEY_ID + " = " + insertId, null, null, null, null);

      if (cursor.moveToFirst())
        idEquipe = cursor.getInt(0);
      cursor.close();

    } catch (Exception e) {
    }
    return idEquipe;
  }

  // get all equipes by idClub
  public ArrayList<Integer> getEquipesForClub(int idClub) {
    // Returns an empty list when the club has no teams and null when the query throws, so callers
    // can tell the two cases apart.
    ArrayList<Integer> eqs = null;
    try {
      eqs = new ArrayList<Integer>();
      String clause = FooteoDatabaseHandler.KEY_ID_CLUB + " = ?";
      String id = idClub + "";
      String[] args = { id };

      Cursor cursor = database.query(FooteoDatabaseHandler.TABLE_EQUIPES, allColumns, clause, args, null, null, null,
          null);

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        int equipe = cursor.getInt(0);
        eqs.add(equipe);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (Exception e) {
      eqs = null;
    }

    return eqs;
  }

  // delete all equipes of a club by idclub
  public boolean deleteEquipe(int idClub) {
    // True when at least one team row was removed. A club with no teams gives false.
    return database.delete(FooteoDatabaseHandler.TABLE_EQUIPES, FooteoDatabaseHandler.KEY_ID_CLUB + "=" + idClub, null) > 0;
  }
}
