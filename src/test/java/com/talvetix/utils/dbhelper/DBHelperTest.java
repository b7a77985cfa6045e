package com.talvetix.utils.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configStoresUpdatesAndRefusesBlankValues() {
        DBHelper_Config config = new DBHelper_Config(context).openWrite();
        assertTrue(config.setConfig("Language", "1"));
        assertTrue(config.setConfig("Language", "2"));
        assertFalse(config.setConfig("AppVersion", " "));
        assertEquals("2", config.getConfig("Language"));
        assertNull(config.getConfig("AppVersion"));
        assertEquals(1, config.selectConfig().getCount());
        config.closeWrite();
    }
}
