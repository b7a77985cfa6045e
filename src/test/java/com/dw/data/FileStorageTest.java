/*
 * Tests FileStorage on two paths. readLayer reads a binary layer file built by DwPart and returns
 * features that depend on the map's private floor value. The building cache, filled from
 * StandInServer, keeps its stored files when a second map loads a building that has not changed.
 */
package com.dw.data;

import android.app.Activity;

import com.dw.example.MapViewSDKActivity_ktnetTest;
import com.dw.layer.ShapeLayer;
import com.dw.overlay.geo.Polygon;
import com.dw.view.MWMap;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.DwPart;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reading the binary layers and the offline building cache. */
@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets MWMap's private floor field by reflection; the reads below differ only by this value.
     */
    private static void floor(MWMap map, float floor) throws Exception {
        java.lang.reflect.Field f = MWMap.class.getDeclaredField("floor");
        f.setAccessible(true);
        f.setFloat(map, floor);
    }

    @Test
    public void readsTheBlockOfTheMapsFloor() throws Exception {
        StringBuilder features = new StringBuilder();
        // 400 floor-1 line features, each with a different end point, come first, so the floor -1
        // and floor 2 features follow a long run of floor-1 data.
        for (int i = 0; i < 400; i++) features.append("{\"floor\": 1, \"type\": \"LineString\", \"coords\": [[0, 0], [1, ").append(i).append("]], \"attr\": [\"L\"]},");
        String layer = "{\"attrs\": [[\"name\", \"STRING\"]], \"features\": [" + features
                + "{\"floor\": -1, \"type\": \"Polygon\", \"coords\": [[[0, 0], [4, 0], [4, 4], [0, 0]]], \"attr\": [\"basement\"]},"
                + "{\"floor\": 2, \"type\": \"Polygon\", \"coords\": [[[0, 0], [9, 0], [9, 9], [0, 0]], [[1, 1], [2, 1], [2, 2], [1, 1]]], \"attr\": [\"second\"]}]}";
        byte[] bin = DwPart.binaryLayer(JsonParser.parseString(layer).getAsJsonObject());
        // Guards that premise: the built file must exceed 16000 bytes.
        assertTrue(bin.length > 16000);
        MWMap map = new MWMap(activity, true);
        // Stored under FileStorage.VECTOR as building b1, layer rooms, the names passed to
        // readLayer below.
        File file = new File(FileStorage.VECTOR + "b1/rooms.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bin);

        ShapeLayer noFloor = new ShapeLayer("rooms", 1, map);
        map.getFileStorage().readLayer("b1", noFloor);
        // With the floor field as the new map left it, the first feature read is the basement
        // polygon from floor -1.
        assertEquals("basement", noFloor.getGeometrys().get(0).getAttr("name"));

        floor(map, 2f);
        ShapeLayer second = new ShapeLayer("rooms", 1, map);
        map.getFileStorage().readLayer("b1", second);
        // Floor 2 gives only the polygon with a hole; its bounds come from the outer ring, so max
        // X is 9.
        assertEquals(1, second.size());
        assertEquals("second", second.getGeometrys().get(0).getAttr("name"));
        assertEquals(9, ((Polygon) second.getGeometrys().get(0)).getEnv().getMaxX(), 0);

        floor(map, 3f);
        ShapeLayer none = new ShapeLayer("rooms", 1, map);
        map.getFileStorage().readLayer("b1", none);
        // No feature is on floor 3, so the layer stays empty.
        assertEquals(0, none.size());
    }

    @Test
    public void cachedBuildingIsKeptWhenTheServerSendsNoChanges() throws Exception {
        StandInServer.start();
        // The first map fetches building 1022 from the server and caches its layers as .bin files.
        MWMap first = new MWMap(activity, true);
        first.setIndoorMap("1022");
        MapViewSDKActivity_ktnetTest.waitFor(() -> first.getShapeLayer("time_network") != null);
        File shops = new File(FileStorage.VECTOR + "1022/DAWUL_bg_expansion_shop_a1.bin");
        assertTrue(shops.isFile());
        // Marks the cached file with a fixed old time; if the second load rewrote the file, the
        // time would change.
        shops.setLastModified(1000000000000L);

        MWMap second = new MWMap(activity, true);
        second.setIndoorMap("1022");
        MapViewSDKActivity_ktnetTest.waitFor(() -> second.getShapeLayer("time_network") != null);
        // An unchanged time means the file was not written again, yet the layer still has its two
        // shops and the building's map info is still readable.
        assertEquals(1000000000000L, shops.lastModified());
        assertEquals(2, second.getShapeLayer("DAWUL_bg_expansion_shop_a1").size());
        assertEquals("230/230/220", second.getFileStorage().readBuild("1022").getMapInfo().getBackgroundColor());
    }
}
