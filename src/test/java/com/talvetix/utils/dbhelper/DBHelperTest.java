/*
 * Tests the SQLite-backed helpers for config, favorites, stamps, post scripts and nearby places,
 * each built on the Robolectric application context. Each helper is opened with openWrite or
 * openRead before its setters and getters are called, and it is closed afterwards. The tests
 * expect a second write with the same key to replace the earlier row instead of adding one. They
 * also expect blank keys or values to be refused with false, and absent rows to read back as null
 * or as an Intent without extras. The row counts assume every test starts with empty tables.
 */
package com.talvetix.utils.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configStoresUpdatesAndRefusesBlankValues() {
        // openWrite hands back the helper, so the same object is used for the reads and for the
        // final closeWrite.
        DBHelper_Config config = new DBHelper_Config(context).openWrite();
        assertTrue(config.setConfig("Language", "1"));
        assertTrue(config.setConfig("Language", "2"));
        // A value made of one space counts as blank, so setConfig returns false and stores
        // nothing; that is why AppVersion reads back as null below.
        assertFalse(config.setConfig("AppVersion", " "));
        assertEquals("2", config.getConfig("Language"));
        assertNull(config.getConfig("AppVersion"));
        // Two writes to Language plus one refused write leave one row, which shows that setConfig
        // updates by key instead of inserting again.
        assertEquals(1, config.selectConfig().getCount());
        config.closeWrite();
    }

    @Test
    public void favoriteStoresOneBundlePerCodeNameAndSurvivesAnUpgrade() {
        DBHelper_Favorite favorite = new DBHelper_Favorite(context).openWrite();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "Gate");
        // The same Bundle is reused, and its Title is changed before the second write, so the
        // stored row must take the later content.
        assertTrue(favorite.setFavorite("Spot_1", bundle));
        bundle.putString("Title", "Old gate");
        assertTrue(favorite.setFavorite("Spot_1", bundle));
        // A code name of one space is refused just like a blank config value.
        assertFalse(favorite.setFavorite(" ", bundle));
        favorite.closeWrite();

        // The reads below run on a read handle opened after closeWrite, not on the handle that did
        // the writes.
        favorite.openRead();
        // getFavorite returns an Intent whose "bundle" extra holds the stored Bundle, and the
        // second write's Title is the one that wins.
        assertEquals("Old gate", favorite.getFavorite("Spot_1").getBundleExtra("bundle").getString("Title"));
        // An unknown code name still yields an Intent, but one without a codeName extra, so the
        // test reads the extra instead of comparing the Intent to null.
        assertNull(favorite.getFavorite("Spot_2").getStringExtra("codeName"));
        assertEquals(1, favorite.selectFavorite().getCount());
        favorite.closeRead();

        // DatabaseHelper is an inner class, so it has to be created through an enclosing
        // DBHelper_Favorite instance.
        DBHelper_Favorite.DatabaseHelper helper = favorite.new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onUpgrade(db, 1, 2);
        // The query does not throw, so tb_favorite still exists after onUpgrade from 1 to 2, and
        // the test expects it to hold no rows.
        assertEquals(0, db.rawQuery("select * from tb_favorite", null).getCount());
        helper.close();
    }

    @Test
    public void stampStoresOneTimePerCodeName() {
        DBHelper_Stamp stamp = new DBHelper_Stamp(context).openWrite();
        assertTrue(stamp.setStamp("Spot_1", "1000"));
        assertTrue(stamp.setStamp("Spot_1", "2000"));
        // Spot_1 written twice plus Spot_2 once gives two rows, and Spot_1 keeps the later time,
        // "2000".
        assertTrue(stamp.setStamp("Spot_2", "3000"));
        assertEquals("2000", stamp.getStamp("Spot_1").getStringExtra("miliSecond"));
        assertEquals(2, stamp.getStampCount());
        stamp.closeWrite();
    }

    @Test
    public void postScriptKeepsItsImageWhenUpdatedWithoutOne() {
        DBHelper_PostScript postScript = new DBHelper_PostScript(context).openWrite();
        assertTrue(postScript.setPostScript("Title", "Spot_1", "Nice", "1.png", 37.5, 127.0, "1000"));
        // The update passes an empty image, yet the stored "1.png" stays while the comment,
        // coordinates and time take the new values.
        assertTrue(postScript.setPostScript("Title", "Spot_1", "Nicer", "", 37.6, 127.1, "2000"));
        Intent row = postScript.getPostScript("Spot_1");
        assertEquals("Nicer", row.getStringExtra("comment"));
        assertEquals("1.png", row.getStringExtra("image"));
        // A delta of 0 requires the stored double to come back exactly as 37.6.
        assertEquals(37.6, row.getDoubleExtra("mapLat", 0), 0);
        assertTrue(postScript.deletePostScript("Spot_1"));
        assertEquals(0, postScript.selectPostScript().getCount());
        postScript.closeWrite();
    }

    @Test
    public void nearByStoresFindsAndDeletesAPlace() {
        DBHelper_NearBy nearBy = new DBHelper_NearBy(context).openRead();
        // insertFavorite returns the new row id, and isFavorite later returns that same id when
        // looked up by its second argument.
        long id = nearBy.insertFavorite("39", "100", "Cafe", "Jung-gu", "37.5", "127.0", "http://img.example/1.png");
        assertTrue(nearBy.checkFavorite("39", "100"));
        // checkFavorite matches on both of its arguments: "100" paired with "39" is found, while
        // "100" paired with "32" is not.
        assertFalse(nearBy.checkFavorite("32", "100"));
        nearBy.closeRead();
        // isFavorite is called here with no handle open.
        assertEquals(id, nearBy.isFavorite("100"));
        nearBy.openWrite();
        assertTrue(nearBy.deleteFavorite(id));
        nearBy.closeWrite();
        // Once the row is deleted, isFavorite returns 0 for the same key.
        assertEquals(0, nearBy.isFavorite("100"));
    }
}
