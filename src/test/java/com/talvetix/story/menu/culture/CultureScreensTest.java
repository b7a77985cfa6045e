/*
 * Walks through the culture screens. The hub opens each sub-screen, the historical search pages,
 * filters by area and keyword, and opens a detail. The detail toggles a favourite and links to its
 * story, and the photo and hot-place galleries open viewers at the tapped item. The help tabs
 * switch pages. Every screen is built with a local start helper, and each opened screen is checked
 * through the next intent its screen started.
 */
package com.talvetix.story.menu.culture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed screen size matters because the historical list loads another page only when the rows
 * it has do not fill the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CultureScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    /**
     * After setup the main looper is idled, so work posted during creation finishes before the
     * test reads any views.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call takes the next started intent off the screen's queue. Calls must therefore follow
     * the order of the clicks, as in the hub test where four clicks are checked one by one.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hubOpensTheFourCultureScreens() {
        // The hub needs no extras, so a null intent is passed.
        Activity_Culture hub = start(Activity_Culture.class, null);
        hub.findViewById(R.id.btn_menu_historical).performClick();
        next(hub, Activity_Culture_Historical.class);
        hub.findViewById(R.id.btn_menu_photo).performClick();
        next(hub, Activity_Culture_Photo.class);
        hub.findViewById(R.id.btn_menu_hotplace).performClick();
        next(hub, Activity_Culture_HotPlace.class);
        hub.findViewById(R.id.btn_menu_help).performClick();
        next(hub, Activity_Culture_Help.class);
    }

    @Test
    public void searchLoadsPageByPageAndFindsByKeywordOrNothing() throws Exception {
        Activity_Culture_Historical search = start(Activity_Culture_Historical.class, null);
        ListView list = search.findViewById(R.id.lv_historical);
        // three rows a page: the first page's rows fill too little of the list, so the next page loads
        MenusTestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
        // At three rows a page, five rows means a first page of three plus a second page of two.
        assertEquals(5, list.getAdapter().getCount());
        search.findViewById(R.id.btn_search_area).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        // The area dialog lists two entries; picking index 1 puts that area's name on the area
        // button.
        assertEquals(2, areas.getAdapter().getCount());
        shadowOf(areas).performItemClick(1);
        assertEquals("Sungnyemun Gate", ((Button) search.findViewById(R.id.btn_search_area)).getText().toString());

        ((EditText) search.findViewById(R.id.et_search)).setText("cathedral");
        search.findViewById(R.id.btn_search).performClick();
        // The keyword search replaces the list, which shrinks to the one matching row.
        MenusTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Myeongdong Cathedral", ((Item_Spot) list.getAdapter().getItem(0)).getTitle()[0]);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the row starts the culture detail with the row's spot as the "Item" extra,
        // identified here by its code name.
        assertEquals("Culture_1005", ((Item_Spot) next(search, Activity_Culture_Infomation.class).getParcelableExtra("Item")).getCodeName());

        ((EditText) search.findViewById(R.id.et_search)).setText("no such place");
        search.findViewById(R.id.btn_search).performClick();
        // A keyword that matches nothing empties the list instead of leaving the earlier results.
        MenusTestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void detailShowsTheResourceTogglesFavouriteAndOpensItsStory() throws Exception {
        Application_TalveTix app = (Application_TalveTix) RuntimeEnvironment.getApplication();
        // The app's story map is filled from story.json before the detail starts, because the
        // story link tapped at the end must hand on a spot whose code name equals the culture
        // item's story name.
        app.setMaps_Story(MenusTestSupport.story(app, "story.json"));
        // The culture item is the first sub-spot of the first hot place in hotplace.json.
        Item_Spot culture = MenusTestSupport.story(app, "hotplace.json").getItems_Spot().get(0).getItems_Spot().get(0);
        Activity_Culture_Infomation detail = start(Activity_Culture_Infomation.class,
                new Intent(app, Activity_Culture_Infomation.class).putExtra("Item", culture));
        assertEquals(culture.getTitle()[0], ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((LinearLayout) detail.findViewById(R.id.layout_infomation_culture)).getChildCount() > 0);
        // The favourites helper is opened once and read between clicks: the first click adds the
        // code name, and the second removes it.
        DBHelper_Favorite favorites = new DBHelper_Favorite(app).openRead();
        detail.findViewById(R.id.btn_favorite).performClick();
        assertTrue(favorites.isExist(culture.getCodeName()));
        detail.findViewById(R.id.btn_favorite).performClick();
        assertFalse(favorites.isExist(culture.getCodeName()));
        favorites.closeRead();
        detail.findViewById(R.id.tv_infomation_story).performClick();
        assertEquals(culture.getStoryName(), ((Item_Spot) next(detail, Activity_Story_Infomation.class).getParcelableExtra("Item")).getCodeName());
    }

    @Test
    public void photoAndHotPlaceGalleriesOpenTheirViewersAtTheTappedItem() {
        Activity_Culture_Photo photos = start(Activity_Culture_Photo.class, null);
        GridView grid = photos.findViewById(R.id.gv_photo);
        // The photo grid holds four items, and the third one (index 2) is tapped.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent viewer = next(photos, Activity_Culture_PhotoViewer.class);
        Activity_Culture_PhotoViewer photoViewer = start(Activity_Culture_PhotoViewer.class, viewer);
        ViewPager pages = photoViewer.findViewById(R.id.layout_viewpager);
        TextView title = pages.findViewWithTag(pages.getCurrentItem()) != null ? null : null;
        // The check takes the pager position modulo the four photos, so any position that is 2 mod
        // 4, such as 2 or 6, passes.
        assertEquals(2, pages.getCurrentItem() % 4);

        Activity_Culture_HotPlace places = start(Activity_Culture_HotPlace.class, null);
        GridView hot = places.findViewById(R.id.gv_hotplace);
        // The hot-place grid holds two items; tapping the first opens its viewer.
        assertEquals(2, hot.getAdapter().getCount());
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Activity_Culture_HotPlaceViewer hotViewer = start(Activity_Culture_HotPlaceViewer.class, next(places, Activity_Culture_HotPlaceViewer.class));
        LinearLayout subSpots = hotViewer.findViewById(R.id.layout_viewpgaer_historical);
        // The first sub-spot row in the viewer opens the culture detail.
        subSpots.getChildAt(0).performClick();
        next(hotViewer, Activity_Culture_Infomation.class);
    }

    @Test
    public void helpTabsSwitchThePages() {
        Activity_Culture_Help help = start(Activity_Culture_Help.class, null);
        ViewPager pages = help.findViewById(R.id.layout_viewpager);
        help.findViewById(R.id.btn_tab_tourbus).performClick();
        // The tour-bus tab moves the pager to page 1 and marks its button selected; the
        // information tab moves it back to page 0.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(help.findViewById(R.id.btn_tab_tourbus).isSelected());
        help.findViewById(R.id.btn_tab_infomation).performClick();
        assertEquals(0, pages.getCurrentItem());
    }
}
