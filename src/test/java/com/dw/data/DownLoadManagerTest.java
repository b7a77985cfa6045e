/*
 * Checks on a map served by StandInServer that the tile layer maps tile indexes to URLs and
 * bounds, and that cancelTileDownLoad for an area drops queued downloads of tiles inside it while
 * other tiles still load. The download queue is stopped while tiles are queued, so the cancel runs
 * before any fetch.
 */
package com.dw.data;

import android.app.Activity;

import com.dw.example.MapViewSDKActivity_ktnetTest;
import com.dw.layer.TileLayer;
import com.dw.overlay.geo.Envelope;
import com.dw.view.MWMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The tile grid and the cancelling of tile downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {
    /**
     * Builds a tile as the download manager takes it: indexes, level, the layer's bounds for that
     * tile and a name level_x_y.png, e.g. 10_441_445.png.
     */
    private static Tile tile(TileLayer layer, int x, int y, int level) {
        Tile t = new Tile();
        t.setxIdx(x);
        t.setyIdx(y);
        t.setLevel(level);
        t.setEnv(layer.getTileMbr(x, y, level));
        t.setTileName(level + "_" + x + "_" + y + ".png");
        return t;
    }

    @Test
    public void tilesInTheLeftAreaAreCancelled() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MWMap map = new MWMap(activity, true);
        TileLayer layer = map.getTileLayer();
        assertEquals("http://tiles.example:8090/01_jk/v11_re_20140730/9/0/441/0/9_441_445.png", layer.getTileUrlPath(441, 445, 10, true));
        Envelope left = layer.getTileMbr(441, 445, 10);
        // Left edge of column 441: 254440 + 441 × 1600 = 960040.
        assertEquals(254440 + 441 * 1600, left.getMinX(), 0);
        // With the box shrunk by 10, it must no longer reach the neighbouring tiles, so getTiles
        // at level 10 finds exactly one.
        left.expandBy(-10);
        assertEquals(1, layer.getTiles(left, 10).size());

        DownLoadManager dm = map.getDownloadManager();
        // Stopping the queue first keeps both tiles waiting, so the cancel can only act on queued
        // work.
        dm.queue.stop();
        Tile gone = tile(layer, 441, 445, 10), kept = tile(layer, 442, 445, 10);
        dm.getTileImage(gone);
        dm.getTileImage(kept);
        dm.cancelTileDownLoad(left, 10);
        dm.queue.start();
        // Waits for the kept tile, then settles so that any download of the cancelled one would
        // also have landed before its image is checked for null.
        MapViewSDKActivity_ktnetTest.waitFor(() -> kept.getImg() != null);
        MapViewSDKActivity_ktnetTest.settle();
        assertNotNull(kept.getImg());
        assertNull(gone.getImg());
    }
}
