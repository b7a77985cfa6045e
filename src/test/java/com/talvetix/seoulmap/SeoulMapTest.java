package com.talvetix.seoulmap;

import android.app.Activity;

import com.dw.view.MWMap;
import com.dw.view.MWMapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's map shows tiles from the app map server path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeoulMapTest {
    @Test
    public void showsTilesFromTheAppMapServer() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A map with the Korean layer is built first on the same activity, so the checks below
        // show that the later map keeps its own layer.
        new SeoulMap(activity, "key1", "emap_kor_normal");
        SeoulMap map = new SeoulMap(activity, "key1", "emap_eng_normal");
        assertEquals("emap_eng_normal", map.getTileLayer().getName());
        assertTrue(map.getTileLayer().getURL(), map.getTileLayer().getURL().startsWith("http://127.0.0.1:18080/smgis/apps/mapsvr.do?cmd=getTileMap&key=key1&URL=/emap/eng/"));
        MWMapTest.show(activity, map, 953000, 1951000, 9);
        assertEquals(4, map.getPixelPerMeter(), 0);
    }
}
