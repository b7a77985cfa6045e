/*
 * Walks through the my-menu screens. The tabs turn the pager and reset stamps or delete
 * favourites. A post-script is written with a picture from the camera result and a place from the
 * map picker, then viewed, edited and deleted. A separate test feeds a photo already at thumbnail
 * size, and the map picker is checked to return its centre. MediaStand answers media-store calls,
 * and every screen is built through start, which idles the main looper.
 */
package com.talvetix.story.menu.mymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;
import com.talvetix.utils.dbhelper.DBHelper_PostScript;
import com.talvetix.utils.dbhelper.DBHelper_Stamp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MyMenuScreensTest {
    /**
     * The application is taken from Robolectric when each test instance is created, so each test
     * sees its own application.
     */
    private final Application_TalveTix app = (Application_TalveTix) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    /**
     * The main looper is idled after setup so that lists and pagers filled by posted work are
     * ready.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The media store, which Android asks to scan the camera's output file (file:// URIs of apps below API 30). */
    public static class MediaStand extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("uri", Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Queries return no cursor, and insert, delete and update change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
    }

    @Test
    public void tabsTurnThePagesAndResetStampsOrDeleteFavourites() throws Exception {
        app.setItem_Story(MenusTestSupport.story(app, "story.json"));
        DBHelper_Stamp stamps = new DBHelper_Stamp(app).openWrite();
        // A stamp is stored for Story_01 so the stamp tab has something to reset.
        stamps.setStamp("Story_01", "1.0E12");
        stamps.closeWrite();
        Activity_Story_Infomation spot = start(Activity_Story_Infomation.class,
                new Intent(app, Activity_Story_Infomation.class).putExtra("Item", MenusTestSupport.firstSpot(app)));
        // Any dialog the spot screen shows after setup is dismissed before its favourite button is
        // clicked, which stores Story_01 as the one favourite.
        spot.dialogDismiss();
        spot.findViewById(R.id.btn_favorite).performClick();

        Activity_MyMenu menu = start(Activity_MyMenu.class, null);
        ViewPager pages = menu.findViewById(R.id.layout_viewpager);
        menu.findViewById(R.id.btn_tab_stamp).performClick();
        assertEquals(1, pages.getCurrentItem());
        // On the stamp tab, btn_sub asks for confirmation, and yes clears the stored stamps.
        menu.findViewById(R.id.btn_sub).performClick();
        yes();
        stamps.openRead();
        assertFalse(stamps.isExist("Story_01"));
        stamps.closeRead();

        menu.findViewById(R.id.btn_tab_favorite).performClick();
        assertEquals(2, pages.getCurrentItem());
        ListView favorites = pages.findViewById(R.id.lv_mymenu_favorite);
        assertEquals(1, favorites.getAdapter().getCount());
        // On the favourites tab, the first btn_sub click turns on the delete checkboxes; the
        // second click, with a box checked, asks for confirmation.
        menu.findViewById(R.id.btn_sub).performClick();
        // The row is built straight from the adapter, so its checkbox reflects the delete mode the
        // btn_sub click has just turned on.
        View row = favorites.getAdapter().getView(0, null, favorites);
        CheckBox delete = row.findViewById(R.id.cb_listview_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        menu.findViewById(R.id.btn_sub).performClick();
        yes();
        assertFalse(new DBHelper_Favorite(app).openRead().isExist("Story_01"));
        menu.findViewById(R.id.btn_tab_postscript).performClick();
        // The post-script tab is page 0, after stamps at 1 and favourites at 2.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void postscriptIsWrittenWithPictureAndPlaceThenViewedEditedAndDeleted() throws Exception {
        // The storage and camera permissions are granted up front so the write screen does not
        // stop to ask for them.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // MediaStand is registered under the media-store authority so that media-store calls made
        // during the capture resolve inside the test.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        app.setItem_Story(MenusTestSupport.story(app, "story.json"));
        Activity_MyMenu menu = start(Activity_MyMenu.class, null);
        menu.findViewById(R.id.btn_sub).performClick();
        Intent writeIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals("WRITE", writeIntent.getStringExtra("Mode"));
        Activity_MyMenu_PostScriptWrite write = start(Activity_MyMenu_PostScriptWrite.class, writeIntent);

        // nothing typed: the save is refused
        write.findViewById(R.id.btn_postscript_save).performClick();
        // With no title or content, save writes no row.
        assertEquals(0, new DBHelper_PostScript(app).openRead().selectPostScript().getCount());

        write.findViewById(R.id.btn_noimage_camera).performClick();
        Intent camera = shadowOf(write).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Before the capture result is delivered, a 40 by 30 PNG is written as CaptureImg in the
        // post-script store. mkdirs comes first because that folder may not exist yet.
        File shot = new File(app.getPostScriptStoreLocation(), "CaptureImg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ImageView thumbnail = write.findViewById(R.id.iv_postscript_thumbnail);
        // The thumbnail appears only after the picture is loaded asynchronously, so the looper
        // runs until a BitmapDrawable is set.
        MenusTestSupport.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        write.findViewById(R.id.btn_postscript_location).performClick();
        Intent place = shadowOf(write).getNextStartedActivity();
        // The place result carries MapLat and MapLon, which the post-script keeps for the map
        // button on the view screen.
        shadowOf(write).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("MapLat", 37.5658).putExtra("MapLon", 126.9751));
        ((EditText) write.findViewById(R.id.et_postscript_title)).setText("Palace walk");
        ((EditText) write.findViewById(R.id.et_postscript_content)).setText("Stone wall road in autumn");
        write.findViewById(R.id.btn_postscript_save).performClick();
        // Saving finishes the screen only after posted work runs, hence the wait.
        MenusTestSupport.idleUntil(write::isFinishing);
        assertTrue(write.isFinishing());

        // A new menu is started so that its post-script list is read again from the database and
        // includes the saved entry.
        menu = start(Activity_MyMenu.class, null);
        ListView list = ((ViewPager) menu.findViewById(R.id.layout_viewpager)).findViewById(R.id.lv_mymenu_postscript);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent viewIntent = shadowOf(menu).getNextStartedActivity();
        Activity_MyMenu_PostScriptView view = start(Activity_MyMenu_PostScriptView.class, viewIntent);
        assertEquals("Palace walk", ((TextView) view.findViewById(R.id.tv_postscript_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_postscript_location).getVisibility());
        view.findViewById(R.id.btn_postscript_location).performClick();
        Intent map = shadowOf(view).getNextStartedActivity();
        // The latitude given as MapLat when saving comes back as MapY in the map intent, 37.5658
        // here.
        assertEquals(37.5658, map.getDoubleExtra("MapY", 0), 1e-9);

        view.findViewById(R.id.btn_modify).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals("EDIT", edit.getStringExtra("Mode"));
        Activity_MyMenu_PostScriptWrite editor = start(Activity_MyMenu_PostScriptWrite.class, edit);
        ((EditText) editor.findViewById(R.id.et_postscript_title)).setText("Palace walk again");
        editor.findViewById(R.id.btn_postscript_save).performClick();
        MenusTestSupport.idleUntil(editor::isFinishing);
        // The edit is looked up by the CodeName extra from the view intent, so the changed title
        // lands on the same record; the later count of zero after one delete confirms no second
        // row was added.
        assertEquals("Palace walk again", new DBHelper_PostScript(app).openRead().getPostScript(viewIntent.getStringExtra("CodeName")).getStringExtra("title"));

        view.findViewById(R.id.btn_delete).performClick();
        yes();
        // Deleting asks for confirmation; after yes the view screen finishes and the table is
        // empty.
        assertTrue(view.isFinishing());
        assertEquals(0, new DBHelper_PostScript(app).openRead().selectPostScript().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAlreadyAtThumbnailSizeIsShownUnrecycled() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        Activity_MyMenu_PostScriptWrite write = start(Activity_MyMenu_PostScriptWrite.class,
                new Intent(app, Activity_MyMenu_PostScriptWrite.class).putExtra("Mode", "WRITE"));
        write.findViewById(R.id.btn_noimage_camera).performClick();
        Intent camera = shadowOf(write).getNextStartedActivity();
        File shot = new File(app.getPostScriptStoreLocation(), "CaptureImg");
        shot.getParentFile().mkdirs();
        // Integer arithmetic runs left to right. On a 480-pixel-wide screen this gives 480*480 =
        // 230400, then /720 = 320, then *2 = 640, so the picture is 640 by 480.
        int side = write.getResources().getDisplayMetrics().widthPixels * 480 / 720 * 2;
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(side, side * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ImageView thumbnail = write.findViewById(R.id.iv_postscript_thumbnail);
        // The wait also requires a non-null bitmap, so the recycled check reads a loaded image.
        MenusTestSupport.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
        assertFalse(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void placePickerReturnsTheMapCentre() throws Exception {
        // The picker is opened with MapX as longitude and MapY as latitude.
        Activity_MyMenu_PostScriptMap picker = start(Activity_MyMenu_PostScriptMap.class,
                new Intent(app, Activity_MyMenu_PostScriptMap.class).putExtra("Mode", "WRITE").putExtra("MapX", 126.9751).putExtra("MapY", 37.5658));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_map_preview).getVisibility());
        picker.findViewById(R.id.btn_save).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertNotNull(result);
        // Save returns the map centre with MapY as MapLat and MapX as MapLon, each within 1e-4 of
        // the values passed in.
        assertEquals(37.5658, result.getDoubleExtra("MapLat", 0), 1e-4);
        assertEquals(126.9751, result.getDoubleExtra("MapLon", 0), 1e-4);
    }
}
