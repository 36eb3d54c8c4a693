/*
 * Exercises the two database data sources directly, without screens. One test stores, flags, finds
 * and deletes clubs, and the other keeps teams per club. Helpers build a club whose url and period
 * follow from its id, dump every stored club's flags as id:selected/subscribed, and list the ids
 * of a club list.
 */
package com.ixsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.dbbridge.EquipesDataSource;
import com.ixsaren.dbbridge.FooteoDatabaseHandler;
import com.ixsaren.persistency.Club;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataSourcesTest extends AppTest {

	/**
	 * The period id is ten times the id, so club 3 gives 30 and the stored value can be checked.
	 * Both flags start at 0.
	 */
	static Club club(int id, String name) {
		Club club = new Club();
		club.setId(id);
		club.setName(name);
		club.setUrlApi(API + "clubs/" + id + ".xml");
		club.setPeriodId(id * 10);
		club.setIsSelected(0);
		club.isSubscribed = 0;
		return club;
	}

	/** "is_selected/isSubscribed" of every stored club, in id order. */
	static String flags() {
		// Reads the table itself, so the flags appear as stored: club 1 selected and subscribed
		// prints as 1:1/1.
		Cursor c = FooteoDatabaseHandler.getInstance(context()).getReadableDatabase()
				.rawQuery("SELECT id, is_selected, isSubscribed FROM clubs ORDER BY id", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getInt(0)).append(':').append(c.getInt(1)).append('/').append(c.getInt(2)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	static List<Integer> ids(List<Club> clubs) {
		List<Integer> ids = new ArrayList<>();
		for (Club club : clubs) ids.add(club.getId());
		return ids;
	}

	@Test
	public void clubsAreStoredSelectedAndSubscribedAndChangeOneByOne() {
		ClubsDataSource clubs = clubs();
		assertNull(clubs.getSelectedClub());
		assertFalse(clubs.hasClub(1));

		// createClub returns the club as stored, subscribed (the trailing 1) even though it was
		// built with both flags at 0.
		Club stored = clubs.createClub(club(3, "OC Vénissieux"));
		assertEquals("OC Vénissieux " + API + "clubs/3.xml 30 1",
				stored.getName() + " " + stored.getUrlApi() + " " + stored.getPeriodId() + " " + stored.isSubscribed);
		clubs.createClub(club(1, "FC Lyon"));
		clubs.createClub(club(2, "AS Villeurbanne"));
		// Every created club is stored selected and subscribed, so several clubs can be selected
		// at once.
		assertEquals("1:1/1 2:1/1 3:1/1", flags());
		assertEquals(Arrays.asList(1, 2, 3), ids(clubs.getAllClubs()));
		assertTrue(clubs.hasClub(2));
		assertEquals("FC Lyon", clubs.getClubById(1).getName());

		// The update methods take the flag value first, then the club id.
		clubs.updateIsSelected(0, 1);
		clubs.updateIsSelected(0, 2);
		clubs.updateIsSubscribed(0, 3);
		assertEquals("1:0/1 2:0/1 3:1/0", flags());
		// getSelectedClub finds club 3, the only one still selected; once that flag clears, it
		// returns null.
		assertEquals(3, clubs.getSelectedClub().getId());
		clubs.updateIsSelected(0, 3);
		assertNull(clubs.getSelectedClub());

		clubs.deleteClub(2);
		assertFalse(clubs.hasClub(2));
		assertEquals(Arrays.asList(1, 3), ids(clubs.getAllClubs()));
	}

	@Test
	public void teamsAreKeptPerClub() {
		EquipesDataSource teams = new EquipesDataSource(context());
		teams.open();
		// createEquipe returns the team id it stored, or 0 when it refuses the team.
		assertEquals(4, teams.createEquipe(4, 1));
		assertEquals(9, teams.createEquipe(9, 1));
		assertEquals(21, teams.createEquipe(21, 2));
		assertEquals(0, teams.createEquipe(4, 2)); // a duplicate id is refused
		assertEquals(Arrays.asList(4, 9), teams.getEquipesForClub(1));
		assertEquals(Arrays.asList(21), teams.getEquipesForClub(2));

		// deleteEquipe takes a club id and removes all of that club's teams. It returns true when
		// rows were removed, so a second call returns false.
		assertTrue(teams.deleteEquipe(1));
		assertEquals(Arrays.asList(), teams.getEquipesForClub(1));
		assertEquals(Arrays.asList(21), teams.getEquipesForClub(2));
		assertFalse(teams.deleteEquipe(1));
	}
}
