/*
 * Checks the Application_TalveTix instance that Robolectric creates for the test. Set-up must have
 * made the .nomedia file and the postscript folder. setTypeFace must give a plain child and a bold
 * child two different non-default typefaces. Every language constant from English to Traditional
 * Chinese must yield a map, and the image loader must end up initialised.
 */
package com.talvetix.story;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application set-up: folders, fonts, a map per language and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class Application_TalveTixTest {

    @Test
    public void setUpMakesFoldersFontsMapsAndImageLoader() {
        Application_TalveTix app = (Application_TalveTix) RuntimeEnvironment.getApplication();

        assertTrue(new File(app.getBaseStoreLocation(), ".nomedia").isFile());
        assertTrue(new File(app.getPostScriptStoreLocation()).isDirectory());

        LinearLayout group = new LinearLayout(app);
        TextView regular = new TextView(app);
        TextView bold = new TextView(app);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        group.addView(regular);
        group.addView(bold);
        // Fonts are applied by walking the group's children, so both TextViews are checked after
        // one call.
        app.setTypeFace(group);
        assertNotSame(Typeface.DEFAULT, regular.getTypeface());
        assertNotSame(regular.getTypeface(), bold.getTypeface());

        Activity activity = Robolectric.setupActivity(Activity.class);
        // The loop covers every int from English to Traditional Chinese inclusive, so it relies on
        // the language constants being consecutive.
        for (int language = Application_TalveTix.LANGUAGE_ENGLISH; language <= Application_TalveTix.LANGUAGE_TRADITIONAL_CHINESE; language++) {
            app.setLanguage(language);
            app.setMap(activity);
            assertNotNull(app.getMap());
        }

        app.getImageLoader(app.getImageLoaderConfiguration(activity));
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
