/*
 * Drives the screen frame that is shared through Activity_Base, using Activity_NotificationArrive
 * as the concrete screen. It checks that the stored language sets the default locale and that the
 * content frame is filled. It also checks that yes/no dialogs pass clicks back to the caller,
 * where each share button leads, and that Kakao login moves on to sign-up.
 */
package com.talvetix.story.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;


import com.talvetix.story.Activity_KakaoLogIn;
import com.talvetix.story.Activity_KakaoSignUp;
import com.talvetix.story.Activity_NotificationArrive;
import com.talvetix.story.AppTesting;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.bratalio.sns.twitter.TwitterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The screen frame every screen shares: content, bars, language, dialogs, SNS sharing, Kakao login. */
@RunWith(RobolectricTestRunner.class)
public class Activity_BaseTest {
    /**
     * The default locale is captured when the test object is built, because the app changes the
     * JVM-wide default (Japanese in the language test). tearDown puts it back so later tests are
     * not affected.
     */
    private final Locale locale = Locale.getDefault();
    private Application_TalveTix app;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = (Application_TalveTix) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * The notification screen is given a one-item "Items" list holding the first spot of the
     * bundled story, then fully set up.
     */
    private Activity_Base screen() throws Exception {
        Intent intent = new Intent(app, Activity_NotificationArrive.class)
                .putParcelableArrayListExtra("Items", new ArrayList<>(Arrays.asList(AppTesting.firstSpot(app))));
        return Robolectric.buildActivity(Activity_NotificationArrive.class, intent).setup().get();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void frameHoldsContentInStoredLanguage() throws Exception {
        AppTesting.setConfig(app, "Language", "2");

        Activity_Base screen = screen();

        // A stored Language value of "2" gives language index 2 and switches the default locale to
        // Japanese.
        assertEquals(2, app.getLanguage());
        assertEquals(Locale.JAPANESE, Locale.getDefault());
        FrameLayout content = screen.findViewById(R.id.layout_content);
        assertEquals(1, content.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void yesNoDialogHandsClicksToTheCaller() throws Exception {
        Activity_Base screen = screen();
        final int[] clicked = {0};

        // The listener records the id of the clicked view. Clicking yes does not close the dialog:
        // it stays showing until dialogDismiss, which returns true while a dialog is open.
        screen.createDialogGPS(v -> clicked[0] = v.getId());
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_yes);

        assertEquals(R.id.btn_dialog_yes, clicked[0]);
        assertTrue(screen.isDialogShowing());
        assertTrue(screen.dialogDismiss());
        assertFalse(screen.isDialogShowing());
    }

    @Test
    public void shareGoesToFacebookStoreKakaoTalkAndTwitterLogin() throws Exception {
        Activity_Base screen = screen();

        screen.createDialogShare("Title", "Message");
        click(screen.getDialog(), R.id.btn_dialog_facebook);
        assertEquals("market://details?id=com.facebook.katana", shadowOf(screen).getNextStartedActivity().getDataString());

        // A new share dialog is created before each button is tested.
        screen.createDialogShare("Title", "Message");
        click(screen.getDialog(), R.id.btn_dialog_kakaotalk);
        // The KakaoTalk link is started through the application context, so it is read from the
        // application's shadow and not from the screen's.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("kakaolink://send"));

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // normal permission, granted at install
        screen.createDialogShare("Title", "Message");
        click(screen.getDialog(), R.id.btn_dialog_twitter);
        // The Twitter dialog appears asynchronously, so the looper runs until the latest dialog is
        // a TwitterDialog.
        AppTesting.loopUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
    }

    @Test
    public void kakaoLoginSignsUpAndKakaoStoryPosts() throws Exception {
        Activity_KakaoLogIn login = Robolectric.buildActivity(Activity_KakaoLogIn.class).setup().get();
        // Setting up the login screen starts the sign-up screen straight away.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_KakaoSignUp.class.getName(), next.getComponent().getClassName());

        Activity_KakaoSignUp signUp = Robolectric.buildActivity(Activity_KakaoSignUp.class, next).setup().get();
        // Sign-up may finish during setup, so the button is clicked only if the screen is still
        // open; either way it must end finishing.
        if (!signUp.isFinishing()) {
            signUp.findViewById(R.id.btn_signup).performClick();
        }
        assertTrue(signUp.isFinishing());

        Activity_Base screen = screen();
        screen.createDialogShare("Title", "Message");
        click(screen.getDialog(), R.id.btn_dialog_kakaostory);
        // A Kakao Story post is confirmed by the kakao_post toast.
        assertEquals(app.getString(R.string.kakao_post), ShadowToast.getTextOfLatestToast());
    }
}
