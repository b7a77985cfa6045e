/*
 * Checks that loadSDImageRepository decodes a local image file into an ImageView and caches the
 * result by path. Rewriting the file at that path does not change what is shown until
 * clearCacheImageRepository empties the cache. The png helper always writes the same file, so the
 * width of the bitmap shown tells which decode the view is showing.
 */
package com.talvetix.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageFetchUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageFetchUtil fetch = ImageFetchUtil.getInstance(context);

    /**
     * Writes a PNG that is width by 10 pixels to one fixed cache file, so each call replaces the
     * image written before it at the same path.
     */
    private File png(int width) throws IOException {
        File file = new File(context.getCacheDir(), "postscript.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsAnSdImageAndKeepsItUntilTheRepositoryIsCleared() throws IOException {
        String path = png(40).getPath();
        ImageView view = new ImageView(context);
        fetch.loadSDImageRepository(path, view);
        assertEquals(40, shownWidth(view));
        // The file on disk now holds a 20 px wide image, but the next load must still show the
        // cached 40 px bitmap.
        png(20);
        fetch.loadSDImageRepository(path, view);
        assertEquals(40, shownWidth(view));
        fetch.clearCacheImageRepository();
        fetch.loadSDImageRepository(path, view);
        assertEquals(20, shownWidth(view));
    }

    @Test
    public void blankPathsLeaveTheViewEmpty() {
        ImageView view = new ImageView(context);
        // Both null and a path of one space count as blank, so neither call sets a drawable.
        fetch.loadSDImageRepository(null, view);
        fetch.loadSDImageRepository(" ", view);
        assertNull(view.getDrawable());
    }
}
