/*
 * Loads map tile images from external storage and hands them to an MWMap for drawing, keeping the
 * tile folder path, the parsed tile map description and the indoor flags as instance state.
 * setTileBasePath rewrites the url of the first parsed map description and refreshes the map, so
 * setTileMapInfos must run before it for the path to reach the map. getTileImage needs
 * initIpManager, which sets up the Universal Image Loader, and setMap to have run first. setup
 * builds a shared Volley queue and an in-memory bitmap cache, which loadLocalImage depends on.
 */
package com.dw.utils.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import android.util.LruCache;
import com.dw.data.Tile;
import com.dw.view.MWMap;
import com.gis.protocol.freegis2.TileMapInfos;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IndoorPositioningManager {
    private String tileBasePath = "";

    /**
     * Built once at construction, while the path field still holds its initial value, so later
     * setTileBasePath calls do not change the url in this text; its 16 levels halve in scale from
     * 2048 at level 0 to 0.0625 at level 15.
     */
    public final String TILE_JSON_INDOOR = "{\"tileMapInfo\":[{\"url\":\""+getTileBasePath()+"\",\"levelInfos\":[{\"scale\":2048.0,\"levelId\":0},{\"scale\":1024.0,\"levelId\":1},{\"scale\":512.0,\"levelId\":2},{\"scale\":256.0,\"levelId\":3},{\"scale\":128.0,\"levelId\":4},{\"scale\":64.0,\"levelId\":5},{\"scale\":32.0,\"levelId\":6},{\"scale\":16.0,\"levelId\":7},{\"scale\":8.0,\"levelId\":8},{\"scale\":4.0,\"levelId\":9},{\"scale\":2.0,\"levelId\":10},{\"scale\":1.0,\"levelId\":11},{\"scale\":0.5,\"levelId\":12},{\"scale\":0.25,\"levelId\":13},{\"scale\":0.125,\"levelId\":14},{\"scale\":0.0625,\"levelId\":15}],\"mbr\":{\"maxx\":1892700.0,\"maxy\":2871137.0,\"minx\":254440.0,\"miny\":1232737.0},\"name\":\"normal\",\"originY\":1232737.0,\"originX\":254440.0,\"imageSize\":400}]}";
    /**
     * Same extent, origin and 400-pixel image size as the indoor text, but only levels 0 to 13,
     * ending at scale 0.25.
     */
    public final String TILE_JSON_OUTDOOR = "{\"tileMapInfo\":[{\"url\":\""+getTileBasePath()+"\",\"levelInfos\":[{\"scale\":2048.0,\"levelId\":0},{\"scale\":1024.0,\"levelId\":1},{\"scale\":512.0,\"levelId\":2},{\"scale\":256.0,\"levelId\":3},{\"scale\":128.0,\"levelId\":4},{\"scale\":64.0,\"levelId\":5},{\"scale\":32.0,\"levelId\":6},{\"scale\":16.0,\"levelId\":7},{\"scale\":8.0,\"levelId\":8},{\"scale\":4.0,\"levelId\":9},{\"scale\":2.0,\"levelId\":10},{\"scale\":1.0,\"levelId\":11},{\"scale\":0.5,\"levelId\":12},{\"scale\":0.25,\"levelId\":13}],\"mbr\":{\"maxx\":1892700.0,\"maxy\":2871137.0,\"minx\":254440.0,\"miny\":1232737.0},\"name\":\"normal\",\"originY\":1232737.0,\"originX\":254440.0,\"imageSize\":400}]}";


    private boolean isIndoorPositioningMode = false;
    /**
     * Static, so the queue and loader are created once and shared by every instance; the loader
     * keeps the cache of whichever instance ran setup first.
     */
    private static RequestQueue volleyImageRequestQueue;
    private static ImageLoader imageLoader;
    private ImageCache imageCache;
    private TileMapInfos tileMapInfos = null;
    private MWMap map = null;
    private Context context = null;
    private boolean isIndoor = false;


    public void initIpManager(Context context) {
        this.context = context;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    public boolean isIndoor() {
        return isIndoor;
    }

    public void setIndoor(boolean isIndoor) {
        this.isIndoor = isIndoor;
    }

    public boolean isIndoorPositioningMode() {
        return isIndoorPositioningMode;
    }

    public void setIndoorPositioningMode(boolean isIndoorPositioningMode) {
        this.isIndoorPositioningMode = isIndoorPositioningMode;
    }

    public String getTileBasePath() {
        return tileBasePath;
    }

    public void setTileBasePath(String path, boolean isIndoor) {
        this.isIndoor = isIndoor;

        // The stored path is always rooted at the external storage directory; for example, path
        // "tiles" becomes that directory followed by "/tiles".
        this.tileBasePath = Environment.getExternalStorageDirectory()+ "/" + path;
        // Without parsed map infos, only the path and the indoor flag change; otherwise the first
        // entry's url is replaced and the map is redrawn if one is attached.
        if (this.tileMapInfos == null) return;
        this.tileMapInfos.getTileMapInfo().get(0).setUrl(this.tileBasePath);
        if (map != null) {
            map.reflashMap();
        }
    }

    public void getTileImage(final Tile tile) {
        String url;
        // Throws before the try block if no map is set; the tile layer builds the file path from
        // the base path and the tile's x index, y index and level.
        url = "file:///"+map.getTileLayer().getTileUrlPathUseIPMode(tileBasePath, tile.getxIdx(), tile.getyIdx(), tile.getLevel(), true);
        try {
            // Decodes synchronously on the calling thread; any failure while loading or drawing is
            // only printed, leaving the tile undrawn.
            Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(url);
            tile.setImg(bitmap);

            map.drawTile(tile, false);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    private void loadLocalImage(final String path, final ImageListener listener) {
        // imageCache exists only after setup. A hit is reported at once with fromCache true; on a
        // miss the listener is first called with a null bitmap, then again with either the decoded
        // bitmap (fromCache false) or an error.
        Bitmap bitmap = imageCache.getBitmap(path);
        if (bitmap != null) {
            listener.onImageReady(bitmap, path, true);
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                listener.onImageReady(null, path, true);
            }

            @Override
            protected Bitmap doInBackground(Void... v) {
                // A null or empty path yields null, which onPostExecute reports through
                // onErrorOccurred instead of passing it to the decoder.
                if (path == null || path.length() == 0) return null;
                return BitmapFactory.decodeFile(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onErrorOccurred(new NullPointerException("Couldn't load image: " + path), path);
                } else {
                    // Cached under the file path, so the next request for the same file hits the
                    // cache.
                    imageCache.putBitmap(path, bitmap);
                    listener.onImageReady(bitmap, path, false);
                }
            }
        }.execute();
    }

    public TileMapInfos getTileMapInfos() {
        return tileMapInfos;
    }

    public void setTileMapInfos(TileMapInfos tileMapInfos) {
        this.tileMapInfos = tileMapInfos;
    }

    public void setTileMapInfos(String tileMapInfosString) {
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        TileMapInfos tileMapInfos = gson.fromJson(tileMapInfosString, TileMapInfos.class);
        this.tileMapInfos = tileMapInfos;
    }

    public MWMap getMap() {
        return map;
    }

    public void setMap(MWMap map) {
        this.map = map;
    }

    public String getTileInfosJson() {
        // setTileBasePath also sets this flag, so the choice follows the last path that was set.
        if (this.isIndoor) {
            return TILE_JSON_INDOOR;
        } else {
            return TILE_JSON_OUTDOOR;
        }
    }

    public synchronized void setup(Context context) {
        // Create Volley image request queue
        if(volleyImageRequestQueue == null) {
            volleyImageRequestQueue = Volley.newRequestQueue(context);
            volleyImageRequestQueue.start();
        }
        // Cancel pending requests
        volleyImageRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        Cache cache = volleyImageRequestQueue.getCache();
        if(cache != null) cache.clear();

        // Set up image cache
        if(imageCache == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Size in kilobytes for three screens of 4-byte pixels, matching sizeOf's units; for
            // example, 1080x1920 gives 1080*1920*4*3/1024 = 24300.
            int cacheSize = metrics.widthPixels * metrics.heightPixels * 4 * 3 / 1024;
            imageCache = new ImageCache(cacheSize);
        }
        // An existing cache is emptied on every setup call, not only when it is first created.
        imageCache.evictAll();

        if(imageLoader == null) imageLoader = new ImageLoader(volleyImageRequestQueue, imageCache);
    }


    public interface ImageListener {
        public void onImageReady(Bitmap bitmap, String url, boolean fromCache);
        public void onErrorOccurred(Exception e, String url);
    }

    /** In memory image cache */
    private static class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        public ImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Null or empty keys and null bitmaps are dropped here, because LruCache.put throws on
            // a null key or value.
            if(url == null || url.length() == 0 || bitmap == null) return;
            put(url, bitmap);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes per 1024, so a 256x256 ARGB_8888 tile weighs 256 and a bitmap under
            // 1 KB weighs 1.
            return Math.max(1, value.getByteCount() / 1024);
        }
    }

}
